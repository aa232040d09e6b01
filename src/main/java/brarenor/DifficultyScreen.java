/*
 * Full-screen difficulty picker for one song, indexed into SongSelectScreen.SONGS. Up/down or 2/8
 * move a wrapping highlight, and 5/fire loads the chart and opens GameplayScreen with the chosen
 * index. 0 returns to the song list. A chart that cannot be loaded, or has no notes, leaves this
 * screen up and only logs.
 */
package brarenor;

import brarenor.util.Log;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Pick difficulty. Shows EASY / NORMAL / HARD; the NORMAL chart is the default,
 * EASY/HARD append "-easy"/"-hard" to the filename.
 */
public class DifficultyScreen extends Canvas {

    private BrarenorMIDlet midlet;
    private int songIndex;

    /**
     * DIFFS, SUFFIX and SCORE_MULT are parallel arrays indexed by selected, so they must stay the
     * same length and order.
     */
    public static final String[] DIFFS = { "EASY", "NORMAL", "HARD" };
    public static final String[] SUFFIX = { "-easy", "", "-hard" };
    public static final int[] SCORE_MULT = { 1, 2, 3 };

    /**
     * Index 1, NORMAL, is highlighted first.
     */
    private int selected = 1;

    public DifficultyScreen(BrarenorMIDlet m, int songIndex) {
        this.midlet = m;
        this.songIndex = songIndex;
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        int W = getWidth(), H = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, W, H);

        Font big = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(big);
        g.setColor(0x4FC3F7);
        String title = SongSelectScreen.SONGS[songIndex][0];
        int tw = big.stringWidth(title);
        g.drawString(title, (W - tw) / 2, H / 10, Graphics.TOP | Graphics.LEFT);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // Rows are at least 48 px tall and the block is centred vertically. For H = 320, H/8 = 40,
        // so rowH = 48 and y starts at (320 - 144) / 2 = 88.
        int rowH = Math.max(48, H / 8);
        int y = (H - rowH * DIFFS.length) / 2;
        for (int i = 0; i < DIFFS.length; i++) {
            if (i == selected) {
                g.setColor(0x1976D2);
                g.fillRect(W / 12, y - 6, W - W / 6, rowH);
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0x9E9E9E);
            }
            String line = DIFFS[i] + "  (x" + SCORE_MULT[i] + ")";
            g.drawString(line, W / 8, y + 12, Graphics.TOP | Graphics.LEFT);
            y += rowH;
        }
        Font sm = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(sm);
        g.setColor(0x666666);
        String footer = "2-up 8-down 5-ok 0-back";
        g.drawString(footer, (W - sm.stringWidth(footer)) / 2, H - H / 12, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        int act = getGameAction(keyCode);
        if (act == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            // Adding the length before the modulo keeps it non-negative: from 0, (0 - 1 + 3) % 3 =
            // 2 wraps to HARD.
            selected = (selected - 1 + DIFFS.length) % DIFFS.length; repaint();
        } else if (act == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            selected = (selected + 1) % DIFFS.length; repaint();
        } else if (act == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            startGame();
        } else if (keyCode == Canvas.KEY_NUM0) {
            midlet.setScreen(new SongSelectScreen(midlet));
        }
    }

    private void startGame() {
        String base = SongSelectScreen.SONGS[songIndex][1];
        String suffix = SUFFIX[selected];
        // For base "x" on HARD this is "/x-hard.json"; on NORMAL it is "/x.json".
        String path = "/" + base + suffix + ".json";
        SongData sd = ChartLoader.load(path);
        if (sd == null) {
            // Fallback: try "-easy" or no-suffix
            sd = ChartLoader.load("/" + base + "-easy.json");
        }
        // Fallback order is the chosen suffix, then "-easy", then the bare name. The difficulty
        // index passed on stays the chosen one even when a fallback chart loads.
        if (sd == null) sd = ChartLoader.load("/" + base + ".json");
        if (sd == null) {
            Log.e("Difficulty", "нет чарта " + base);
            return;
        }
        // An empty note list is also rejected, so gameplay always receives at least one note.
        if (sd.allNotes.size() == 0) {
            Log.e("Difficulty", "0 нот в " + base);
            return;
        }
        midlet.setScreen(new GameplayScreen(midlet, sd, songIndex, selected));
    }
}
