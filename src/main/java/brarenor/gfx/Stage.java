/*
 * Loads a background and an optional foreground image through ImageCache and paints them for a
 * given screen size. The background falls back to "/stageback.jpg". The foreground tries
 * "/stagefront.jpg" and then "/stagefront.png", whatever backPath is.
 */
package brarenor.gfx;

import brarenor.util.ImageCache;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Stage {
    private Image stageback;
    private Image stagefront;
    
    public Stage(String backPath, boolean hasFront) {
        stageback = ImageCache.load(backPath);
        if (stageback == null) {
            // Fallback на ресурсы MIDlet
            stageback = ImageCache.load("/stageback.jpg");
        }
        if (hasFront) {
            stagefront = ImageCache.load("/stagefront.jpg");
            if (stagefront == null) stagefront = ImageCache.load("/stagefront.png");
        }
    }
    
    public Stage(String path) {
        this(path, true);
    }
    
    public void draw(Graphics g, int screenW, int screenH) {
        if (stageback != null) {
            int bw = stageback.getWidth();
            int bh = stageback.getHeight();
            // Центрируем, но не сдвигаем левый верхний угол внутрь экрана
            int x = (screenW - bw) / 2;
            int y = (screenH - bh) / 2;
            // Clamping keeps a small image at the top-left. With screenW 240, a 400-wide back sits
            // at x -80, while a 200-wide one would get 20 and is pinned to 0.
            if (x > 0) x = 0;
            if (y > 0) y = 0;
            g.drawImage(stageback, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            // Запасной фон - два тёмных прямоугольника
            g.setColor(0x1A1A2E);
            g.fillRect(0, 0, screenW, screenH);
            g.setColor(0x2A2A4E);
            // With screenH 320, the lighter band starts at 213 and is 106 high.
            g.fillRect(0, screenH * 2 / 3, screenW, screenH / 3);
        }
        if (stagefront != null) {
            int fw = stagefront.getWidth();
            int fh = stagefront.getHeight();
            int fx = (screenW - fw) / 2;
            int fy = screenH - fh;
            // The foreground is bottom-aligned and horizontally centered; one taller than the
            // screen is top-aligned instead.
            if (fy < 0) fy = 0;
            g.drawImage(stagefront, fx, fy, Graphics.LEFT | Graphics.TOP);
        }
    }
}
