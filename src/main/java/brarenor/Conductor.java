package brarenor;

import brarenor.audio.MusicPlayer;

/**
 * The game's time keeper. songPosition() is derived from the MusicPlayer
 * position when music is playing, falling back to System.currentTimeMillis()
 * offsets when there is no music.
 */
public class Conductor {

    public long bpm;
    public long crochet;
    public long stepCrochet;

    private long startTime;
    private long pauseOffset;
    private boolean paused;
    private boolean started;
    private MusicPlayer music;
    /** Extra ms to subtract from the audio position. */
    private long audioDelayMs = 0;

    public Conductor(long initialBpm) {
        setBpm(initialBpm);
        started = false;
    }

    public void setBpm(long b) {
        // Non-positive bpm falls back to 100, giving crochet 600 ms and stepCrochet 150 ms.
        if (b <= 0) b = 100;
        bpm = b;
        crochet = 60000L / b;
        stepCrochet = crochet / 4L;
    }

    public void attachMusic(MusicPlayer m) { this.music = m; }

    public void setAudioDelay(long ms) { audioDelayMs = ms; }

    public void start() {
        startTime = System.currentTimeMillis();
        pauseOffset = 0;
        paused = false;
        started = true;
    }

    public void pause() {
        if (!paused) {
            // This frozen position is returned until resume.
            pauseOffset = songPosition();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            // Rebases the wall clock so the fallback position continues from the paused value.
            startTime = System.currentTimeMillis() - pauseOffset;
            paused = false;
        }
    }

    public long songPosition() {
        if (!started) return 0;
        if (paused) return pauseOffset;
        if (music != null && music.isPlaying()) {
            // Audio position shifted by the configured delay
            return music.position() - audioDelayMs;
        }
        return System.currentTimeMillis() - startTime;
    }

    public long beat() {
        long p = songPosition();
        return p < 0 ? 0 : p / crochet;
    }

    public long step() {
        long p = songPosition();
        return p < 0 ? 0 : p / stepCrochet;
    }

    public boolean isPaused() { return paused; }
}
