/*
 * Steps through a Vector of Frame objects on a millisecond timer and draws the current one with
 * its bottom edge on y. The caller passes a clock value to play each tick, and the index wraps to
 * the first frame after the last. When ImageCache returns no image, draw paints a magenta box of
 * the frame's declared size instead.
 */
package brarenor.gfx;

import brarenor.util.ImageCache;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
    public int x, y;
    public boolean visible = true;
    
    private Vector frames;     // Vector List Frame
    private long[] delays;
    private int currentIndex = 0;
    private long lastTick = 0;
    
    public AnimatedSprite(Vector frames) {
        this.frames = (frames != null) ? frames : new Vector();
    }
    
    public void setDelays(long[] delays) {
        this.delays = delays;
    }
    
    public int size() { return frames.size(); }
    
    /**
     * Advances one frame once timeMs - lastTick reaches the current delay, which is 100 ms when
     * delays is null or shorter than the frame list; zero or one frames never move.
     */
    public void play(long timeMs) {
        if (frames.size() <= 1) return;
        long delay = 100;
        if (delays != null && currentIndex < delays.length) {
            delay = delays[currentIndex];
        }
        if (timeMs - lastTick >= delay) {
            lastTick = timeMs;
            currentIndex++;
            if (currentIndex >= frames.size()) {
                currentIndex = 0;
            }
        }
    }
    
    public void reset() {
        currentIndex = 0;
        // The next advance waits a full delay only if play receives times from this same clock.
        lastTick = System.currentTimeMillis();
    }
    
    public void draw(Graphics g) {
        if (!visible || frames.size() == 0) return;
        Frame f = (Frame) frames.elementAt(currentIndex);
        Image img = ImageCache.load(f.file);
        if (img == null) {
            // Fallback - рисуем цветной квадрат
            g.setColor(0xFF00FF);
            g.fillRect(x, y - f.h, f.w, f.h);
            return;
        }
        g.drawImage(img, x, y - img.getHeight(), Graphics.LEFT | Graphics.TOP);
    }
    
    public int width() {
        if (frames.size() == 0) return 0;
        return ((Frame) frames.elementAt(0)).w;
    }
    public int height() {
        if (frames.size() == 0) return 0;
        return ((Frame) frames.elementAt(0)).h;
    }
}
