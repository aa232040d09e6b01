package brarenor;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet — entry point of the J2ME Brarenor port.
 */
public class BrarenorMIDlet extends MIDlet {

    public static final String VERSION = "1.0.0";

    private static BrarenorMIDlet instance;
    private Display display;

    public BrarenorMIDlet() {
        // getInstance returns null until this constructor has run.
        instance = this;
    }

    public static BrarenorMIDlet getInstance() { return instance; }

    public Display getDisplay() { return display; }

    protected void startApp() throws MIDletStateChangeException {
        // display is set only here, so setScreen must not be called before startApp.
        if (display == null) {
            display = Display.getDisplay(this);
            // Only the first start shows the splash screen; a resume after pauseApp keeps the
            // current screen.
            display.setCurrent(new SplashScreen(this));
        }
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {}

    public void exitApp() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception e) {}
    }

    /** Makes the given screen the current one. */
    public void setScreen(Displayable d) {
        display.setCurrent(d);
    }
}
