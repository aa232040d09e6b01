/*
 * Feeds JSON chart text to the chart parser and checks song metadata, lane ownership, sustain
 * clamping, time rounding and ordering, and the rejection of unusable charts. Notes are read back
 * by index from the single time-sorted note list the parser builds from all sections.
 */
package brarenor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChartLoaderTest {

    /**
     * The note list is an untyped Vector, so each element is cast back to Note.
     */
    private static Note note(SongData sd, int i) {
        return (Note) sd.allNotes.elementAt(i);
    }

    @Test
    public void nestedChartReadsItsFieldsAndGivesLanesToThePlayerByMustHitSection() {
        SongData sd = ChartLoader.parse("{\"song\":{\"song\":\"Abc\",\"bpm\":120,\"speed\":1.5,"
                + "\"player1\":\"p1\",\"player2\":\"p2\",\"needsVoices\":true,\"notes\":["
                + "{\"mustHitSection\":true,\"sectionNotes\":[[1000,1,0],[1000,5,0]]},"
                + "{\"mustHitSection\":false,\"sectionNotes\":[[2000,2,0],[2000,6,0],[2100,0]]}]}}");
        assertEquals("Abc", sd.songName);
        assertEquals(120, sd.bpm);
        assertEquals(1.5, sd.speed, 0);
        assertEquals("p1", sd.player1);
        assertEquals("p2", sd.player2);
        assertTrue(sd.needsVoices);
        assertEquals(2, sd.sections.size());
        assertEquals(4, sd.allNotes.size());
        // In a must-hit section lanes 0-3 belong to the player and 4-7 to the opponent, and the
        // reverse otherwise; the arrow is the lane modulo 4. So lane 6 in the second section is a
        // player note with arrow 2. The two-element entry [2100,0] is dropped, which is why only
        // four notes remain.
        boolean[] player = { true, false, false, true };
        int[] arrow = { 1, 1, 2, 2 };
        for (int i = 0; i < 4; i++) {
            assertEquals(player[i], note(sd, i).isPlayer);
            assertEquals(arrow[i], note(sd, i).arrow);
        }
    }

    @Test
    public void defaultsOfFlatAndNestedCharts() {
        SongData flat = ChartLoader.parse("{\"song\":\"Flat\",\"bpm\":150,\"notes\":[{\"sectionNotes\":[[10,0,0]]}]}");
        assertEquals("Flat", flat.songName);
        assertEquals(150, flat.bpm);
        assertEquals(1.0, flat.speed, 0);
        assertEquals("bf", flat.player1);
        assertEquals("dad", flat.player2);
        assertFalse(flat.needsVoices);
        // With no mustHitSection key the section counts as the player's, so lane 0 gives a player
        // note.
        assertTrue(note(flat, 0).isPlayer);

        // A nested chart lacking a key takes it from the root, then the default.
        SongData nested = ChartLoader.parse("{\"bpm\":90,\"song\":{\"notes\":[]}}");
        assertEquals("Unknown", nested.songName);
        assertEquals(90, nested.bpm);
        assertEquals("dad", nested.player2);
    }

    @Test
    public void sustainsInMsOrStepsClampedWithChangeBpmCarriedIntoLaterSections() {
        // At 100 bpm a step is 150 ms; at 20000 bpm it truncates to 0 ms.
        SongData sd = ChartLoader.parse("{\"song\":{\"bpm\":100,\"notes\":["
                + "{\"bpm\":20000,\"sectionNotes\":[[0,0,500],[1,0,3000],[2,0,3001],[3,0,-5]]},"
                + "{\"changeBPM\":true,\"bpm\":20000,\"sectionNotes\":[[4,0,4000]]},"
                + "{\"sectionNotes\":[[5,0,4000],[6,0,20]]}]}}");
        // Only a section with changeBPM alters the tempo, and the change carries into later
        // sections. The first section's 20000 is therefore ignored: 500 and 3000 stay as given,
        // 3001 is capped at 3000 and -5 becomes 0. 4000 in the second and third sections gives 0
        // because a step there is 0 ms, while 20 stays 20.
        long[] sustain = { 500, 3000, 3000, 0, 0, 0, 20 };
        for (int i = 0; i < sustain.length; i++) assertEquals(sustain[i], note(sd, i).sustainMs);
        // The end time is the latest note end, here the note at 2 ms plus its capped 3000 ms
        // sustain, which beats 1 + 3000.
        assertEquals(2 + 3000, sd.endTimeMs);
    }

    @Test
    public void timesRoundToWholeMsAndSortKeepingChartOrderForEqualTimes() {
        SongData sd = ChartLoader.parse("{\"song\":{\"bpm\":100,\"notes\":["
                + "{\"sectionNotes\":[[3000,0,0],[999.5,1,0],[2000.4,2,100]]},"
                + "{\"sectionNotes\":[[999.99999,3,0],[2000,0,0],[1999.49,1,0]]}]}}");
        // 999.5 and 999.99999 both round to 1000, 2000.4 to 2000 and 1999.49 to 1999. Equal times
        // keep chart order across sections: arrow 1 before 3 at 1000, and the first section's
        // arrow 2 before the second's arrow 0 at 2000.
        long[] time = { 1000, 1000, 1999, 2000, 2000, 3000 };
        int[] arrow = { 1, 3, 1, 2, 0, 0 };
        for (int i = 0; i < time.length; i++) {
            assertEquals(time[i], note(sd, i).timeMs);
            assertEquals(arrow[i], note(sd, i).arrow);
        }
        // The 100 ms sustain on the 2000.4 note ends at 2100, so the plain note at 3000 sets the
        // end time.
        assertEquals(3000, sd.endTimeMs);
    }

    @Test
    public void badChartsGiveNull() {
        // A chart with no notes array, a root that is not an object, a zero bpm and a changeBPM to
        // zero all give null, as does a resource path that cannot be read.
        assertNull(ChartLoader.parse("{\"song\":{\"bpm\":100}}"));
        assertNull(ChartLoader.parse("[1,2]"));
        assertNull(ChartLoader.parse("{\"song\":{\"bpm\":0,\"notes\":[]}}"));
        assertNull(ChartLoader.parse("{\"notes\":[{\"changeBPM\":true,\"bpm\":0}]}"));
        assertNull(ChartLoader.load("/no-such-chart.json"));
    }
}
