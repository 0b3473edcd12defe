/*
 * Launches FakeCallActivity under Robolectric, optionally naming a MIDlet in the intent, and waits
 * until the Display has a current displayable with a laid-out surface. Each check then draws the
 * surface view into a bitmap and reads its pixels, or reads events the canvas recorded. State
 * outlives each test in the static LcduiTestMIDlet.game flag, the Display singleton and the
 * DroidBridge preferences, so stop() resets them after every test.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.ui.SoftButton;
import com.lannonia.droidbridge.device.ImmutableImage;
import com.lannonia.droidbridge.device.android.AndroidDeviceDisplay;
import com.lannonia.droidbridge.device.interfaces.IImage;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;
import com.minotra.fakecall.FakeCallActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.ShadowBitmapSurfaceView;

/**
 * The canvas jobs from the program's start, reading the pixels that reach
 * the surface.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = ShadowBitmapSurfaceView.class)
public class CanvasTest {

    /**
     * Set by start(), used by key() and softKey(), and torn down in stop(), so every test must
     * call start() first.
     */
    private ActivityController<FakeCallActivity> controller;

    /**
     * With game true the current displayable is cast to TestGameCanvas. A null midlet leaves the
     * extra out, so the activity starts its own default screen.
     */
    private Displayable start(boolean game, String midlet) throws Exception {
        LcduiTestMIDlet.game = game;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (midlet != null) {
            intent.putExtra("com.lannonia.db.MIDLET_CLASS_NAME", midlet);
        }
        controller = Robolectric.buildActivity(FakeCallActivity.class, intent).setup();
        // Both conditions are needed: a displayable can be current before its surface has been
        // laid out, and screen() returns null until then.
        waitFor(() -> Display.getInstance().getCurrent() != null && screen() != null);
        return Display.getInstance().getCurrent();
    }

    private LcduiTestMIDlet.TestCanvas startCanvas() throws Exception {
        LcduiTestMIDlet.TestCanvas canvas = (LcduiTestMIDlet.TestCanvas) start(false, LcduiTestMIDlet.class.getName());
        // Waits for the centre pixel to turn pure red, so the first paint has reached the surface
        // before any pixel is compared.
        waitFor(() -> pixel(surface().getWidth() / 2, surface().getHeight() / 2) == 0xff0000);
        return canvas;
    }

    @After
    public void stop() throws Exception {
        // The activity is destroyed first and the looper idled so its posted work runs, then the
        // preferences and the singleton are cleared.
        controller.pause().stop().destroy();
        idle();
        DroidBridge.setMIDletPreferences(null);
        // one Display per process: let the next start make its own
        Field f = Display.class.getDeclaredField("INSTANCE");
        // getDeclaredField also returns non-public fields; setAccessible lets set() write the
        // static field.
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() throws InterruptedException {
        // Advances the main looper's clock by 20 ms, then sleeps 5 ms of real time so other
        // threads, such as the EventDispatcher, can progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(5);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 s of real time. A condition that is already true returns without
        // idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** The surface of the current canvas as the window shows it, null before it has one. */
    private static Bitmap screen() {
        View surface = surface();
        // A width of 0 means the view has not been laid out yet.
        if (surface.getWidth() == 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new android.graphics.Canvas(b));
        return b;
    }

    private static int pixel(int x, int y) {
        // The mask drops the alpha byte, so opaque red 0xffff0000 compares as 0xff0000.
        return screen().getPixel(x, y) & 0xffffff;
    }

    private static View surface() {
        // The surface is the first child of the view group that holds the current displayable.
        return ((ViewGroup) ((AndroidDisplayableUI) Display.getInstance().getCurrent().getUI()).getView()).getChildAt(0);
    }

    private void touch(int action, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        surface().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    private void key(int action, int code, int repeat) throws Exception {
        // The repeat count in the KeyEvent marks the second DPAD_UP press as an auto-repeat.
        controller.get().dispatchKeyEvent(new KeyEvent(0, 0, action, code, repeat));
        idle();
    }

    @Test
    public void canvasPaintsOnTheScreenRepaintsAndRunsSerially() throws Exception {
        final LcduiTestMIDlet.TestCanvas canvas = startCanvas();
        canvas.color = 0x00ff00;
        canvas.repaint();
        // serviceRepaints makes the paint land before the pixel is read.
        canvas.serviceRepaints();
        assertEquals(0x00ff00, pixel(10, 10));

        final String[] thread = new String[1];
        Display.getInstance().callSerially(() -> thread[0] = Thread.currentThread().getName());
        waitFor(() -> thread[0] != null);
        // callSerially runs its task on the thread named EventDispatcher, not on the main looper.
        assertEquals("EventDispatcher", thread[0]);
    }

    @Test
    public void gameCanvasShowsItsBufferOnFlushAndKeepsKeyStates() throws Exception {
        final LcduiTestMIDlet.TestGameCanvas canvas = (LcduiTestMIDlet.TestGameCanvas) start(true, LcduiTestMIDlet.class.getName());
        // built before the first layout, the buffer still has the canvas' full size
        waitFor(() -> canvas.getHeight() == surface().getHeight() && canvas.getWidth() == surface().getWidth());
        // The bottom-right corner is used to show that the buffer covers the canvas' full size.
        int x = canvas.getWidth() - 1;
        int y = canvas.getHeight() - 1;
        // Drawing without a flush leaves the screen unchanged; only the flushed draw shows blue.
        canvas.draw(0x0000ff, false);
        assertNotEquals(0x0000ff, pixel(x, y));
        canvas.draw(0x0000ff, true);
        assertEquals(0x0000ff, pixel(x, y));

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0);
        // DPAD_UP is reported as UP_PRESSED while held and clears to 0 after release.
        waitFor(() -> canvas.getKeyStates() == GameCanvas.UP_PRESSED);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 0);
        waitFor(() -> canvas.getKeyStates() == 0);
        // game keys are suppressed: they never reach keyPressed
        assertEquals(0, canvas.keyEvents);
    }

    @Test
    public void fakeCallsGameViewGoesFullScreenAndFlushesItsScreen() throws Exception {
        start(false, null);
        // The expected colour is the top-left pixel of bg.png, and the wait lasts until the screen
        // at (240, 200) shows it in full-screen mode.
        int bg = ((ImmutableImage) Image.createImage("/bg.png")).getBitmap().getPixel(0, 0) & 0xffffff;
        waitFor(() -> Display.getInstance().getCurrent().isFullScreenMode() && pixel(240, 200) == bg);
    }

    @Test
    public void keysAndTouchesReachTheCanvas() throws Exception {
        LcduiTestMIDlet.TestCanvas c = startCanvas();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 1);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0);
        touch(MotionEvent.ACTION_DOWN, 30, 40);
        touch(MotionEvent.ACTION_MOVE, 35, 45);
        touch(MotionEvent.ACTION_UP, 35, 45);
        // DPAD_UP reaches the canvas as key code -1 and the 5 key as 53. At this 480x800 size the
        // touch coordinates arrive unchanged.
        waitFor(() -> c.events().equals("[pressed -1 1, repeated -1, released -1, pressed 53 0, "
                + "pressed at 30,40, dragged to 35,45, released at 35,45]"));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void scaledCanvasFillsTheScreenAndTouchesMapBack() throws Exception {
        LcduiTestMIDlet.TestCanvas c = startCanvas();
        // A 320x470 area is smaller than 480x800, so the canvas keeps reporting 480x800 and is
        // drawn scaled to fit.
        assertTrue(AndroidDeviceDisplay.sScaleToFit);
        assertEquals(480, c.getWidth());
        assertEquals(800, c.getHeight());
        // 800 high into the area's height, keeping the aspect, centred
        android.graphics.Rect r = AndroidDeviceDisplay.sScaledRect;
        assertEquals(surface().getHeight(), r.height());
        // The width follows the aspect ratio within one pixel of rounding; a height of 440, for
        // example, gives 440 * 480 / 800 = 264.
        assertEquals(r.height() * 480 / 800, r.width(), 1);
        assertEquals(0xff0000, pixel(r.centerX(), r.centerY()));
        // Two pixels left of the scaled rectangle is the black border outside the canvas.
        assertEquals(0x000000, pixel(r.left - 2, r.centerY()));

        // the centre of the MIDlet's pixel (120, 400)
        touch(MotionEvent.ACTION_DOWN, r.left + 120.5f * AndroidDeviceDisplay.sScaleFactorX,
                r.top + 400.5f * AndroidDeviceDisplay.sScaleFactorY);
        // The screen point maps back to MIDlet pixel (120, 400) only if the inverse scaling is
        // applied.
        waitFor(() -> c.events().equals("[pressed at 120,400]"));
    }

    @Test
    public void imagesFromResourcesAndMutableImagesShow() throws Exception {
        LcduiTestMIDlet.TestCanvas canvas = startCanvas();
        Image bg = Image.createImage("/bg.png");
        assertFalse(bg.isMutable());
        assertEquals(480, bg.getWidth());

        Image img = Image.createImage(20, 10);
        Graphics g = img.getGraphics();
        // A new mutable image starts opaque white.
        assertEquals(0xffffffff, ((IImage) img).getBitmap().getPixel(5, 5));
        g.setColor(0x0000ff);
        g.fillRect(0, 0, 20, 10);
        canvas.image = img;
        canvas.repaint();
        canvas.serviceRepaints();
        int x = canvas.getWidth() / 2;
        int y = canvas.getHeight() / 2;
        // A centred 20x10 image covers x-10 to x+9 and y-5 to y+4, and the red background shows
        // one pixel past each edge.
        assertEquals(0x0000ff, pixel(x - 10, y - 5));
        assertEquals(0x0000ff, pixel(x + 9, y + 4));
        assertEquals(0xff0000, pixel(x - 11, y));
        assertEquals(0xff0000, pixel(x, y + 5));
    }

    @Test
    public void commandsShowOnTheSoftKeysAndReachTheListener() throws Exception {
        LcduiTestMIDlet.TestCanvas c = startCanvas();
        c.addCommand(new Command("Back", Command.BACK, 1));
        c.addCommand(new Command("Go", Command.OK, 2));
        SoftButton[] keys = new SoftButton[2];
        // The soft keys appear asynchronously, so the assignments run inside waitFor until both
        // are found.
        waitFor(() -> (keys[0] = softKey("Go")) != null && (keys[1] = softKey("Back")) != null);
        // the higher priority value comes first, on the left
        int[] left = new int[2];
        int[] right = new int[2];
        keys[0].getLocationOnScreen(left);
        keys[1].getLocationOnScreen(right);
        assertTrue(left[0] < right[0]);

        long t = SystemClock.uptimeMillis();
        // Tapping the Back button must deliver that command to the canvas' listener.
        keys[1].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        keys[1].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> c.events().contains("command Back"));

        Display display = Display.getInstance();
        assertTrue(display.vibrate(100));
        Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(display.isColor());
        // 1 << 24 is 16777216 colours, 8 bits for each of red, green and blue.
        assertEquals(1 << 24, display.numColors());
        assertEquals(256, display.numAlphaLevels());
    }

    private SoftButton softKey(String label) {
        return find(controller.get().getWindow().getDecorView(), label);
    }

    private static SoftButton find(View v, String label) {
        // The search is depth-first and takes the first visible SoftButton whose text equals the
        // label. Hidden buttons are skipped, so softKey returns null until the key is shown.
        if (v instanceof SoftButton && label.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
            return (SoftButton) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SoftButton b = find(((ViewGroup) v).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
