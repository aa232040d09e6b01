/*
 * Runs one song of a rhythm game on a MIDP canvas: the constructor lays out four lanes, loads
 * characters, stage and audio, then starts a ticker thread that calls update and repaint about 30
 * times a second. update plays a timed 3-2-1-GO countdown, then starts music and conductor and
 * uses the song position to miss late player notes, auto-play opponent notes, animate characters
 * and end in a game-over or results screen. Key presses reach onPlayerHit, which grades the
 * nearest note; both methods are synchronized because they share note flags, score and combo
 * across threads.
 */
package brarenor;

import brarenor.audio.MusicPlayer;
import brarenor.audio.SoundPool;
import brarenor.gfx.Atlas;
import brarenor.gfx.NoteSprite;
import brarenor.gfx.Stage;
import brarenor.gfx.SustainNote;
import brarenor.ui.ComboPopup;
import brarenor.ui.HealthBar;
import brarenor.ui.ScoreCounter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Runs its own frame loop as a Runnable; the thread is started at the end of the constructor and
 * stops when running turns false.
 */
public class GameplayScreen extends Canvas implements Runnable {

    private BrarenorMIDlet midlet;
    private SongData song;
    private Conductor conductor;
    private MusicPlayer music;
    private SoundPool sounds;
    private Thread ticker;
    /**
     * These flags are volatile because the ticker thread reads them while key and show/hide
     * callbacks set them on the UI thread.
     */
    private volatile boolean running = true;
    /**
     * While true, update returns at once, so notes, characters and the end checks all freeze.
     */
    private volatile boolean paused = false;
    private volatile boolean ended = false;
    private volatile boolean wasHidden = false; // true when hideNotify was triggered

    /**
     * Captured once in the constructor to lay out lanes and characters; paint reads the canvas
     * size again on each frame.
     */
    private int width, height;

    private brarenor.gfx.Character bfChar, dadChar, gfChar;
    private brarenor.gfx.Character enemyChar;
    private Stage stage;

    // Note arrays: [arrow]
    private NoteSprite[] playerNotes = new NoteSprite[4];
    private NoteSprite[] enemyNotes = new NoteSprite[4];

    /**
     * Left x of each lane, index 0..3 as LEFT, DOWN, UP, RIGHT; filled by computeLanes.
     */
    private int[] laneX = new int[4];
    private int laneYPlayer, laneYEnemy;
    /**
     * The default is replaced in computeLanes by a width-based size clamped to 24..48.
     */
    private int noteSize = 32;

    private int combo = 0, score = 0, misses = 0;
    private int maxCombo = 0; // highest combo of the run, for the results screen

    /**
     * Time of the last press per lane, 0 meaning no pulse; paint shows the pressed receptor while
     * it is non-zero.
     */
    private long[] playerHitTime = new long[4];
    private long[] enemyHitTime = new long[4];
    /**
     * Set on key press and cleared on key release; update reads it to drop a sustain released
     * early.
     */
    private boolean[] playerHeld = new boolean[4]; // track held state for sustains

    /**
     * A non-zero value is the clock time when BF's current sing or miss animation should give way
     * to bfNextIdle.
     */
    private long bfSingUntil = 0;
    private long dadSingUntil = 0;
    private long gfSingUntil = 0; // tutorial GF sing anims
    private String bfNextIdle = "idle";   // idle to return to after BF anim
    private String dadNextIdle = "idle";  // idle to return to after enemy anim
    /**
     * Clock time of GF's last head bop; starting at 0 makes the first updateGfDance call bop at
     * once.
     */
    private long gfLastBop = 0;
    private boolean gfDanceLeft = true;

    private HealthBar healthBar;
    private ScoreCounter scoreCounter;
    private ComboPopup comboPopup;

    /**
     * Windows are compared with the absolute difference between note time and song position, so
     * each applies equally early and late.
     */
    private static final long HIT_PERFECT_MS = 80;
    private static final long HIT_GOOD_MS = 130;
    private static final long HIT_BAD_MS = 180;
    /**
     * How long a note takes to cross from one receptor row to the other.
     */
    private static final long FALL_MS = 1400;
    private static final long SING_DURATION = 250;

    // Countdown animation (~3.6s)
    private static final long COUNTDOWN_START_DELAY = 800;
    private static final long COUNTDOWN_STEP_MS = 700;    // ms per countdown frame
    private static final int COUNTDOWN_STEPS = 4;     // 3,2,1,GO
    /**
     * Set in the constructor; update and drawCountdown both derive the current step from the time
     * since this moment.
     */
    private long countdownStart = 0;
    private boolean countdownDone = false;
    /**
     * Remembers which countdown sound already played, so each step's sound fires once even though
     * update runs many times per step.
     */
    private int lastCountdownStep = -1;
    /**
     * Clock time the music started; the game-over check waits 2000 ms after it.
     */
    private long musicStartTime = 0;

    /**
     * Indexed by songIndex; prepareAudio only loads a track when the index is inside this array.
     */
    private static final String[] SONG_AUDIO = {
        "/tutorial.amr", "/bopeebo.amr", "/fresh.amr",
        "/dadbattle.amr", "/spookeez.amr", "/south.amr", "/monster.amr"
    };

    private int songIndex;
    private int difficulty = 1; // 0=easy,1=normal,2=hard
    /**
     * Multiplies the base points of each graded hit; taken from DifficultyScreen.SCORE_MULT for
     * the clamped difficulty.
     */
    private int scoreMultiplier = 2;
    /**
     * Starts at 0, so the first loop pass always counts as a full frame.
     */
    private long lastTick;
    private boolean showBF = true;
    private boolean showGF = true;
    private boolean showDad = true;
    private boolean isTutorial = false;

    /**
     * Starts the song at difficulty 1.
     */
    public GameplayScreen(BrarenorMIDlet midlet, SongData song, int songIndex) {
        this(midlet, song, songIndex, 1);
    }

    /**
     * Setup order matters: the size must be known before computeLanes, lanes before loadAtlases
     * because character and receptor positions use them, and the ticker thread starts last so run
     * never sees unset fields.
     */
    public GameplayScreen(BrarenorMIDlet midlet, SongData song, int songIndex, int difficulty) {
        this.midlet = midlet;
        this.song = song;
        this.songIndex = songIndex;
        // A retry hands in the notes of the failed run, so every note starts unjudged.
        for (int i = 0; i < song.allNotes.size(); i++) {
            Note n = (Note) song.allNotes.elementAt(i);
            n.hit = n.missed = false;
        }
        // Clamped to 0..2 before it indexes SCORE_MULT.
        if (difficulty < 0) {
            difficulty = 0;
        }
        if (difficulty > 2) {
            difficulty = 2;
        }
        this.difficulty = difficulty;
        scoreMultiplier = DifficultyScreen.SCORE_MULT[difficulty];
        music = new MusicPlayer();
        sounds = new SoundPool(4);
        conductor = new Conductor(song.bpm);
        conductor.attachMusic(music);

        width = getWidth();
        height = getHeight();

        // Song 0 is the tutorial, where the Dad character is hidden and GF takes the opponent's
        // notes.
        isTutorial = (songIndex == 0);
        if (isTutorial) {
            showDad = false;
            showGF = true;
            showBF = true;
        }

        computeLanes();
        loadAtlases();
        loadStage();

        healthBar = new HealthBar(6, height - 24, width - 12, 12);
        // Score counter near the top-left corner
        int counterY = Math.max(40, height / 12);
        scoreCounter = new ScoreCounter(6, counterY);
        comboPopup = new ComboPopup(width / 2, height / 3);

        prepareAudio();

        // Start countdown (will begin conductor once countdown finishes)
        countdownStart = System.currentTimeMillis();
        countdownDone = false;
        setFullScreenMode(true);

        ticker = new Thread(this);
        ticker.start();
    }

    /**
     * Sizes receptors to 8% of the width and centres the four lanes. Example: width 240 gives 19,
     * raised to 24; gap is max(4, 4) = 4, total width 24*4 + 4*3 = 108, left edge (240-108)/2 =
     * 66, so lanes sit at 66, 94, 122 and 150.
     */
    private void computeLanes() {
        // Opponent and player notes in two rows with spacing
        // from the top/bottom edges.
        noteSize = (width * 8) / 100;
        if (noteSize < 24) {
            noteSize = 24;
        }
        if (noteSize > 48) {
            noteSize = 48;
        }

        int gap = Math.max(4, noteSize / 5);
        int totalW = noteSize * 4 + gap * 3;
        int lx = (width - totalW) / 2;
        for (int i = 0; i < 4; i++) {
            laneX[i] = lx + i * (noteSize + gap);
        }

        // Y positions: player notes near the bottom hitline,
        // opponent notes near the top.
        laneYEnemy = 4;
        // Leaves 34 px under the player row for the health bar at height-24; on a 320 px screen
        // with size 24 the row is at 262.
        laneYPlayer = height - noteSize - 34;
    }

    /**
     * Loads the shared arrow atlas and the three main characters, places them relative to the
     * player lane row, and for songs 4-6 adds a replacement opponent; then builds the eight fixed
     * receptor sprites.
     */
    private void loadAtlases() {
        // Shared note atlas (arrows)
        Atlas noteAtlas = Atlas.load("/NOTE_assets");
        // The previous note atlas stays in use if this one fails to load.
        if (noteAtlas != null) {
            NoteSprite.setAtlas(noteAtlas);
        }

        Atlas bfAtlas = Atlas.load("/BOYFRIEND");
        Atlas dadAtlas = Atlas.load("/DADDY_DEAREST");
        Atlas gfAtlas = Atlas.load("/GF_assets");

        bfChar = new brarenor.gfx.Character("bf", bfAtlas);
        dadChar = new brarenor.gfx.Character("dad", dadAtlas);
        gfChar = new brarenor.gfx.Character("gf", gfAtlas);

        int charBaseY = laneYPlayer - 20; // above the note lanes
        dadChar.x = 5;
        dadChar.y = charBaseY;
        gfChar.x = width / 2 - 55;
        gfChar.y = charBaseY - 30;
        bfChar.x = width - 115;
        bfChar.y = charBaseY;

        bfChar.playAnim("idle");
        if (showDad) {
            dadChar.playAnim("idle");
        }
        if (showGF) {
            gfChar.playAnim("danceLeft");
        }

        // Songs 4 and 5 use the spooky kids and song 6 the monster; either one takes the opponent
        // role, so Dad is hidden and update routes opponent notes to enemyChar.
        if (songIndex == 4 || songIndex == 5) {
            Atlas skAtlas = Atlas.load("/spooky_kids_assets");
            enemyChar = new brarenor.gfx.Character("skid", skAtlas);
            enemyChar.x = 5;
            enemyChar.y = charBaseY;
            enemyChar.playAnim("idle");
            showDad = false;
        } else if (songIndex == 6) {
            Atlas monsterAtlas = Atlas.load("/Monster_Assets");
            enemyChar = new brarenor.gfx.Character("monster", monsterAtlas);
            enemyChar.x = 5;
            enemyChar.y = charBaseY;
            enemyChar.playAnim("idle");
            showDad = false; // Monster replaces Dad
        }

        for (int i = 0; i < 4; i++) {
            playerNotes[i] = new NoteSprite(i);
            playerNotes[i].x = laneX[i];
            playerNotes[i].y = laneYPlayer;
            enemyNotes[i] = new NoteSprite(i);
            enemyNotes[i].x = laneX[i];
            enemyNotes[i].y = laneYEnemy;
        }
    }

    /**
     * Songs 4 and up use the night background; lower indexes use the daytime stage.
     */
    private void loadStage() {
        String bgFile;
        boolean daytime;
        if (songIndex >= 4) {
            bgFile = "/halloween_bg.jpg"; // Spookeez, South, Monster
            daytime = false;
        } else {
            bgFile = "/stageback.jpg"; // Tutorial, Bopeebo, Fresh, Dad Battle
            daytime = true;
        }
        stage = new Stage(bgFile, daytime);
    }

    /**
     * Sound slots 0..3 hold the countdown clips in the order the countdown steps play them, so
     * update can pass the step number straight to sounds.play.
     */
    private void prepareAudio() {
        if (songIndex >= 0 && songIndex < SONG_AUDIO.length) {
            music.load(SONG_AUDIO[songIndex]);
        }
        sounds.setPath(0, "/intro3.amr");
        sounds.setPath(1, "/intro2.amr");
        sounds.setPath(2, "/intro1.amr");
        sounds.setPath(3, "/introgo.amr");
        sounds.preload();
    }

    /**
     * Skips the pass if under 16 ms have gone since the last one, polling every 4 ms; after a
     * frame it sleeps whatever is left of 33 ms, giving about 30 frames a second.
     */
    public void run() {
        while (running) {
            long now = System.currentTimeMillis();
            long elapsed = now - lastTick;
            if (elapsed < 16) {
                try {
                    Thread.sleep(4);
                } catch (Exception e) {
                }
                continue;
            }
            lastTick = now;

            // running can turn false from another thread or from update itself, so it is checked
            // again before each stage of the frame.
            if (!running) {
                break;
            }
            update(elapsed, now);
            if (!running) {
                break;
            }
            repaint();

            long frameTime = System.currentTimeMillis() - now;
            long sleep = 33 - frameTime; // ~30 fps
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Synchronized with onPlayerHit, which runs on the key-event thread and changes the same
     * notes, score and combo.
     */
    private synchronized void update(long delta, long now) {
        if (paused || ended) {
            return;
        }

        // Countdown phase: don't advance conductor or notes until GO
        if (!countdownDone) {
            // The countdown lasts 800 + 700*4 = 3600 ms; at 2300 ms elapsed the step is
            // (2300-800)/700 = 2, playing sound slot 2 and showing "1".
            long countElapsed = now - countdownStart;
            if (countElapsed >= COUNTDOWN_START_DELAY + COUNTDOWN_STEP_MS * COUNTDOWN_STEPS) {
                // Countdown done — start gameplay
                countdownDone = true;
                // Music and conductor start together, so note times measured by the conductor line
                // up with the audio from the first beat.
                music.play();
                conductor.start();
                musicStartTime = now;
            } else {
                // Play countdown sound steps
                if (countElapsed >= COUNTDOWN_START_DELAY) {
                    int step = (int) ((countElapsed - COUNTDOWN_START_DELAY) / COUNTDOWN_STEP_MS);
                    if (step < COUNTDOWN_STEPS && step != lastCountdownStep) {
                        lastCountdownStep = step;
                        sounds.play(step);
                    }
                }
                // Update characters/GF idle during countdown
                bfChar.update(now);
                if (showDad) {
                    dadChar.update(now);
                }
                if (showGF) {
                    gfChar.update(now);
                }
                if (enemyChar != null) {
                    enemyChar.update(now);
                }
                updateGfDance(now);
                return; // skip note logic
            }
        }

        long songMs = conductor.songPosition();

        // GF danceBeat: one-shot on the beat when not singing
        updateGfDance(now);

        // A zero value means no timed animation is pending, so this fires once per sing.
        if (bfSingUntil > 0 && now > bfSingUntil) {
            bfSingUntil = 0;
            bfChar.playAnim(bfNextIdle);
        }
        if (dadSingUntil > 0 && now > dadSingUntil) {
            dadSingUntil = 0;
            // Return the opponent to idle
            if (enemyChar != null) {
                enemyChar.playAnim("idle");
            } else if (showDad) {
                dadChar.playAnim(dadNextIdle);
            }
        }

        bfChar.update(now);
        if (showDad) {
            dadChar.update(now);
        }
        if (showGF) {
            gfChar.update(now);
        }
        if (enemyChar != null) {
            enemyChar.update(now);
        }

        // Mark enemy notes hit & handle player misses
        int nSize = song.allNotes.size();
        // The loop stops at the first note more than 3000 ms ahead, which assumes allNotes is
        // ordered by time.
        for (int i = 0; i < nSize; i++) {
            Note note = (Note) song.allNotes.elementAt(i);
            if (note.timeMs - songMs > 3000) {
                break;
            }
            if (note.isPlayer) {
                // Sustain head was pressed — drop it if player released
                if (note.hit && note.hasSustain() && !playerHeld[note.arrow]
                        && songMs < note.sustainEndMs && !note.missed) {
                    note.missed = true; // treat released hold as miss for scoring
                    misses++; combo = 0; healthBar.add(-2);
                    comboPopup.show("MISS", 0xFFFF4444); updateCounter();
                }
                // Regular note already hit or missed — skip
                if (note.hit || note.missed) {
                    continue;
                }
                // Check if past hit window (head missed)
                if (songMs > note.timeMs + HIT_BAD_MS) {
                    note.missed = true;
                    misses++;
                    combo = 0;
                    healthBar.add(-3);
                    comboPopup.show("MISS", 0xFFFF4444);
                    updateCounter();
                    bfChar.playAnim("sing" + dirName(note.arrow) + "miss");
                    bfSingUntil = now + SING_DURATION;
                    bfNextIdle = "idle";
                }
            }
            // Opponent notes are never judged; each counts as hit the moment the song reaches it
            // and only triggers the pulse and a sing animation.
            if (!note.isPlayer && !note.hit && songMs >= note.timeMs) {
                note.hit = true;
                enemyHitTime[note.arrow] = now;
                if (isTutorial) {
                    // Tutorial: GF sings the opponent's notes
                    gfChar.playAnim("sing" + dirName(note.arrow));
                    gfSingUntil = now + SING_DURATION;
                } else if (enemyChar != null) {
                    enemyChar.playAnim("sing" + dirName(note.arrow));
                    dadSingUntil = now + SING_DURATION;
                    dadNextIdle = "idle";
                } else if (showDad) {
                    dadChar.playAnim("sing" + dirName(note.arrow));
                    dadSingUntil = now + SING_DURATION;
                    dadNextIdle = "idle";
                }
            }
        }

        // Fade out note press pulses
        for (int i = 0; i < 4; i++) {
            // A player pulse stays lit while its key is still down and fades 120 ms after release;
            // opponent pulses always fade 120 ms after the note.
            if (playerHitTime[i] > 0 && now - playerHitTime[i] > 120) {
                if (!playerHeld[i]) {
                    playerHitTime[i] = 0;
                }
            }
            if (enemyHitTime[i] > 0 && now - enemyHitTime[i] > 120) {
                enemyHitTime[i] = 0;
            }
        }

        // Game over check (only after music has been playing for a bit)
        long survivalTime = now - musicStartTime;
        if (healthBar.health <= 0 && survivalTime > 2000) {
            ended = true;
            running = false;
            if (music != null) {
                music.stop();
            }
            // running and ended are set first so the ticker loop exits instead of updating a
            // replaced screen.
            midlet.setScreen(new GameOverScreen(midlet, song, songIndex, difficulty));
            return;
        }

        // The results screen waits 3000 ms past the last note time so the final notes can finish.
        if (songMs > song.endTimeMs + 3000) {
            ended = true;
            running = false;
            music.stop();
            midlet.setScreen(new ResultsScreen(midlet, score, maxCombo, misses, songIndex));
        }
    }

    /**
     * Every change to score, combo or misses goes through here, which keeps maxCombo current and
     * mirrors the values into the on-screen counter.
     */
    private void updateCounter() {
        if (combo > maxCombo) maxCombo = combo;
        scoreCounter.score = score;
        scoreCounter.combo = combo;
        scoreCounter.misses = misses;
    }

    /**
     * Alternates GF between danceLeft and danceRight once per beat of the conductor's crochet,
     * falling back to 600 ms if it is not positive, and holds off while a tutorial sing animation
     * is running.
     */
    private void updateGfDance(long now) {
        if (!showGF) {
            return;
        }
        // Clear GF's sing state once it has expired
        if (gfSingUntil > 0 && now > gfSingUntil) {
            gfSingUntil = 0;
        }
        if (gfSingUntil > 0) {
            return; // currently singing, leave that anim playing
        }
        long beatMs = conductor.crochet;
        if (beatMs <= 0) {
            beatMs = 600;
        }
        if (now - gfLastBop > beatMs) {
            gfLastBop = now;
            gfDanceLeft = !gfDanceLeft;
            gfChar.playAnim(gfDanceLeft ? "danceLeft" : "danceRight");
        }
    }

    /**
     * Builds animation names such as "singUP" or "singLEFTmiss"; any index outside 0..3 falls back
     * to LEFT.
     */
    private String dirName(int arrow) {
        switch (arrow) {
            case 0:
                return "LEFT";
            case 1:
                return "DOWN";
            case 2:
                return "UP";
            case 3:
                return "RIGHT";
            default:
                return "LEFT";
        }
    }

    /**
     * Draws back to front: stage, GF, opponents, BF, receptor rows, falling notes, HUD and finally
     * the countdown, so later items cover earlier ones.
     */
    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        stage.draw(g, w, h);
        if (showGF) {
            gfChar.draw(g);
        }
        if (showDad) {
            dadChar.draw(g);
        }
        if (enemyChar != null) {
            enemyChar.draw(g); // Monster or spooky kids — always opponent side
        }
        if (showBF) {
            bfChar.draw(g);
        }

        // Static receptor notes (at top = enemy, at bottom = player)
        for (int i = 0; i < 4; i++) {
            enemyNotes[i].state = (enemyHitTime[i] > 0) ? 1 : 0;
            enemyNotes[i].draw(g);
        }
        for (int i = 0; i < 4; i++) {
            playerNotes[i].state = (playerHitTime[i] > 0) ? 1 : 0;
            playerNotes[i].draw(g);
        }

        // Falling notes with scrolling sustain tails
        drawFallingNotes(g);

        healthBar.draw(g);
        scoreCounter.draw(g);
        // The popup is advanced here, so its animation moves once per repaint.
        comboPopup.update();
        comboPopup.draw(g);

        // Countdown numbers (3, 2, 1, GO!) before song starts
        if (!countdownDone) {
            drawCountdown(g);
        }
    }

    /**
     * Computes the step from the clock the same way update does, so the number on screen matches
     * the sound that played.
     */
    private void drawCountdown(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        long elapsed = System.currentTimeMillis() - countdownStart;
        if (elapsed < COUNTDOWN_START_DELAY) {
            return; // initial delay — show nothing
        }

        int step = (int) ((elapsed - COUNTDOWN_START_DELAY) / COUNTDOWN_STEP_MS);
        if (step >= COUNTDOWN_STEPS) {
            return;
        }

        String text;
        int col;
        switch (step) {
            case 0:
                text = "3";
                col = 0xFFFF4444;
                break;
            case 1:
                text = "2";
                col = 0xFFFFAA00;
                break;
            case 2:
                text = "1";
                col = 0xFF44FF44;
                break;
            default:
                text = "GO!";
                col = 0xFF44CCFF;
                break;
        }

        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(f);
        int tw = f.stringWidth(text);
        int th = f.getHeight();
        int cx = (w - tw) / 2;
        int cy = (h - th) / 2 - 40;
        // Shadow
        g.setColor(0x000000);
        // The black copy drawn 3 px down and right before the coloured text acts as a shadow.
        g.drawString(text, cx + 3, cy + 3, Graphics.TOP | Graphics.LEFT);
        g.setColor(col);
        g.drawString(text, cx, cy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Maps time-to-hit to a y position between the two receptor rows. Player notes use t = 1 -
     * timeToHit/1400 and fall: 1400 ms ahead sits at the top row, 0 ms at the player row. Opponent
     * notes use t = timeToHit/1400 and rise to the top row. With the top row at 34 and player row
     * at 256, a player note 700 ms ahead draws at 34 + 0.5*222 = 145.
     */
    private void drawFallingNotes(Graphics g) {
        long songMs = conductor.songPosition();
        int recY = laneYEnemy + noteSize + 6;
        int playerRecY = laneYPlayer - 6;
        int travel = playerRecY - recY;
        int minY = recY - noteSize;
        int maxY = playerRecY + noteSize;

        int nSize = song.allNotes.size();
        for (int i = 0; i < nSize; i++) {
            Note note = (Note) song.allNotes.elementAt(i);
            long timeToHit = note.timeMs - songMs;
            if (timeToHit > FALL_MS) {
                // Notes more than 1400 ms ahead are off the track; with time-ordered notes every
                // later one is too.
                break;
            }
            // Notes more than 560 ms (0.4 * 1400) past their time are skipped.
            if (timeToHit < -FALL_MS * 0.4f) {
                continue;
            }
            if (note.missed) {
                continue;
            }
            // Hit notes with a tail keep drawing so the tail can scroll through the receptor.
            if (note.hit && !note.hasSustain()) {
                continue;
            }

            float t;
            if (note.isPlayer) {
                t = 1.0f - (float) timeToHit / FALL_MS;
            } else {
                t = (float) timeToHit / FALL_MS;
            }

            if (t < -0.3f || t > 1.3f) {
                continue;
            }

            int nx = laneX[note.arrow];
            int headNy = recY + (int) (t * travel);

            // --- Draw sustain tail from head to tail ---
            if (note.hasSustain()) {
                // The tail end uses the same mapping as the head and is clamped to the track, so
                // for a player note a distant end stays at the top row.
                long tailTimeToHit = note.sustainEndMs - songMs;
                float tailT;
                if (note.isPlayer) {
                    tailT = 1.0f - (float) tailTimeToHit / FALL_MS;
                } else {
                    tailT = (float) tailTimeToHit / FALL_MS;
                }
                if (tailT < 0) {
                    tailT = 0;
                }
                if (tailT > 1.0f) {
                    tailT = 1.0f;
                }
                int tailNy = recY + (int) (tailT * travel);

                // Top of sustain = min(head, tail) in screen Y
                int susTop = Math.min(headNy, tailNy);
                int susLen = Math.abs(tailNy - headNy);

                // Clip sustain to receptor bounds
                if (susTop < minY) {
                    susLen -= (minY - susTop);
                    susTop = minY;
                }
                if (susTop + susLen > maxY) {
                    susLen = maxY - susTop;
                }
                // Only tails from 1 to 80 px long after clipping are drawn.
                if (susLen > 0 && susLen <= 80) {
                    SustainNote susVis = new SustainNote(note.arrow, note.isPlayer);
                    susVis.x = nx;
                    susVis.y = susTop;
                    susVis.length = susLen;
                    susVis.draw(g);
                }
            }

            // --- Draw head ---
            if (headNy < minY || headNy > maxY) {
                continue;
            }

            // A fresh sprite is built for each visible note on each frame.
            NoteSprite vis = new NoteSprite(note.arrow);
            vis.x = nx;
            vis.y = headNy;
            vis.draw(g);
        }
    }

    /**
     * Arrow keys mark the lane held and try a hit; fire or 5 opens the pause screen, but only once
     * the countdown is over.
     */
    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        int arrow = -1;

        // Handle Arrow Keys
        switch (action) {
            case LEFT:
                arrow = 0;
                break;
            case DOWN:
                arrow = 1;
                break;
            case UP:
                arrow = 2;
                break;
            case RIGHT:
                arrow = 3;
                break;
        }

        if (arrow >= 0) {
            playerHeld[arrow] = true;
            onPlayerHit(arrow);
        } else if (action == FIRE || keyCode == KEY_NUM5) {
            if (!paused && !ended && countdownDone) {
                paused = true;
                conductor.pause();
                if (music != null) {
                    music.pause();
                }
                midlet.setScreen(new PauseScreen(midlet, this, true));
            }
        }
    }

    /**
     * Clears only the held flag; grading happens on press, and update drops any sustain whose key
     * is let go early.
     */
    protected void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        int arrow = -1;
        
        switch (action) {
            case LEFT:
                arrow = 0;
                break;
            case DOWN:
                arrow = 1;
                break;
            case UP:
                arrow = 2;
                break;
            case RIGHT:
                arrow = 3;
                break;
        }
        
        if (arrow >= 0) {
            playerHeld[arrow] = false;
        }
    }

    /**
     * Takes the closest unjudged player note in this lane within 180 ms, stopping once notes are
     * more than 180 ms ahead. Grades: up to 80 ms is PERFECT (100 points times the multiplier, +3
     * health), up to 130 GOOD (50, +2), up to 180 BAD (10, -1, combo reset). A press 100 ms off
     * gives GOOD.
     */
    private synchronized void onPlayerHit(int arrow) {
        long songMs = conductor.songPosition();
        long now = System.currentTimeMillis();

        // The receptor pulses even when no note is in range.
        playerHitTime[arrow] = now;

        Note bestNote = null;
        long bestDiff = Long.MAX_VALUE;

        int nSize = song.allNotes.size();
        for (int i = 0; i < nSize; i++) {
            Note note = (Note) song.allNotes.elementAt(i);
            if (!note.isPlayer || note.arrow != arrow || note.hit || note.missed) {
                continue;
            }
            long diff = Math.abs(note.timeMs - songMs);
            if (diff < bestDiff && diff <= HIT_BAD_MS) {
                bestDiff = diff;
                bestNote = note;
            }
            if (note.timeMs - songMs > HIT_BAD_MS) {
                break;
            }
        }

        if (bestNote != null) {
            bestNote.hit = true;
            bfChar.playAnim("sing" + dirName(arrow));
            bfSingUntil = now + SING_DURATION;
            bfNextIdle = "idle";

            if (bestDiff <= HIT_PERFECT_MS) {
                score += 100 * scoreMultiplier;
                combo++;
                healthBar.add(3);
                comboPopup.show("PERFECT!", 0xFF44FF44);
            } else if (bestDiff <= HIT_GOOD_MS) {
                score += 50 * scoreMultiplier;
                combo++;
                healthBar.add(2);
                comboPopup.show("GOOD", 0xFFDDDD44);
            } else if (bestDiff <= HIT_BAD_MS) {
                score += 10 * scoreMultiplier;
                combo = 0;
                healthBar.add(-1);
                comboPopup.show("BAD", 0xFFFFAA00);
            }
            updateCounter();
        }
    }

    /**
     * wasHidden is cleared before the canvas is shown again, so if that makes showNotify run it
     * does not open another pause screen.
     */
    public void resumeGame() {
        paused = false;
        wasHidden = false;
        conductor.resume();
        if (music != null) {
            music.resume();
        }
        midlet.setScreen(this);
    }

    public SongData getSong() {
        return song;
    }

    public int getSongIndex() {
        return songIndex;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setVolume(int volume) {
        if (music != null) {
            music.setVolume(volume);
        }
        if (sounds != null) {
            sounds.setVolume(volume);
        }
    }

    /**
     * Setting running false lets the ticker loop exit; each audio release is wrapped on its own so
     * a failure in one does not skip the other.
     */
    public void stopAll() {
        running = false;
        paused = false;
        ended = true;

        try {
            if (music != null) {
                music.stop();
            }
        } catch (Exception e) {
        }
        try {
            if (sounds != null) {
                sounds.release();
            }
        } catch (Exception e) {
        }
        ticker = null;
    }

    // MIDP lifecycle: pause when the app is hidden,
    // resume through the PauseScreen.
    protected void hideNotify() {
        paused = true;
        wasHidden = true;
        conductor.pause();
        if (music != null) {
            music.pause();
        }
        if (sounds != null) {
            sounds.release(); // frees native handles for sound effects
        }
    }

    /**
     * Only a return after hideNotify, and not after the song ended, routes to the pause screen;
     * paused stays true until resumeGame.
     */
    protected void showNotify() {
        if (wasHidden && !ended) {
            wasHidden = false;
            paused = true;
            if (music != null) {
                music.pause();
            }
            // Show pause screen on return
            midlet.setScreen(new PauseScreen(midlet, this));
        }
    }

    /**
     * Same as stopAll.
     */
    public void dispose() {
        stopAll();
    }
}
