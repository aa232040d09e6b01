/*
 * Holds one chart section's hit flag, step length, optional BPM change and its notes.
 */
package brarenor;

import java.util.Vector;

public class SongSection {
    public boolean mustHitSection;
    public int lengthInSteps;
    public boolean changeBPM;
    public int bpm; // for section BPM changes
    public Vector notes = new Vector();
}
