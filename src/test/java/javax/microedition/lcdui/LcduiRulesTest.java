/*
 * Checks MIDP drawing and input rules on images held in memory. Pixels are read back from the
 * Android bitmap behind each mutable Image, with the alpha byte masked off, and compared with
 * colours drawn through the Graphics API. Image placement is checked pixel by pixel, while text
 * placement is checked through the bounding box of its non-white pixels, because glyph shapes
 * vary. Game-action mapping is tested on the Android input method directly. Paint-event handling
 * is tested on an event dispatcher that the test drives by hand with serviceRepaints and stops
 * with cancel.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.device.MutableImage;
import com.lannonia.droidbridge.device.android.AndroidEventDispatcher;
import com.lannonia.droidbridge.device.android.AndroidInputMethod;
import com.lannonia.droidbridge.device.interfaces.DisplayableUI;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the canvas jobs rest on: anchors, clipping, sprite frames,
 * game actions and the merging of paint events.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LcduiRulesTest {

    /**
     * This is the colour of a fresh mutable Image, as the untouched-pixel checks below expect; it
     * is compared as RGB only.
     */
    private static final int WHITE = 0xffffff;

    /**
     * This works only on images backed by MutableImage, which Image.createImage gives here. The
     * mask drops alpha so that results compare with plain 0xRRGGBB constants.
     */
    private static int px(Image img, int x, int y) {
        return ((MutableImage) img).getBitmap().getPixel(x, y) & 0xffffff;
    }

    /**
     * Returns a new w by h image painted wholly in one colour, so its extent on a target is easy
     * to find.
     */
    private static Image filled(int w, int h, int color) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        return img;
    }

    /** The rows or columns holding non-white pixels: {min x, max x, min y, max y}. */
    private static int[] inkBounds(Image img) {
        Bitmap b = ((MutableImage) img).getBitmap();
        // Min starts at MAX_VALUE and max at -1, so an image with no ink returns {MAX_VALUE, -1,
        // MAX_VALUE, -1}, and any check that expects min <= max fails.
        int[] r = { Integer.MAX_VALUE, -1, Integer.MAX_VALUE, -1 };
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if ((b.getPixel(x, y) & 0xffffff) != WHITE) {
                    r[0] = Math.min(r[0], x);
                    r[1] = Math.max(r[1], x);
                    r[2] = Math.min(r[2], y);
                    r[3] = Math.max(r[3], y);
                }
            }
        }
        return r;
    }

    @Test
    public void anchorsPlaceImagesAndText() {
        Image dst = Image.createImage(100, 100);
        Graphics g = dst.getGraphics();
        Image src = filled(10, 6, 0x0000ff);
        // A 10x6 image centred on (50,50) spans x 45..54 and y 47..52; the asserts test both inner
        // corners and the white columns just outside.
        g.drawImage(src, 50, 50, Graphics.HCENTER | Graphics.VCENTER);
        // Anchored right-bottom at (100,100), the image covers x 90..99 and y 94..99, so (89,94)
        // stays white.
        g.drawImage(src, 100, 100, Graphics.RIGHT | Graphics.BOTTOM);
        // Anchor 0 places the image from its top-left corner: x 0..9 and y 0..5, which leaves
        // (10,6) white.
        g.drawImage(src, 0, 0, 0);
        assertEquals(0x0000ff, px(dst, 45, 47));
        assertEquals(0x0000ff, px(dst, 54, 52));
        assertEquals(WHITE, px(dst, 44, 50));
        assertEquals(WHITE, px(dst, 55, 50));
        assertEquals(0x0000ff, px(dst, 90, 94));
        assertEquals(WHITE, px(dst, 89, 94));
        assertEquals(0x0000ff, px(dst, 9, 5));
        assertEquals(WHITE, px(dst, 10, 6));
        try {
            g.drawImage(src, 0, 0, Graphics.BASELINE | Graphics.LEFT);
            fail("BASELINE is no anchor for an image");
        } catch (IllegalArgumentException expected) {
        }

        Image top = Image.createImage(100, 60);
        // TOP puts the ink at or below row 30, and HCENTER puts the ink's horizontal middle within
        // 2 pixels of x 50.
        top.getGraphics().drawString("Hill", 50, 30, Graphics.TOP | Graphics.HCENTER);
        int[] t = inkBounds(top);
        assertTrue(t[2] >= 30);
        assertEquals(50, (t[0] + t[1]) / 2.0, 2);
        Image bottom = Image.createImage(100, 60);
        bottom.getGraphics().drawString("Hill", 0, 30, Graphics.BOTTOM | Graphics.LEFT);
        int[] b = inkBounds(bottom);
        // BOTTOM at y 30 keeps all ink above row 30; the top under 20 and the left edge under 3
        // show that the text sits just above and to the right of (0,30).
        assertTrue(b[3] < 30 && b[2] < 20 && b[0] < 3);
        try {
            g.drawString("x", 0, 0, Graphics.VCENTER | Graphics.LEFT);
            fail("VCENTER is no anchor for text");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void clipLimitsDrawingAndSpritesShowOneFrame() {
        Image dst = Image.createImage(100, 100);
        Graphics g = dst.getGraphics();
        // The clip covers x and y 10..29, so the full-image fill below may colour only that 20x20
        // square.
        g.setClip(10, 10, 20, 20);
        assertEquals(10, g.getClipX());
        assertEquals(20, g.getClipHeight());
        g.setColor(0xff0000);
        g.fillRect(0, 0, 100, 100);
        assertEquals(WHITE, px(dst, 9, 9));
        assertEquals(0xff0000, px(dst, 10, 10));
        assertEquals(0xff0000, px(dst, 29, 29));
        assertEquals(WHITE, px(dst, 30, 30));

        // nine 4x4 frames, frame i in colour i + 1
        Image sheet = Image.createImage(12, 12);
        Graphics sg = sheet.getGraphics();
        for (int i = 0; i < 9; i++) {
            sg.setColor(i + 1);
            // Frame i sits at column i % 3 and row i / 3 of the 3x3 grid. For example, frame 5
            // lies at (8,4) and has colour 6.
            sg.fillRect(i % 3 * 4, i / 3 * 4, 4, 4);
        }
        Sprite sprite = new Sprite(sheet, 4, 4);
        sprite.setFrame(5);
        sprite.setPosition(60, 60);
        g.setClip(0, 0, 100, 100);
        // Only frame 5's 4x4 cell is drawn, at x and y 60..63; the neighbouring cells of the sheet
        // must stay off the target. The later clip-width check shows that painting leaves the clip
        // at 100.
        sprite.paint(g);
        assertEquals(6, px(dst, 60, 60));
        assertEquals(6, px(dst, 63, 63));
        assertEquals(WHITE, px(dst, 64, 60));
        assertEquals(WHITE, px(dst, 59, 60));
        assertEquals(100, g.getClipWidth());
        try {
            // A 12x12 sheet cut into 4x4 frames has frames 0..8, so 9 is out of range.
            sprite.setFrame(9);
            fail("frame 9 of 9");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void gameActionsAndKeyCodesMapBothWays() {
        AndroidInputMethod im = new AndroidInputMethod(null);
        int[] actions = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE, Canvas.GAME_A };
        // Each game action must survive the trip to a key code and back unchanged.
        for (int action : actions) {
            assertEquals(action, im.getGameAction(im.getKeyCode(action)));
        }
        // Key code -1 maps to UP, and a plain number key maps to no game action, which is 0.
        assertEquals(Canvas.UP, im.getGameAction(-1));
        assertEquals(0, im.getGameAction(Canvas.KEY_NUM5));
        try {
            // 99 is none of the Canvas game-action constants, so getKeyCode rejects it.
            im.getKeyCode(99);
            fail("99 is no game action");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aPaintEventWithoutUiDoesNotBlockLaterRepaints() {
        AndroidEventDispatcher dispatcher = new AndroidEventDispatcher();
        final int[] painted = new int[1];
        DisplayableUI ui = new DisplayableUI() {
            public void paint(Rect r) {
                painted[0]++;
            }

            public void updateSurface(Rect r) {
            }

            public Item getSelectedItem() {
                return null;
            }

            public void itemContentsChanged(Item i) {
            }
        };
        // A paint event with a null UI is queued and serviced first. The later event for ui must
        // still reach its paint, so the count ends at exactly 1.
        dispatcher.putPaintEvent(dispatcher.new PaintEvent(null, 0, 0, 10, 10));
        dispatcher.serviceRepaints();
        dispatcher.putPaintEvent(dispatcher.new PaintEvent(ui, 0, 0, 10, 10));
        dispatcher.serviceRepaints();
        // The dispatcher is stopped before the count is read.
        dispatcher.cancel();
        assertEquals(1, painted[0]);
    }
}
