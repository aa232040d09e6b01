/*
 * Checks that the MIDlet first shows the splash screen and that NUM5 on it leads to song select.
 */
package brarenor;

import org.junit.Test;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void hostStartsOnSplashAndFiveOpensSongSelect() {
        Host.start();
        assertTrue(Host.firstScreen instanceof SplashScreen);
        ((SplashScreen) Host.show(Host.firstScreen)).keyPressed(Canvas.KEY_NUM5);
        Host.waitFor(SongSelectScreen.class, 5000);
    }
}
