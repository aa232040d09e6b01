package brarenor.audio;

import brarenor.util.Log;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Wraps javax.microedition.media.Player for music playback.
 *
 * position() uses getMediaTime() when available and otherwise falls back
 * to wall-clock time (now - startMs) + pauseOffset, where pauseOffset
 * accumulates playback time across pause/resume cycles.
 *
 * Looping is done by reopening the resource when the end of media is reached.
 */
public class MusicPlayer implements PlayerListener {

    private Player player;
    private VolumeControl vol;
    private int volume = 100;
    private volatile boolean playing = false;
    private long startMs;       // wall-clock time when playback last started
    private long pauseOffset;   // accumulated playback time across pauses
    private boolean loop = false;
    private String currentPath = null;  // needed for reopen-loop

    /** Loads a media file from the JAR resources, trying each MIME type
     *  that fits the file extension until one works. */
    public boolean load(String path) {
        // Release any previous player first, so one MusicPlayer holds at most one open Player.
        stop();
        currentPath = path;

        // MIME types to try, in preference order
        String[] mimes;
        if (path.endsWith(".amr")) {
            mimes = new String[] { "audio/amr", "audio/x-amr" };
        } else if (path.endsWith(".mid")) {
            mimes = new String[] { "audio/midi", "audio/x-midi", "audio/sp-midi" };
        } else {
            mimes = new String[] { "audio/amr" };
        }

        // A fresh resource stream is opened for each MIME type tried.
        for (int i = 0; i < mimes.length; i++) {
            InputStream is = null;
            try {
                is = MusicPlayer.class.getResourceAsStream(path);
                if (is == null) { Log.e("MusicPlayer", "not found: " + path); return false; }
                player = Manager.createPlayer(is, mimes[i]);
                player.addPlayerListener(this);
                player.realize();
                player.prefetch();

                try {
                    // The stored level is reapplied here, so a setVolume() made before load()
                    // still takes effect.
                    vol = (VolumeControl) player.getControl("VolumeControl");
                    if (vol != null) vol.setLevel(volume);
                } catch (Exception e) { /* no volume control */ }

                return true;
            } catch (Exception e) {
                // The failed player and its stream are released before the next type is tried.
                stop();
                try { if (is != null) is.close(); } catch (Exception x) {}
                // Only the last MIME failure is logged. Earlier failures fall through to the next
                // type.
                if (i == mimes.length - 1) {
                    Log.e("MusicPlayer", "load fail: " + path + " / " + e.toString());
                    return false;
                }
                // try next mime
            }
        }
        return false;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isLoop() {
        return loop;
    }

    public void play() {
        if (player == null) return;
        try {
            player.start();
            startMs = System.currentTimeMillis();
            // play() restarts position counting from zero, while resume() keeps pauseOffset.
            pauseOffset = 0;
            playing = true;
        } catch (Exception e) {
            Log.e("MusicPlayer", "play fail: " + e.toString());
        }
    }

    public void pause() {
        if (player == null || !playing) return;
        try {
            // Add the time played since the last start before stopping. A start at 1000 and a
            // pause at 4000 adds 3000.
            pauseOffset += System.currentTimeMillis() - startMs;
            player.stop();
            playing = false;
        } catch (Exception e) { /* */ }
    }

    public void resume() {
        if (player == null) return;
        try {
            player.start();
            startMs = System.currentTimeMillis();
            playing = true;
        } catch (Exception e) { /* */ }
    }

    public void stop() {
        if (player == null) return;
        try { player.stop(); } catch (Exception e) {}
        try { player.deallocate(); } catch (Exception e) {}
        try { player.close(); } catch (Exception e) {}
        player = null;
        playing = false;
        pauseOffset = 0;
    }

    public void setVolume(int level) {
        this.volume = level;
        if (vol != null) {
            try { vol.setLevel(level); } catch (Exception e) { /* */ }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Returns the current playback position in ms. */
    public long position() {
        if (player == null) return 0;
        // Try getMediaTime first; fall back to wall-clock + pauseOffset
        // if it fails or reports an unknown time.
        try {
            long mt = player.getMediaTime();
            if (mt >= 0) {
                // Media time is in microseconds, so 2,500,000 becomes 2500 ms. A negative value
                // means the time is unknown, so the fallback is used.
                return mt / 1000L;
            }
        } catch (Exception e) { /* */ }
        if (playing) {
            // Fallback example: 3000 ms played before a pause plus 1500 ms since resuming gives
            // 4500.
            return (System.currentTimeMillis() - startMs) + pauseOffset;
        }
        return pauseOffset;
    }

    /** Loop via reopen: on end of media, reload the resource and play again. */
    public void playerUpdate(Player p, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            // The player reports this event through the listener. playing is volatile so other
            // threads see the change.
            playing = false;
            if (loop && currentPath != null) {
                try {
                    String path = currentPath;
                    // load() replaces the player, so the loop flag is saved and set again before
                    // play().
                    boolean lp = loop;
                    load(path);
                    setLoop(lp);
                    play();
                } catch (Exception e) { /* loop reopen failed */ }
            }
        }
    }
}
