/*
 * Draws one arrow of a four-lane note strip, choosing an image from an Atlas that every instance
 * shares through setAtlas. arrow selects the lane and must be 0 to 3, since it indexes both DIRS
 * and the fill colors; state chooses between the plain and the pressed image. If the atlas is
 * unset, no frame matches, or ImageCache returns no image, a 32 by 32 box in the lane's color is
 * drawn instead. In every case (x, y) is the top-left corner.
 */
package brarenor.gfx;

import brarenor.util.ImageCache;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NoteSprite {
    public static final int ST_OFF = 0;
    public static final int ST_PRESS = 1;
    
    public int x, y;
    public int arrow;
    public int state = ST_OFF;
    public boolean visible = true;
    
    private static final String[] DIRS = {"left", "down", "up", "right"};
    private static Atlas atlas = null;
    
    public static void setAtlas(Atlas a) { atlas = a; }
    
    public NoteSprite(int a) { arrow = a; }

    public void draw(Graphics g) {
        if (!visible) return;
        
        int[] colors = {0xCC2222, 0x2222CC, 0x22AA22, 0xAAAA22};
        
        if (atlas == null) {
            g.setColor(colors[arrow]);
            g.fillRect(x, y, 32, 32);
            return;
        }
        
        Frame f = pickFrame();
        if (f == null) {
            g.setColor(colors[arrow]);
            g.fillRect(x, y, 32, 32);
            return;
        }
        
        // Загружаем изображение - если нет, рисуем цвет
        Image im = ImageCache.load(f.file);
        if (im == null) {
            g.setColor(colors[arrow]);
            g.fillRect(x, y, 32, 32);
            return;
        }
        g.drawImage(im, x, y, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Runs ordered passes over allFrames by lower-cased name and returns the first hit, so atlas
     * order decides ties. For the up lane in ST_PRESS, "Up Press0000" wins the first pass;
     * otherwise "arrowUP" without press, confirm or hold wins the second.
     */
    private Frame pickFrame() {
        Vector arr = atlas.allFrames;
        String side = DIRS[arrow];
        
        // 1. press frames
        if (state == ST_PRESS) {
            for (int i = 0; i < arr.size(); i++) {
                Frame f = (Frame) arr.elementAt(i);
                String lower = f.name.toLowerCase();
                if (lower.indexOf(side + " press") >= 0) return f;
                if (lower.indexOf(side + "_press") >= 0) return f;
            }
        }
        
        // 2. arrow
        for (int i = 0; i < arr.size(); i++) {
            Frame f = (Frame) arr.elementAt(i);
            String lower = f.name.toLowerCase();
            if (lower.indexOf("arrow" + side) >= 0 &&
                lower.indexOf("press") < 0 &&
                lower.indexOf("confirm") < 0 &&
                lower.indexOf("hold") < 0) return f;
        }
        
        // 3. arrow + side
        for (int i = 0; i < arr.size(); i++) {
            Frame f = (Frame) arr.elementAt(i);
            String lower = f.name.toLowerCase();
            if (lower.indexOf("arrow " + side) >= 0 &&
                lower.indexOf("press") < 0 &&
                lower.indexOf("confirm") < 0 &&
                lower.indexOf("hold") < 0) return f;
        }
        
        // 4. обычные ноты
        for (int i = 0; i < arr.size(); i++) {
            Frame f = (Frame) arr.elementAt(i);
            String lower = f.name.toLowerCase();
            if (lower.indexOf(side) >= 0 &&
                lower.indexOf("hold") < 0 &&
                lower.indexOf("piece") < 0 &&
                lower.indexOf("end") < 0 &&
                lower.indexOf("press") < 0 &&
                lower.indexOf("confirm") < 0) return f;
        }
        
        // 5. любой
        for (int i = 0; i < arr.size(); i++) {
            Frame f = (Frame) arr.elementAt(i);
            String lower = f.name.toLowerCase();
            if (lower.indexOf(side) >= 0) return f;
        }
        
        return null;
    }
}
