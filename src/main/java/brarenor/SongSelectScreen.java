/*
 * Lists the songs in SONGS and lets the player pick one. A looping menu track plays, and a thread
 * repaints about every 50 ms. Up/2 and down/8 move the highlight with wraparound. Fire/5 stops the
 * thread and music, then opens the difficulty screen with the selected row index. Music pauses
 * when the canvas is hidden and resumes when it is shown again.
 */
package brarenor;

import brarenor.audio.MusicPlayer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SongSelectScreen extends Canvas implements Runnable {

    private BrarenorMIDlet midlet;
    private Thread t;
    private volatile boolean running = true;

    // Song list: display name, song id
    public static final String[][] SONGS = {
        { "Tutorial", "tutorial" },
        { "Bopeebo",  "bopeebo" },
        { "Fresh",    "fresh" },
        { "Dad Battle", "dadbattle" },
        { "Spookeez", "spookeez" },
        { "South",    "south" },
        { "Monster",  "monster" },
    };

    private int selected = 0;
    private long lastTick;
    private MusicPlayer menuMusic;

    public SongSelectScreen(BrarenorMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        menuMusic = new MusicPlayer();
        // The track plays only if loading succeeds. Otherwise the pause and resume calls find no
        // player.
        if (menuMusic.load("/freakymenu.amr")) {
            menuMusic.setLoop(true);
            menuMusic.play();
        }
        t = new Thread(this);
        t.start();
    }

    @Override
    public void run() {
        while (running) {
            long now = System.currentTimeMillis();
            // The loop polls every 20 ms, so repaints come about 50 to 70 ms apart. lastTick
            // starts at 0, so the first pass paints at once.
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

        Font title = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(title);
        g.setColor(0x4FC3F7);
        String t = "Song Select";
        g.drawString(t, (w - title.stringWidth(t)) / 2, 10, Graphics.TOP | Graphics.LEFT);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // With 26 px rows, seven songs take 182 px starting 100 px above centre. At h=320 the rows
        // run from y=60 to y=242.
        int y = h / 2 - 100;
        int rowH = 26;
        for (int i = 0; i < SONGS.length; i++) {
            if (i == selected) {
                g.setColor(0x1976D2);
                // The highlight leaves 8 px on each side and starts 4 px above the text top.
                g.fillRect(8, y - 4, w - 16, rowH);
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0x9E9E9E);
            }
            g.drawString(SONGS[i][0], 20, y, Graphics.TOP | Graphics.LEFT);
            y += rowH;
        }

        Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(small);
        g.setColor(0x666666);
        String help = "UP/DOWN  5";
        g.drawString(help, (w - small.stringWidth(help)) / 2, h - 20, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);

        if (action == UP || keyCode == KEY_NUM2) {
            // Adding the length keeps the index non-negative, so Up from row 0 wraps to row 6.
            selected = (selected - 1 + SONGS.length) % SONGS.length;
            repaint();
        } else if (action == DOWN || keyCode == KEY_NUM8) {
            selected = (selected + 1) % SONGS.length;
            repaint();
        } else if (action == FIRE || keyCode == KEY_NUM5) {
            // The repaint loop and the music both stop before the next screen takes over.
            running = false;
            if (menuMusic != null) menuMusic.stop();
            // Now go to difficulty select
            midlet.setScreen(new DifficultyScreen(midlet, selected));
        }
    }

    /**
     * These follow the canvas's visibility, so the music is silent while another displayable
     * covers this one.
     */
    protected void hideNotify() { if (menuMusic != null) menuMusic.pause(); }
    protected void showNotify() { if (menuMusic != null) menuMusic.resume(); }
}
