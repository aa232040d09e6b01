/*
 * Checks the conductor's fallback for a bad tempo and its beat and step arithmetic. Also checks
 * that pause freezes its clock and that resume carries on from the frozen position rather than
 * jumping to wall time.
 */
package brarenor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConductorTest {

    @Test
    public void nonPositiveBpmFallsBackTo100() {
        Conductor c = new Conductor(0);
        assertEquals(100, c.bpm);
        // At 100 bpm a beat is 60000 / 100 = 600 ms and a step is a quarter of that, 150 ms.
        assertEquals(600, c.crochet);
        assertEquals(150, c.stepCrochet);
        c.setBpm(-5);
        assertEquals(600, c.crochet);
    }

    @Test
    public void pauseFreezesThePositionAndResumeGoesOnFromIt() {
        Conductor c = new Conductor(6000); // a beat is 10 ms, a step 2 ms
        assertEquals(0, c.songPosition());
        c.start();
        Host.sleep(120);
        c.pause();
        long p = c.songPosition();
        assertTrue(p >= 120);
        Host.sleep(300);
        assertEquals(p, c.songPosition());
        // Beat and step are whole divisions of the frozen position, by the 10 ms beat and the 2 ms
        // step.
        assertEquals(p / 10, c.beat());
        assertEquals(p / 2, c.step());
        c.resume();
        Host.sleep(50);
        long q = c.songPosition();
        // The 200 ms upper margin is only slack for scheduling; a position that counted the 300 ms
        // spent paused would fail it.
        assertTrue(q >= p + 50 && q < p + 250);
    }
}
