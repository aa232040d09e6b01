package brarenor;

import java.util.Vector;

/**
 * Plain data holder with public fields. The Vectors are created empty, so they are never null
 * unless reassigned.
 */
public class SongData {
    public String songName;
    public int bpm;
    public double speed;
    public String player1;
    public String player2;
    public boolean needsVoices;
    public Vector sections = new Vector();

    // All notes of the song across sections
    public Vector allNotes = new Vector();

    // Song end time in ms
    public long endTimeMs;
}
