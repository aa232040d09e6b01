/*
 * For every entry in the song table, selects it by pressing DOWN from the top and confirms the
 * default difficulty. It then checks that gameplay received that song, with the same name and note
 * count as loading its chart directly.
 */
package brarenor;

import org.junit.Test;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest {

    @Test
    public void everySongStartsFromSongSelectWithItsChart() {
        BrarenorMIDlet m = Host.start();
        for (int i = 0; i < SongSelectScreen.SONGS.length; i++) {
            SongSelectScreen select = Host.show(new SongSelectScreen(m));
            for (int j = 0; j < i; j++) select.keyPressed(Host.key(select, Canvas.DOWN));
            select.keyPressed(Host.key(select, Canvas.FIRE));
            Host.waitFor(DifficultyScreen.class, 5000).keyPressed(Canvas.KEY_NUM5);
            GameplayScreen play = Host.waitFor(GameplayScreen.class, 5000);
            play.stopAll();

            // Loads /id.json, the plain chart the default difficulty uses. It must have notes, so
            // an empty chart cannot pass by matching zero with zero.
            SongData chart = ChartLoader.load("/" + SongSelectScreen.SONGS[i][1] + ".json");
            assertEquals(i, play.getSongIndex());
            assertEquals(chart.songName, play.getSong().songName);
            assertTrue(chart.allNotes.size() > 0);
            assertEquals(chart.allNotes.size(), play.getSong().allNotes.size());
        }
    }
}
