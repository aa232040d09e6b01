/*
 * Shows a full-screen pause menu over gameplay, with a highlighted choice of Resume or Exit. The
 * constructor can start looping menu music and always starts a thread that repaints about every 50
 * ms until the menu closes. Key presses move the selection with wraparound, and a confirm key runs
 * doSelect. doSelect ends the repaint loop and stops any music. It then calls resumeGame on the
 * gameplay screen, or stops gameplay and switches the MIDlet to a new song-select screen.
 */
package brarenor;

import brarenor.audio.MusicPlayer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Pause menu opened during gameplay:
 *   black background, "PAUSED" title, menu items (Resume / Exit).
 *
 * Optionally loops its own music while open. A background thread
 * repaints the screen roughly every 50 ms.
 */
public class PauseScreen extends Canvas implements Runnable {

    private BrarenorMIDlet midlet;
    private GameplayScreen gameplay;
    private Thread t;
    /**
     * Written on the key-event thread and read by the repaint thread, so volatile makes the change
     * visible. Once it is false, the loop ends and nothing restarts it.
     */
    private volatile boolean running = true;
    private MusicPlayer menuMusic;
    private boolean playMusic;

    private static final String[] OPTIONS = { "Resume", "Exit" };
    private int selected = 0;

    /**
     * Starts at 0, so the first pass of run repaints at once.
     */
    private long lastTick;

    public PauseScreen(BrarenorMIDlet midlet, GameplayScreen gameplay) {
        this(midlet, gameplay, false);
    }

    public PauseScreen(BrarenorMIDlet midlet, GameplayScreen gameplay, boolean playMusic) {
        this.midlet = midlet;
        this.gameplay = gameplay;
        this.playMusic = playMusic;
        setFullScreenMode(true);

        if (playMusic) {
            menuMusic = new MusicPlayer();
            // Music starts only if loading succeeds. When loading fails, menuMusic stays non-null
            // but holds no player.
            if (menuMusic.load("/breakfast.amr")) {
                menuMusic.setLoop(true);
                menuMusic.play();
            }
        }

        // Started last, after every field is set, so the first paint sees a complete object.
        t = new Thread(this);
        t.start();
    }

    @Override
    public void run() {
        while (running) {
            long now = System.currentTimeMillis();
            // The loop wakes every 20 ms, so repaints come about 50 to 70 ms apart.
            if (now - lastTick >= 50) {
                lastTick = now;
                repaint();
            }
            try { Thread.sleep(20); } catch (Exception e) {}
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();

        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);

        // Title
        Font title = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(title);
        g.setColor(0x4FC3F7);
        String t = "PAUSED";
        g.drawString(t, (w - title.stringWidth(t)) / 2, h / 6, Graphics.TOP | Graphics.LEFT);

        // Menu items
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // Rows are at least 48 px tall. With h=320, h/8=40 gives 48; with h=480 it gives 60. y0
        // centres the rows: (320-96)/2 = 112.
        int rowH = Math.max(48, h / 8);
        int y0 = (h - rowH * OPTIONS.length) / 2;
        for (int i = 0; i < OPTIONS.length; i++) {
            if (i == selected) {
                g.setColor(0x1976D2);
                // The highlight is w/12 in from each side and starts 6 px above the row top. The
                // label is drawn 10 px below the row top.
                g.fillRect(w / 12, y0 - 6, w - w / 6, rowH);
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0x9E9E9E);
            }
            g.drawString(OPTIONS[i], w / 6, y0 + 10, Graphics.TOP | Graphics.LEFT);
            y0 += rowH;
        }

        Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(small);
        g.setColor(0x666666);
        String help = "2-up 8-down 5-ok";
        g.drawString(help, (w - small.stringWidth(help)) / 2, h - h / 12,
                Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        int act = getGameAction(keyCode);
        if (act == UP || keyCode == KEY_NUM2) {
            // Adding the length before the modulo keeps the result non-negative. From 0 this gives
            // (0-1+2)%2 = 1, so the selection wraps to Exit.
            selected = (selected - 1 + OPTIONS.length) % OPTIONS.length;
            repaint();
        } else if (act == DOWN || keyCode == KEY_NUM8) {
            selected = (selected + 1) % OPTIONS.length;
            repaint();
        } else if (act == FIRE || keyCode == KEY_NUM5) {
            doSelect();
        }
    }

    private void doSelect() {
        // selected is only ever 0 or 1 because key handling takes it modulo OPTIONS.length.
        switch (selected) {
            case 0: // Resume
                // Stops the repaint thread before control leaves this screen.
                running = false;
                if (playMusic && menuMusic != null) menuMusic.stop();
                if (gameplay != null) gameplay.resumeGame();
                break;
            case 1: // Exit
                running = false;
                if (playMusic && menuMusic != null) menuMusic.stop();
                if (gameplay != null) gameplay.stopAll();
                // The new song-select screen starts its own menu music.
                midlet.setScreen(new SongSelectScreen(midlet));
                break;
        }
    }
}
