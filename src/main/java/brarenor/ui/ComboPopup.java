/*
 * Shows a short text popup centred on x for 600 ms. show stamps the text and its expiry, update
 * clears the text once that time passes, and draw paints it with a one-pixel black shadow while
 * the text is not empty. update must be called each frame, or the text never disappears.
 */
package brarenor.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 콤보 팝업 효과
 */
public class ComboPopup {

    public int x, y;

    private String text;
    private int color;
    private long showUntil;
    private long born;

    public ComboPopup(int x, int y) {
        this.text = "";
        this.color = 0xFFFFAA00;
        this.showUntil = 0;
        this.born = 0;
        this.x = x;
        this.y = y;
    }

    public void show(String text, int color) {
        this.text = text;
        this.color = color;
        this.born = System.currentTimeMillis();
        this.showUntil = born + 600;
    }

    public void update() {
        if (text != null && text.length() > 0) {
            if (System.currentTimeMillis() > showUntil) {
                text = "";
            }
        }
    }

    public void draw(Graphics g) {
        if (text == null || text.length() == 0) return;

        Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(font);
        // Centres the text horizontally; for example, text 40 pixels wide at x 100 starts at 80.
        int tx = x - font.stringWidth(text) / 2;

        g.setColor(0x000000);
        g.drawString(text, tx + 1, y + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(color);
        g.drawString(text, tx, y, Graphics.LEFT | Graphics.TOP);
    }
}
