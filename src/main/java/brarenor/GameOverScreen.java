/*
 * Full-screen game-over Canvas driven by its own thread. The constructor loads the BOYFRIEND
 * atlas, starts the "deathLoop" animation and looping game-over music if it loads, then starts the
 * thread. The thread advances the animation and switches to a Retry/Exit menu 2.5 s after
 * construction. Keys are ignored until then. Confirming clears the volatile running flag, which
 * ends the loop, and stops the music. Retry builds a new GameplayScreen from the same SongData,
 * song index and difficulty; Exit goes back to SongSelectScreen.
 */
package brarenor;

import brarenor.audio.MusicPlayer;
import brarenor.gfx.Atlas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shown when the player's health hits zero. Plays BF death animation
 * from BOYFRIEND atlas, then transitions to a Retry / Exit menu.
 */
public class GameOverScreen extends Canvas implements Runnable {

    private BrarenorMIDlet midlet;
    private SongData song;
    private int songIndex;
    /**
     * The three-argument constructor passes 1, so Retry then restarts on the NORMAL index.
     */
    private int difficulty = 1;
    private Thread t;
    private volatile boolean running = true;
    private brarenor.gfx.Character bfChar;
    private MusicPlayer music;
    private long animStart;
    private long lastTick;
    /**
     * Cached and rebuilt only when the canvas width changes.
     */
    private Image dim; // translucent row for the menu's dim overlay

    private static final int STATE_DEATH = 0;
    private static final int STATE_MENU = 1;
    private int state = STATE_DEATH;
    private int selected = 0;

    public GameOverScreen(BrarenorMIDlet m, SongData song, int songIndex) {
        this(m, song, songIndex, 1);
    }
    public GameOverScreen(BrarenorMIDlet m, SongData song, int songIndex, int difficulty) {
        this.midlet = m;
        this.song = song;
        this.songIndex = songIndex;
        this.difficulty = difficulty;
        setFullScreenMode(true);
        Atlas a = Atlas.load("/BOYFRIEND");
        bfChar = new brarenor.gfx.Character("bf", a);
        // Positioned from the canvas size at construction, after full-screen mode is requested.
        bfChar.x = getWidth()/2 - 40;
        bfChar.y = getHeight()/2 - 60;
        bfChar.playAnim("deathLoop");
        animStart = System.currentTimeMillis();
        music = new MusicPlayer();
        // Music plays only when the resource loads; otherwise the screen stays silent.
        if (music.load("/gameover.amr")) { music.setLoop(true); music.play(); }
        t = new Thread(this);
        t.start();
    }

    public void run() {
        while (running) {
            long now = System.currentTimeMillis();
            // lastTick starts at 0, so the first pass draws at once. After that, passes under 16
            // ms sleep 4 ms. Each drawn frame also sleeps 33 ms, so frames come about every 33 ms
            // or more.
            if (now - lastTick < 16) {
                try { Thread.sleep(4); } catch (Exception e) {}
                continue;
            }
            lastTick = now;
            bfChar.update(now);
            // The 2500 ms is measured from construction, not from the first frame.
            if (state == STATE_DEATH && now - animStart > 2500) {
                state = STATE_MENU;
            }
            repaint();
            try { Thread.sleep(33); } catch (Exception e) {}
        }
    }

    protected void paint(Graphics g) {
        int W = getWidth(), H = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, W, H);
        if (bfChar != null) bfChar.draw(g);
        if (state == STATE_MENU) {
            // setColor ignores the alpha byte, so the dim overlay is a translucent one-row image,
            // built once per screen width and drawn down the screen.
            if (dim == null || dim.getWidth() != W) {
                int[] shade = new int[W];
                // Alpha 0xAA is 170 of 255, so the black overlay darkens the death animation
                // without hiding it.
                for (int i = 0; i < W; i++) shade[i] = 0xAA000000;
                dim = Image.createRGBImage(shade, W, 1, true);
            }
            // The one-pixel row is drawn once per screen line, H draws in all, to cover the whole
            // canvas.
            for (int r = 0; r < H; r++) g.drawImage(dim, 0, r, Graphics.TOP | Graphics.LEFT);
            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            g.setFont(f);
            g.setColor(0xFF3333);
            String title = "GAME OVER";
            g.drawString(title, (W - f.stringWidth(title)) / 2, 30, Graphics.TOP | Graphics.LEFT);

            Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            g.setFont(menuFont);
            String[] items = { "Retry", "Exit" };
            int y = H / 2 + 20;
            for (int i = 0; i < items.length; i++) {
                if (i == selected) {
                    g.setColor(0x1976D2);
                    g.fillRect(W / 4, y - 4, W / 2, 30);
                    g.setColor(0xFFFFFF);
                } else g.setColor(0x9E9E9E);
                g.drawString(items[i], (W - menuFont.stringWidth(items[i])) / 2, y,
                             Graphics.TOP | Graphics.LEFT);
                y += 40;
            }
        }
    }

    protected void keyPressed(int keyCode) {
        // Input during the death animation is dropped so the menu cannot be used before it is
        // shown.
        if (state != STATE_MENU) return;
        int act = getGameAction(keyCode);
        if (act == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            // Two items, so both directions just toggle between Retry and Exit.
            selected = (selected - 1 + 2) % 2; repaint();
        } else if (act == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            selected = (selected + 1) % 2; repaint();
        } else if (act == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            // Cleared before switching screens so the loop ends and stops repainting this canvas.
            running = false;
            if (music != null) music.stop();
            if (selected == 0) {
                midlet.setScreen(new GameplayScreen(midlet, song, songIndex, difficulty));
            } else {
                midlet.setScreen(new SongSelectScreen(midlet));
            }
        }
    }
}
