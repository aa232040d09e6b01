/*
 * Checks that music and sound calls become harmless no-ops on the test host when nothing can be
 * loaded, and that the conductor then still advances song time from the system clock.
 */
package brarenor;

import brarenor.audio.MusicPlayer;
import brarenor.audio.SoundPool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AudioTest {

    @Test
    public void loadsFailOnThisHostSoTheGameRunsSilentOnTheSystemClock() {
        Host.start();
        MusicPlayer music = new MusicPlayer();
        assertFalse(music.load("/bopeebo.amr"));   // no audio is shipped
        assertFalse(music.load("/noise.amr"));     // and the host decodes no AMR
        // Each control call on a player with nothing loaded must return without throwing; the test
        // only passes if none of them does.
        music.setLoop(true);
        music.play();
        assertFalse(music.isPlaying());
        assertEquals(0, music.position());
        music.pause();
        music.resume();
        music.stop();

        SoundPool sounds = new SoundPool(2);
        sounds.setPath(0, "/intro3.amr");
        sounds.setPath(1, "/noise.amr");
        sounds.preload();
        sounds.play(0);
        sounds.play(1);
        sounds.release();

        Conductor conductor = new Conductor(100);
        conductor.attachMusic(music);
        conductor.start();
        Host.sleep(200);
        long p = conductor.songPosition();
        // With no music playing, the position has to follow wall time, so after 200 ms of sleep it
        // is at least 200. The 2000 ms ceiling only leaves room for host scheduling delay.
        assertTrue(p >= 200 && p < 2000);
    }
}
