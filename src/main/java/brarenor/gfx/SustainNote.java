/*
 * Draws a hold-note trail as a vertical bar in the lane's color, 12 pixels wide and starting at y.
 */
package brarenor.gfx;

import javax.microedition.lcdui.Graphics;

public class SustainNote {
    public int x, y;
    public int arrow;
    public int length; // В пикселях
    public boolean isPlayer;
    public boolean visible = true;
    
    public SustainNote(int arrow, boolean isPlayer) {
        this.arrow = arrow;
        this.isPlayer = isPlayer;
    }
    
    public void draw(Graphics g) {
        if (!visible || length <= 0) return;
        // The bar is capped at 80 pixels, so a length of 120 draws 80.
        int len = length > 80 ? 80 : length;
        // Рисуем полосу цветом стрелки
        int c;
        switch (arrow) {
            case 0: c = 0xCC2222; break;
            case 1: c = 0x2222CC; break;
            case 2: c = 0x22AA22; break;
            case 3: c = 0xAAAA22; break;
            // Lane values outside 0 to 3 get a gray bar.
            default: c = 0x888888;
        }
        g.setColor(c);
        int cx = x + 10; // По центру типичной ноты
        g.fillRect(cx, y, 12, len);
    }
}
