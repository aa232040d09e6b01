/*
 * Shared test harness that boots the MIDlet once per JVM inside a headless emulator. It offers
 * polling helpers for waiting on the current Displayable or on a note's hit flag. Every wait polls
 * with short sleeps against a wall-clock deadline and fails the JUnit test on timeout. The static
 * firstScreen keeps whatever appeared first, so later tests can still reach it.
 */
package brarenor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet once in MicroEmulator, headless, and waits on its screens.
 */
final class Host {

    /** The screen the host showed right after it started the MIDlet. */
    static Displayable firstScreen;

    private Host() {}

    static synchronized BrarenorMIDlet start() {
        // Synchronized, with firstScreen as the guard, so the emulator starts only on the first
        // call; later calls just return the running instance.
        if (firstScreen == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "brarenor.BrarenorMIDlet"});
            // Any Displayable at all counts as proof that the MIDlet has started.
            firstScreen = waitFor(Displayable.class, 10000);
        }
        return BrarenorMIDlet.getInstance();
    }

    static Displayable current() {
        BrarenorMIDlet m = BrarenorMIDlet.getInstance();
        // Null while the MIDlet or its Display is not yet set, so pollers keep waiting instead of
        // throwing.
        return m == null || m.getDisplay() == null ? null : m.getDisplay().getCurrent();
    }

    /** Makes the screen current and waits until it is. */
    static <T extends Displayable> T show(T screen) {
        BrarenorMIDlet.getInstance().setScreen(screen);
        long end = System.currentTimeMillis() + 5000;
        // Compared by identity, so only this exact screen object counts as shown.
        while (current() != screen) {
            if (System.currentTimeMillis() > end) fail(screen + " not shown");
            sleep(5);
        }
        return screen;
    }

    /** Waits until the current screen is of the given type. */
    static <T> T waitFor(Class<T> type, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (type.isInstance(d)) return type.cast(d);
            sleep(10);
        }
        fail("no " + type.getSimpleName() + " within " + timeoutMs + " ms, current: " + current());
        // Unreachable because fail throws, but the method still needs a return.
        return null;
    }

    /** Waits until the given note is hit. */
    static void waitHit(Note n, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!n.hit) {
            if (System.currentTimeMillis() > end) fail("note at " + n.timeMs + " never hit");
            sleep(2);
        }
    }

    /** The key code of a game action (LEFT, UP, FIRE...) on this host. */
    static int key(Canvas c, int action) {
        // Key codes differ between devices, so tests ask the canvas for an action's code rather
        // than hard-coding one.
        return c.getKeyCode(action);
    }

    static void sleep(long ms) {
        // Interruption becomes an unchecked exception, so callers need no throws clause.
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
}
