package brarenor;

/**
 * One chart note. The same objects are reused for both judging and drawing.
 */
public class Note {

    public long timeMs;    // when to hit (song position in ms)
    public int arrow;     // 0=LEFT 1=DOWN 2=UP 3=RIGHT
    public boolean isPlayer; // true = player note, false = enemy
    public long sustainMs;  // hold duration in ms (0 = no sustain)
    public boolean hit;       // successfully hit (head)
    public boolean missed;    // missed (passed the hit window)
    public boolean sustainActive; // currently holding this sustain
    public long sustainEndMs;   // absolute time when sustain ends
    public boolean sustainHeld; // player is holding this sustain

    public Note(long timeMs, int arrow, boolean isPlayer, long sustainMs) {
        this.timeMs = timeMs;
        this.arrow = arrow;
        this.isPlayer = isPlayer;
        this.sustainMs = sustainMs;
        // sustainEndMs is fixed here, so 2000 with a 500 hold gives 2500. Later changes to timeMs
        // or sustainMs do not update it.
        this.sustainEndMs = timeMs + sustainMs;
    }

    public boolean hasSustain() {
        // A zero or negative sustainMs means the note has no hold.
        return sustainMs > 0;
    }
}
