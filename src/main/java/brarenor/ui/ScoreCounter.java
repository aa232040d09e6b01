/*
 * Draws three labelled counters for score, combo and misses, stacked at x, y in a small bold font;
 * callers set the public fields directly and then redraw.
 */
package brarenor.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 스코어/콤보 UI
 */
public class ScoreCounter {

    public int x, y;

    public int score;
    public int combo;
    public int misses;

    public ScoreCounter(int x, int y) {
        this.x = x;
        this.y = y;
        score = 0;
        combo = 0;
        misses = 0;
    }

    public void draw(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_SMALL));

        // 그림자 + 텍스트
        g.setColor(0x000000);
        // The shadow lines sit one pixel right of the text at rows 1, 15 and 29, while the
        // coloured text sits at rows 0, 14 and 28, so each shadow falls one pixel below and to the
        // right of its own line.
        g.drawString("Score: " + score, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
        g.drawString("Combo: " + combo, x + 1, y + 15, Graphics.LEFT | Graphics.TOP);
        g.drawString("Miss: " + misses, x + 1, y + 29, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xFFFFFF);
        g.drawString("Score: " + score, x, y, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xFFAA00);
        g.drawString("Combo: " + combo, x, y + 14, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xFF4444);
        g.drawString("Miss: " + misses, x, y + 28, Graphics.LEFT | Graphics.TOP);
    }
}
