/*
 * Checks atlas loading, character animation lookup, frame timing, note sprites and stage drawing.
 * It renders into off-screen images and compares one pixel with the top-left pixel of the expected
 * placeholder image. Because each placeholder has its own colour, a matching colour shows which
 * frame or image was drawn. Each test first starts the host so that images can be loaded and
 * drawn.
 */
package brarenor;

import brarenor.gfx.AnimatedSprite;
import brarenor.gfx.Atlas;
import brarenor.gfx.Character;
import brarenor.gfx.Frame;
import brarenor.gfx.NoteSprite;
import brarenor.gfx.Stage;
import brarenor.util.ImageCache;

import org.junit.Test;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Sprites are told apart by colour: every placeholder image has its own. */
public class SpriteTest {

    private static final String[] DIRS = { "LEFT", "DOWN", "UP", "RIGHT" };

    private static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    private static int colour(String file) {
        return pixel(ImageCache.load(file), 0, 0);
    }

    /** Draws the sprite with its bottom-left corner at the bottom-left of a 64x64 image. */
    private static int drawn(AnimatedSprite s) {
        Image img = Image.createImage(64, 64);
        s.x = 0;
        s.y = 64;
        s.draw(img.getGraphics());
        // Pixel (1, 63) is one pixel in from the bottom-left corner, so it falls inside any frame
        // placed with its bottom-left at (0, 64).
        return pixel(img, 1, 63);
    }

    @Test
    public void everyCharacterAtlasHasIdleDanceAndSingFramesAndBfHisMissesAndDeath() {
        Host.start();
        // Each pair is an atlas path and the character name whose directory, /name/, holds that
        // character's frame images.
        String[][] atlases = { { "/BOYFRIEND", "bf" }, { "/DADDY_DEAREST", "dad" }, { "/GF_assets", "gf" },
                { "/spooky_kids_assets", "skid" }, { "/Monster_Assets", "monster" } };
        for (int i = 0; i < atlases.length; i++) {
            String dir = "/" + atlases[i][1] + "/";
            Character c = new Character(atlases[i][1], Atlas.load(atlases[i][0]));
            // Idle has two frames; danceLeft and danceRight are also expected to show idle0.
            assertEquals(2, c.get("idle").size());
            assertEquals(colour(dir + "idle0.png"), drawn(c.get("idle")));
            assertEquals(colour(dir + "idle0.png"), drawn(c.get("danceLeft")));
            assertEquals(colour(dir + "idle0.png"), drawn(c.get("danceRight")));
            for (int d = 0; d < 4; d++) {
                String file = dir + "sing_" + DIRS[d].toLowerCase();
                assertEquals(colour(file + ".png"), drawn(c.get("sing" + DIRS[d])));
                // Miss poses are checked only for the first atlas, BOYFRIEND.
                if (i == 0) assertEquals(colour(file + "_miss.png"), drawn(c.get("sing" + DIRS[d] + "miss")));
            }
        }
        Character bf = new Character("bf", Atlas.load("/BOYFRIEND"));
        // The death loop is checked only on bf.
        assertEquals(colour("/bf/death_loop.png"), drawn(bf.get("deathLoop")));
    }

    @Test
    public void characterNamesNormalizeFallBackToIdleAndARepeatKeepsTheAnimation() {
        Host.start();
        // The forms atlas draws bf's images. Each lookup below must reach them through the
        // character's name handling, with danceRight falling back to idle.
        Character c = new Character("forms", Atlas.load("/forms"));
        assertEquals(colour("/bf/idle0.png"), drawn(c.get("danceRight")));
        assertEquals(colour("/bf/sing_left.png"), drawn(c.get("singLEFT")));
        assertEquals(colour("/bf/sing_left_miss.png"), drawn(c.get("singLEFTmiss")));
        assertEquals(colour("/bf/death_loop.png"), drawn(c.get("deathLoop")));
        // A name with no animation and no fallback gives null from get.
        assertNull(c.get("cheer"));

        c.playAnim("cheer");
        assertEquals("cheer", c.currentAnim());
        // playAnim still records an unknown name as the current one, but what gets drawn is idle.
        assertEquals(colour("/bf/idle0.png"), drawn(c.current));
        c.playAnim("singLEFT");
        AnimatedSprite sing = c.current;
        c.playAnim("singLEFT");
        // Replaying the current animation keeps the same sprite object, while a different name
        // switches to another one.
        assertSame(sing, c.current);
        c.playAnim("idle");
        assertNotSame(sing, c.current);

        // Both a missing atlas and the one at /object load as null.
        assertNull(Atlas.load("/missing"));
        assertNull(Atlas.load("/object"));
    }

    @Test
    public void animatedSpriteStepsOnItsDelaysAndDrawsASquareForAMissingImage() {
        Host.start();
        Vector frames = new Vector();
        frames.addElement(new Frame("a", "/bf/idle0.png", 40, 56));
        frames.addElement(new Frame("b", "/bf/idle1.png", 40, 56));
        AnimatedSprite s = new AnimatedSprite(frames);
        // Frame 0 lasts 100 ms and frame 1 lasts 300 ms.
        s.setDelays(new long[] { 100, 300 });
        s.play(1000);
        assertEquals(colour("/bf/idle1.png"), drawn(s));
        s.play(1299);
        assertEquals(colour("/bf/idle1.png"), drawn(s));
        // The expected frame changes only between 1299 and 1300, so this pins the exact
        // millisecond at which the delay runs out.
        s.play(1300);
        assertEquals(colour("/bf/idle0.png"), drawn(s));

        frames.setElementAt(new Frame("a", "/missing.png", 40, 56), 0);
        // With frame 0's image missing, the sprite draws a solid square in the colour checked here
        // instead of failing.
        assertEquals(0xFF00FF, drawn(s));
    }

    @Test
    public void noteSpritePicksArrowAndPressFramesOrDrawsItsColour() {
        Host.start();
        Atlas notes = Atlas.load("/NOTE_assets");
        Image img = Image.createImage(32, 32);
        // Note sprite for arrow 2, UP, checked at a pixel inside its frame.
        NoteSprite s = new NoteSprite(2);
        try {
            // The atlas is static and shared with the game, so it is restored in finally after
            // being cleared below.
            NoteSprite.setAtlas(notes);
            s.draw(img.getGraphics());
            assertEquals(colour("/notes/arrow_up.png"), pixel(img, 5, 5));
            s.state = NoteSprite.ST_PRESS;
            s.draw(img.getGraphics());
            assertEquals(colour("/notes/up_press.png"), pixel(img, 5, 5));
            NoteSprite.setAtlas(null);
            s.draw(img.getGraphics());
            // Without an atlas the sprite fills its own flat colour instead of drawing an image.
            assertEquals(0x22AA22, pixel(img, 5, 5));
        } finally {
            NoteSprite.setAtlas(notes);
        }
    }

    @Test
    public void stageDrawsBackAndFrontAndFallsBackToTheDayBack() {
        Host.start();
        Image img = Image.createImage(176, 220);
        // The top pixel shows the back image. The bottom pixel shows the front image, which only
        // the stage built with true adds; with false the back image shows there.
        new Stage("/stageback.jpg", true).draw(img.getGraphics(), 176, 220);
        assertEquals(colour("/stageback.jpg"), pixel(img, 5, 5));
        assertEquals(colour("/stagefront.jpg"), pixel(img, 5, 215));
        new Stage("/halloween_bg.jpg", false).draw(img.getGraphics(), 176, 220);
        assertEquals(colour("/halloween_bg.jpg"), pixel(img, 5, 215));
        new Stage("/missing.jpg", false).draw(img.getGraphics(), 176, 220);
        // A back image that cannot load falls back to stageback.jpg.
        assertEquals(colour("/stageback.jpg"), pixel(img, 5, 215));

        // The cache gives back the same Image object for repeated loads and null for a missing
        // file.
        assertSame(ImageCache.load("/logo.png"), ImageCache.load("/logo.png"));
        assertNull(ImageCache.load("/missing.png"));
    }
}
