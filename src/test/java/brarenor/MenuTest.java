/*
 * Walks the song select and difficulty menus with both game-action and number keys. It checks
 * wrap-around, going back, and which song and difficulty reach the gameplay screen, then checks
 * the chart fallback order when a chart is missing or empty. The second test patches the shared
 * static SONGS table and restores it in finally, since other tests read it.
 */
package brarenor;

import org.junit.Test;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class MenuTest {

    /**
     * Confirms the current difficulty with FIRE, waits for gameplay and stops it at once so the
     * song does not play on while assertions run.
     */
    private static GameplayScreen start(DifficultyScreen diff) {
        diff.keyPressed(Host.key(diff, Canvas.FIRE));
        GameplayScreen play = Host.waitFor(GameplayScreen.class, 3000);
        play.stopAll();
        return play;
    }

    @Test
    public void songSelectAndDifficultyWrapGoBackAndStartTheChoice() {
        BrarenorMIDlet m = Host.start();
        SongSelectScreen select = Host.show(new SongSelectScreen(m));
        select.keyPressed(Host.key(select, Canvas.UP));   // wraps to the last song
        select.keyPressed(Canvas.KEY_NUM8);                // wraps to the first
        select.keyPressed(Canvas.KEY_NUM2);                // the last again
        select.keyPressed(Canvas.KEY_NUM5);
        GameplayScreen play = start(Host.waitFor(DifficultyScreen.class, 3000));
        assertEquals(SongSelectScreen.SONGS.length - 1, play.getSongIndex());
        // Without a key to move it, the difficulty screen starts on 1, NORMAL.
        assertEquals(1, play.getDifficulty());

        select = Host.show(new SongSelectScreen(m));
        select.keyPressed(Canvas.KEY_NUM5);
        // NUM0 on the difficulty screen goes back to song select.
        Host.waitFor(DifficultyScreen.class, 3000).keyPressed(Canvas.KEY_NUM0);
        select = Host.waitFor(SongSelectScreen.class, 3000);
        // DOWN from the first song selects song 1.
        select.keyPressed(Host.key(select, Canvas.DOWN));
        select.keyPressed(Host.key(select, Canvas.FIRE));
        DifficultyScreen diff = Host.waitFor(DifficultyScreen.class, 3000);
        diff.keyPressed(Host.key(diff, Canvas.UP));        // EASY
        diff.keyPressed(Canvas.KEY_NUM2);                  // wraps to HARD
        diff.keyPressed(Canvas.KEY_NUM8);                  // wraps to EASY
        diff.keyPressed(Host.key(diff, Canvas.DOWN));      // NORMAL
        diff.keyPressed(Canvas.KEY_NUM8);                  // HARD
        play = start(diff);
        assertEquals(1, play.getSongIndex());
        assertEquals(2, play.getDifficulty());
    }

    /** Song 0 is pointed at test charts: fb-easy.json and fb.json, empty.json, and none. */
    @Test
    public void difficultyLoadsTheChosenChartThenEasyThenPlainAndKeepsTheScreenWithout() {
        BrarenorMIDlet m = Host.start();
        String id = SongSelectScreen.SONGS[0][1];
        try {
            // Entry [0][1] is the chart id that resource names are built from, as in /fb.json.
            SongSelectScreen.SONGS[0][1] = "fb";
            DifficultyScreen diff = Host.show(new DifficultyScreen(m, 0));
            // At the default NORMAL the plain fb.json is loaded.
            assertEquals("plain", start(diff).getSong().songName);
            diff = Host.show(new DifficultyScreen(m, 0));
            diff.keyPressed(Canvas.KEY_NUM8);              // HARD: no fb-hard.json
            // There is no fb-hard.json, so the easy chart is taken before the plain one.
            assertEquals("easy", start(diff).getSong().songName);

            SongSelectScreen.SONGS[0][1] = "empty";
            // The first pass uses an empty chart and the second no chart at all. Each time NUM5
            // must leave the difficulty screen current instead of starting play.
            for (int i = 0; i < 2; i++) {
                diff = Host.show(new DifficultyScreen(m, 0));
                diff.keyPressed(Canvas.KEY_NUM5);
                Host.sleep(300);
                assertSame(diff, Host.current());
                SongSelectScreen.SONGS[0][1] = "none";
            }
        } finally {
            SongSelectScreen.SONGS[0][1] = id;
        }
    }
}
