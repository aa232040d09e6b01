/*
 * Shows a start screen with a logo, a credit line and a "Press 5" prompt. The logo is loaded as a
 * JPEG, or as a PNG if that fails. A thread calls repaint every 50 ms until the player presses 5
 * or fire. That ends the loop and switches the MIDlet to a new song-select screen.
 */
package brarenor;

import brarenor.util.ImageCache;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements Runnable {

    private BrarenorMIDlet midlet;
    private Thread t;
    private volatile boolean running = true;
    private Image logo;

    public SplashScreen(BrarenorMIDlet midlet) {
        this.midlet = midlet;
        logo = ImageCache.load("/logo.jpg");
        // The PNG is tried only when the JPEG load returns null. If both are null, paint skips the
        // image and draws only the text.
        if (logo == null) {
            logo = ImageCache.load("/logo.png");
        }
        t = new Thread(this);
        t.start();
    }

    @Override
    public void run() {
        while (running) {
            repaint();
            // Unlike the menu screens, it repaints on every wake-up without checking a tick.
            try { Thread.sleep(50); } catch (Exception e) {}
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();

        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);

        if (logo != null) {
            int lw = logo.getWidth();
            int lh = logo.getHeight();
            // The logo is centred horizontally, with its vertical centre a third of the way down.
            // A logo wider than the screen gets a negative x and is clipped on both sides.
            g.drawImage(logo, (w - lw) / 2, h / 3 - lh / 2, Graphics.TOP | Graphics.LEFT);
        }

        Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(small);
        g.setColor(0xAAAAAA);
        String credit = "J2ME port by PortMaker";
        // The credit sits 30 px below the vertical middle, under the logo.
        g.drawString(credit, (w - small.stringWidth(credit)) / 2, h / 2 + 30, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xFFFFFF);
        String prompt = "Press 5";
        g.drawString(prompt, (w - small.stringWidth(prompt)) / 2, h - 60, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == FIRE || keyCode == KEY_NUM5) {
            // Clearing the flag first lets the repaint thread exit after its current sleep.
            running = false;
            midlet.setScreen(new SongSelectScreen(midlet));
        }
    }
}
