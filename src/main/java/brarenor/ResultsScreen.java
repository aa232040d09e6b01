/*
 * Shows the final score, max combo and miss count as white text on black, under a centred title.
 * No thread runs here, so the screen is painted only when the platform asks for it. Pressing 5 or
 * the fire action returns to a fresh song-select screen.
 */
package brarenor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ResultsScreen extends Canvas {

    private BrarenorMIDlet midlet;
    private int score, maxCombo, misses;

    public ResultsScreen(BrarenorMIDlet midlet, int score, int maxCombo, int misses, int songIndex) {
        this.midlet = midlet;
        this.score = score;
        this.maxCombo = maxCombo;
        this.misses = misses;
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);

        Font title = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(title);
        g.setColor(0x4FC3F7);
        String t = "Results";
        g.drawString(t, (w - title.stringWidth(t)) / 2, 30, Graphics.TOP|Graphics.LEFT);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xFFFFFF);
        // The three stat lines start 40 px above the vertical middle, 30 px apart.
        int y = h / 2 - 40;
        g.drawString("Score: " + score, 20, y, Graphics.TOP | Graphics.LEFT); y += 30;
        g.drawString("Max Combo: " + maxCombo, 20, y, Graphics.TOP | Graphics.LEFT); y += 30;
        g.drawString("Misses: " + misses, 20, y, Graphics.TOP | Graphics.LEFT); y += 50;

        Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(small);
        g.setColor(0x666666);
        String back = "5 - BACK";
        // The footer hint is centred horizontally and 20 px above the bottom edge.
        g.drawString(back, (w - small.stringWidth(back)) / 2, h - 20, Graphics.TOP|Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        int a = getGameAction(keyCode);
        if (a == FIRE || keyCode == KEY_NUM5) {
            // Each press builds a new song-select screen, which starts the menu music again.
            midlet.setScreen(new SongSelectScreen(midlet));
        }
    }
}
