/*
 * Plays whole songs through the gameplay screen in the emulator. The test presses keys at the
 * moments opponent notes are hit, then checks hits, hold releases, misses, pause and resume, game
 * over with retry, and the results and exit flows. Each test parses a one-section must-hit chart,
 * shows a fresh gameplay screen and then polls note flags that the game sets on its own schedule.
 */
package brarenor;

import org.junit.Test;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Plays charts in the host. Lanes 0-3 are the player's, 4-7 the opponent's; an opponent note at a
 * player note's time is the clock that tells the test when to press.
 */
public class GameplayTest {

    /**
     * Wraps the given note entries in a 100 bpm chart whose only section is must-hit, so lanes 0-3
     * are the player's. The screen is built with song index 1 and the given difficulty, and play
     * returns once that screen is current.
     */
    private static GameplayScreen play(String sectionNotes, int difficulty) {
        SongData song = ChartLoader.parse("{\"song\":{\"bpm\":100,\"notes\":[{\"mustHitSection\":true,"
                + "\"sectionNotes\":[" + sectionNotes + "]}]}}");
        return Host.show(new GameplayScreen(Host.start(), song, 1, difficulty));
    }

    /**
     * Finds a note by exact time and side. It throws rather than returning null, so a mistyped
     * time fails the test at once.
     */
    private static Note note(GameplayScreen play, long timeMs, boolean isPlayer) {
        for (int i = 0; i < play.getSong().allNotes.size(); i++) {
            Note n = (Note) play.getSong().allNotes.elementAt(i);
            if (n.timeMs == timeMs && n.isPlayer == isPlayer) return n;
        }
        throw new AssertionError("no note at " + timeMs);
    }

    /**
     * Polls every 5 ms, for up to two seconds, for the game to flag the note missed.
     */
    private static void waitMissed(Note n) {
        long end = System.currentTimeMillis() + 2000;
        while (!n.missed && System.currentTimeMillis() < end) Host.sleep(5);
        assertTrue("note at " + n.timeMs + " not missed", n.missed);
    }

    /**
     * Reads a private int field by reflection, since the results screen exposes no getters for its
     * tallies.
     */
    private static int field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    @Test
    public void pressesHitHoldsAndMissesThenResultsShowTheBestCombo() throws Exception {
        // The chart has player taps at 1000 and 3000 and player holds at 1400 (500 ms) and 2200
        // (600 ms). Each of these is paired with an opponent note except the one at 3000, which
        // the player lets pass.
        GameplayScreen play = play("[1000,0,0],[1000,4,0],[1400,1,500],[1400,5,0],"
                + "[2200,2,600],[2200,6,0],[3000,3,0]", 2);
        int left = Host.key(play, Canvas.LEFT), down = Host.key(play, Canvas.DOWN), up = Host.key(play, Canvas.UP);

        // The opponent note at the same time gets hit when its time comes, so waiting on it times
        // the player's press.
        Host.waitHit(note(play, 1000, false), 8000);
        play.keyPressed(left);
        play.keyReleased(left);
        assertTrue(note(play, 1000, true).hit);

        Host.waitHit(note(play, 1400, false), 3000);
        play.keyPressed(down);
        assertTrue(note(play, 1400, true).hit);

        // Held past its end, the first hold stays good; the second is let go early.
        Host.waitHit(note(play, 2200, false), 3000);
        // The DOWN hold began at 1400 and lasts 500 ms, so letting go at 2200 is past its end. UP
        // is then pressed for the 2200 note and released after 150 ms of its 600 ms hold.
        play.keyReleased(down);
        play.keyPressed(up);
        Host.sleep(150);
        play.keyReleased(up);
        Note early = note(play, 2200, true);
        waitMissed(early);
        // The early release marks the note missed, but it keeps the hit flag from its press.
        assertTrue(early.hit);
        assertFalse(note(play, 1400, true).missed);

        waitMissed(note(play, 3000, true));
        ResultsScreen results = Host.waitFor(ResultsScreen.class, 8000);
        // The tap at 1000, the hold at 1400 and the press at 2200 make a combo of three before the
        // early release. The early release and the unpressed note at 3000 are the two misses.
        assertEquals(3, field(results, "maxCombo"));
        assertEquals(2, field(results, "misses"));
        assertTrue(field(results, "score") > 0);
        results.keyPressed(Canvas.KEY_NUM5);
        Host.waitFor(SongSelectScreen.class, 3000);
    }

    @Test
    public void pauseLeavesTheChartWhereItWasAndExitOpensSongSelect() throws Exception {
        // The opponent note at 500 ms triggers the pause, and the opponent note at 1500 times the
        // player's press after resuming.
        GameplayScreen play = play("[500,4,0],[1500,0,0],[1500,5,0]", 1);
        Host.waitHit(note(play, 500, false), 8000);
        play.keyPressed(Canvas.KEY_NUM5);
        PauseScreen pause = Host.waitFor(PauseScreen.class, 3000);
        // Three seconds paused is well past the 1000 ms until the next player note, so the
        // not-missed check below only holds if song time stood still during the pause.
        Host.sleep(3000);
        pause.keyPressed(Host.key(pause, Canvas.FIRE));
        // FIRE on the pause screen must bring back the very same gameplay instance, not a new one.
        assertSame(play, Host.waitFor(GameplayScreen.class, 3000));
        Host.sleep(200);
        Note due = note(play, 1500, true);
        assertFalse(due.missed);
        Host.waitHit(note(play, 1500, false), 3000);
        play.keyPressed(Host.key(play, Canvas.LEFT));
        assertTrue(due.hit);

        // Coming back after the app was hidden or paused keeps the song and pauses it.
        play.hideNotify();
        // The notify calls are made by hand around pauseApp and startApp. Afterwards the same
        // screen must still be current, and showing it again must lead to a pause screen.
        BrarenorMIDlet midlet = Host.start();
        midlet.pauseApp();
        midlet.startApp();
        Host.sleep(500);
        assertSame(play, Host.current());
        play.showNotify();
        pause = Host.waitFor(PauseScreen.class, 3000);
        // NUM8 moves the pause menu selection one entry down and NUM5 picks it, which here opens
        // song select.
        pause.keyPressed(Canvas.KEY_NUM8);
        pause.keyPressed(Canvas.KEY_NUM5);
        Host.waitFor(SongSelectScreen.class, 3000);
    }

    @Test
    public void healthAtZeroEndsTheSongAndRetryReplaysItFromTheFirstNote() {
        StringBuffer notes = new StringBuffer("[100,4,0]");
        // Twenty player notes every 100 ms from 100 to 2000, with lanes cycling 1, 2, 3, 0, plus
        // one opponent note at 100. None are pressed, so the misses are meant to drain health to
        // zero before the chart ends.
        for (int t = 100; t <= 2000; t += 100) notes.append(",[").append(t).append(',').append(t / 100 % 4).append(",0]");
        GameplayScreen play = play(notes.toString(), 2);

        GameOverScreen over = Host.waitFor(GameOverScreen.class, 15000);
        Host.sleep(3500);
        over.keyPressed(Host.key(over, Canvas.FIRE));
        GameplayScreen retry = Host.waitFor(GameplayScreen.class, 3000);
        // Retry must build a new screen over the same parsed song, keep the difficulty and clear
        // every note's hit and missed flags.
        assertNotSame(play, retry);
        assertSame(play.getSong(), retry.getSong());
        assertEquals(2, retry.getDifficulty());
        for (int i = 0; i < retry.getSong().allNotes.size(); i++) {
            Note n = (Note) retry.getSong().allNotes.elementAt(i);
            assertFalse(n.hit || n.missed);
        }
        Host.waitHit(note(retry, 100, false), 8000);
        // DOWN is for the lane 1 player note at 100, timed by the opponent note there.
        retry.keyPressed(Host.key(retry, Canvas.DOWN));
        assertTrue(note(retry, 100, true).hit);
        // Stops the retried song so it does not keep running into later tests that share the
        // emulator.
        retry.stopAll();
    }

    @Test
    public void gameOverExitOpensSongSelect() {
        // A one-note flat chart is enough, since the game over screen is shown directly with song
        // index 1.
        SongData song = ChartLoader.parse("{\"notes\":[{\"sectionNotes\":[[0,0,0]]}]}");
        GameOverScreen over = Host.show(new GameOverScreen(Host.start(), song, 1));
        Host.sleep(3500);
        over.keyPressed(Canvas.KEY_NUM2);   // wraps to Exit
        over.keyPressed(Canvas.KEY_NUM5);
        Host.waitFor(SongSelectScreen.class, 3000);
    }
}
