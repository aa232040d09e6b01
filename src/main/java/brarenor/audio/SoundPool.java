package brarenor.audio;

import brarenor.util.Log;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Pool of pre-loaded sound effects, one prefetched Player per slot.
 *
 * Sounds that fail to load are skipped and simply stay silent.
 */
public class SoundPool {

    private String[] paths;
    private Player[] players;
    private VolumeControl[] vols;
    private int volume = 100;

    /**
     * count fixes the number of slots. setPath and play ignore indices outside 0..count-1.
     */
    public SoundPool(int count) {
        paths = new String[count];
        players = new Player[count];
        vols = new VolumeControl[count];
    }

    public void setPath(int index, String resourcePath) {
        if (index >= 0 && index < paths.length) {
            paths[index] = resourcePath;
        }
    }

    /** Creates and prefetches a player for every set path. */
    public void preload() {
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] == null) continue;
            InputStream is = null;
            Player p = null;
            try {
                is = SoundPool.class.getResourceAsStream(paths[i]);
                // A missing resource leaves the slot null, so play() on it does nothing.
                if (is == null) continue;
                p = Manager.createPlayer(is, "audio/amr");
                p.realize();
                p.prefetch();
                players[i] = p;

                // Set volume (graceful — not all platforms support VolumeControl)
                try {
                    VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
                    // Only slots that expose a VolumeControl are recorded, so later setVolume
                    // calls reach just those.
                    if (vc != null) { vc.setLevel(volume); vols[i] = vc; }
                } catch (Exception e) { /* no volume control */ }

            } catch (Exception e) {
                // Skip broken SFX — doesn't crash, just no sound
                Log.e("SoundPool", "fail " + paths[i] + ": " + e.toString());
                // The broken player and its stream are released, since no slot holds them.
                if (p != null) p.close();
                try { if (is != null) is.close(); } catch (Exception x) {}
            }
        }
    }

    /** Plays a preloaded sound from the beginning. */
    public void play(int index) {
        if (index < 0 || index >= players.length) return;
        Player p = players[index];
        if (p == null) return;
        try {
            // Reset to start if still playing from last trigger
            p.stop();
            p.setMediaTime(0);
            p.start();
        } catch (Exception e) { /* silent */ }
    }

    /**
     * The level is stored as well, so players created by a later preload() start at it.
     */
    public void setVolume(int level) {
        this.volume = level;
        for (int i = 0; i < vols.length; i++) {
            if (vols[i] != null) {
                try { vols[i].setLevel(level); } catch (Exception e) {}
            }
        }
    }

    public void release() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                try { players[i].stop(); } catch (Exception e) {}
                try { players[i].deallocate(); } catch (Exception e) {}
                try { players[i].close(); } catch (Exception e) {}
                // Nulling the slot makes play() after release a no-op. Paths stay set, so
                // preload() can reopen them.
                players[i] = null;
            }
        }
    }
}
