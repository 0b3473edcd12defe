/*
 * Drives the FakeCall MIDlet through its real activity under Robolectric. Native graphics and a
 * shadow surface view keep each drawn frame as a bitmap, so tests can tap widgets, send keys and
 * read the colours on screen. Widgets are found by index among the children of modal panel 1, and
 * their bounds give both the touch points and the pixel probes. Every wait polls a condition while
 * idling the main looper, for up to 25 seconds. Setup clears GameView's static flags and teardown
 * clears Display's instance, so each test launches a fresh MIDlet. Further tests check the
 * vibration store, a failing save, string lookup, text layout and renderer painting directly.
 */
package sk.minotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.device.interfaces.IImage;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;
import com.minotra.fakecall.FakeCallActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.ShadowBitmapSurfaceView;
import sk.minotra.a.decor.BitmapTextRenderer;
import sk.minotra.a.decor.FontTextRenderer;
import sk.minotra.a.decor.NinePatchRenderer;
import sk.minotra.a.text.BitmapFont;
import sk.minotra.a.text.Images;
import sk.minotra.a.text.StringTable;
import sk.minotra.a.text.TextLayout;
import sk.minotra.game.Container;
import sk.minotra.game.GameView;
import sk.minotra.game.ListScreen;
import sk.minotra.game.Panel;
import sk.minotra.game.Rect2;
import sk.minotra.game.ValueItem;
import sk.minotra.game.Widget;
import sk.minotra.storage.RecordSerializable;
import sk.minotra.storage.RecordStoreSaver;

/**
 * The FakeCall jobs from the start, by taps and keys on the screen.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = ShadowBitmapSurfaceView.class)
public class FakeCallTest {

    // colours of the placeholder art
    private static final int GREY_START = 0x7f8c8d, GREEN_START = 0x1e8449, RED_STOP = 0xc0392b, YELLOW_MUTE = 0xf1c40f;
    /**
     * Toolbar colour at rest and while counting down, as sampled by toolBar().
     */
    private static final int TOOLBAR = 0x5a6e8c, TOOLBAR_COUNTING = 0xb5651d;

    /**
     * Replaced on every launch; stop, key and the lifecycle tests act on whichever controller is
     * current.
     */
    private ActivityController<FakeCallActivity> controller;
    /**
     * Every MediaPlayer created during the test, in creation order; the ring tests take the last
     * one as the ring.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void start() throws Exception {
        // Every media source reports a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        launch();
    }

    private void launch() throws Exception {
        // one MIDlet per VM: the timer screen is built once its GameView's static flags are fresh
        setStatic(GameView.class, "sizeKnown", false);
        setStatic(GameView.class, "initialized", false);
        // Launch returns only once the current displayable is a GameView that has panel 1 and a
        // surface with non-zero width, so screen() can be sampled from then on.
        controller = Robolectric.buildActivity(FakeCallActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitFor(() -> view() != null && view().findModalPanel(1) != null && screen() != null);
    }

    @After
    public void stop() throws Exception {
        // Runs the whole lifecycle through to destroy and lets queued work finish. It then clears
        // Display's static instance, so view() gives null until the next launch has a Display
        // again.
        controller.pause().stop().destroy();
        idle();
        setStatic(Display.class, "INSTANCE", null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // Reflection reaches private statics; it throws NoSuchFieldException if the named field
        // does not exist.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void idle() throws InterruptedException {
        // Each step advances the paused main looper by 20 ms of simulated time, then sleeps 5 ms
        // of real time so work off the looper can proceed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(5);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time; once it passes, the test fails with "timed out".
        long end = System.currentTimeMillis() + 25000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static GameView view() {
        // Null when no Display exists, for example between stop and the next launch.
        return Display.getInstance() == null ? null : (GameView) Display.getInstance().getCurrent();
    }

    private static Widget widget(int index) {
        // As the tests use them: 4 is quit, 5 the centre button, 6 the toolbar, 7 minus, 8 plus
        // and 9 the time field.
        return view().findModalPanel(1).findChildByIndex(index);
    }

    private static String time() {
        return (String) ((ValueItem) widget(9)).getValue();
    }

    private static View surface() {
        // The displayable's Android view is a ViewGroup whose first child is the surface; touches
        // go to it and it is drawn for every pixel check.
        return ((ViewGroup) ((AndroidDisplayableUI) view().getUI()).getView()).getChildAt(0);
    }

    private static Bitmap screen() {
        View surface = surface();
        // Before layout the width is 0, and Bitmap.createBitmap would throw, so null tells
        // launch's wait that the screen is not ready.
        if (surface.getWidth() == 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the view copies the shadow's surface bitmap onto this canvas.
        surface.draw(new android.graphics.Canvas(b));
        return b;
    }

    /** The colour of the centre button below its word. */
    private static int centreButton() {
        Rect2 r = widget(5).getBounds();
        // Sampled 60 px below the centre, clear of the word, so the fill colour is read. The alpha
        // byte is masked off to match the 24-bit constants.
        return screen().getPixel(r.getCenterX(), r.getCenterY() + 60) & 0xffffff;
    }

    private static int toolBar() {
        Rect2 r = widget(6).getBounds();
        // The probe sits 100 px right of and 10 px below the toolbar's top-left corner.
        return screen().getPixel(r.left + 100, r.top + 10) & 0xffffff;
    }

    private void touch(int action, int x, int y) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys; x and y are widget-bound
        // coordinates sent straight to the surface.
        surface().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    private void tap(Widget w) throws Exception {
        Rect2 r = w.getBounds();
        // A tap is a down and an up at the widget's centre, with no move between them.
        touch(MotionEvent.ACTION_DOWN, r.getCenterX(), r.getCenterY());
        touch(MotionEvent.ACTION_UP, r.getCenterX(), r.getCenterY());
        idle();
    }

    private void key(int code) throws Exception {
        // Keys go to the activity rather than the surface, with the looper idled after both the
        // down and the up.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle();
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** Lets a few frames pass, for events that must change nothing. */
    private static void settle() throws Exception {
        // Twenty idles let at least 400 ms of simulated time pass.
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    private void waitForTime(String expected) throws Exception {
        // Comparing with expected.equals keeps a null time from throwing.
        waitFor(() -> expected.equals(time()));
    }

    private void startRinging() throws Exception {
        tap(widget(8));
        // One plus tap gives 15, and the centre key starts the countdown. The yellow mute button
        // is then taken as the sign that the ring has started at zero.
        waitForTime("00 15");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> centreButton() == YELLOW_MUTE);
    }

    /** The middle of the time field as the screen shows it. */
    private static Bitmap digits() {
        Rect2 r = widget(9).getBounds();
        // A 240 px strip centred on the field, taking the field's full height; createBitmap throws
        // if the strip runs off the screen.
        return Bitmap.createBitmap(screen(), r.getCenterX() - 120, r.top, 240, r.height);
    }

    @Test
    public void plusAndMinusSetTheTimeInTheDigitFont() throws Exception {
        // Each plus or minus moves the value by 15. The waits trace 00 00, 00 15, 00 30, back to
        // 00 15; key 6 then adds a step and DPAD_LEFT removes one.
        assertEquals("00 00", time());
        Bitmap zero = digits();
        tap(widget(8));
        waitForTime("00 15");
        tap(widget(8));
        waitForTime("00 30");
        tap(widget(7));
        waitForTime("00 15");
        key(KeyEvent.KEYCODE_6);
        waitForTime("00 30");
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        waitForTime("00 15");
        // The painted digits can lag behind the value, so this waits until they differ from the 00
        // 00 rendering.
        waitFor(() -> centreButton() == GREEN_START && !digits().sameAs(zero));
        Bitmap shown = digits();
        int white = 0;
        // Counts pure white pixels along the strip's middle row; more than 20 is taken as digits
        // drawn in the digit font.
        for (int x = 0; x < shown.getWidth(); x++) {
            white += (shown.getPixel(x, shown.getHeight() / 2) & 0xffffff) == 0xffffff ? 1 : 0;
        }
        assertTrue(white > 20);
    }

    @Test
    public void theCentreButtonStartsAndStopsTheCountdown() throws Exception {
        tap(widget(8));
        waitForTime("00 15");
        tap(widget(5));
        waitFor(() -> toolBar() == TOOLBAR_COUNTING && centreButton() == RED_STOP);
        // Plain string order works because the format has a fixed width: any value below "00 14"
        // means at least one second has counted down.
        waitFor(() -> time().compareTo("00 14") < 0);
        tap(widget(5));
        // Stopping resets the time to zero.
        waitForTime("00 00");
        waitFor(() -> toolBar() == TOOLBAR && centreButton() == GREY_START);
    }

    @Test
    public void atZeroTheRingLoopsUntilMuted() throws Exception {
        startRinging();
        // The ring is the most recently created player.
        MediaPlayer ring = players.get(players.size() - 1);
        assertTrue(ring.isPlaying());
        assertTrue(ring.isLooping());
        assertEquals("00 00", time());
        tap(widget(5));
        waitFor(() -> centreButton() == GREY_START);
        // Robolectric's shadow puts a player in END once release() has been called on it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
    }

    @Test
    public void pausingStopsTheRingAndResumingContinues() throws Exception {
        startRinging();
        MediaPlayer ring = players.get(players.size() - 1);
        // Pausing the activity alone must release the ring.
        controller.pause();
        waitFor(() -> shadowOf(ring).getState() == ShadowMediaPlayer.State.END);
        controller.resume();
        tap(widget(8));
        waitForTime("00 15");
        // After resume the timer works again: plus sets 15 and the button is back to green start.
        waitFor(() -> centreButton() == GREEN_START);
    }

    @Test
    public void theVibrationSettingIsKeptBetweenRuns() throws Exception {
        // Right after launch, the store holds exactly one record containing 1. It is set to 0
        // here, and the relaunch below must read 0 back.
        RecordStore rs = RecordStore.openRecordStore("vibrator.conf", false);
        assertEquals(1, rs.getNumRecords());
        int id = rs.enumerateRecords(null, null, false).nextRecordId();
        assertArrayEquals(new byte[] { 1 }, rs.getRecord(id));
        rs.setRecord(id, new byte[] { 0 }, 0, 1);
        rs.closeRecordStore();
        // stop and launch run inside the test itself; @After then stops the second activity.
        stop();
        launch();
        rs = RecordStore.openRecordStore("vibrator.conf", false);
        assertArrayEquals(new byte[] { 0 }, rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId()));
        rs.closeRecordStore();
    }

    @Test
    public void instructionsScrollAndBackClosesThem() throws Exception {
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        waitFor(() -> view().topPanel().getIndex() == 101);
        Panel dialog = view().topPanel();
        Widget text = dialog.findChildByIndex(102);
        Rect2 box = text.getBounds();
        Widget word = (Widget) ((ListScreen) text).getChildren().elementAt(0);
        int top = word.getBounds().top;
        // keys count once the dialog has settled
        waitFor(() -> {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            return word.getBounds().top < top;
        });
        int scrolled = word.getBounds().top;
        touch(MotionEvent.ACTION_DOWN, box.getCenterX(), box.getCenterY());
        touch(MotionEvent.ACTION_MOVE, box.getCenterX(), box.getCenterY() - 40);
        touch(MotionEvent.ACTION_UP, box.getCenterX(), box.getCenterY() - 40);
        waitFor(() -> word.getBounds().top < scrolled);
        tap(dialog.findChildByIndex(201));
        waitFor(() -> view().topPanel().getIndex() == 1);
    }

    @Test
    public void quitAsksAndYesEndsTheMidletAndTheActivity() throws Exception {
        tap(widget(4));
        waitFor(() -> view().topPanel().getIndex() == 101);
        tap(view().topPanel().findChildByIndex(203));
        waitFor(() -> view().topPanel().getIndex() == 1);
        key(KeyEvent.KEYCODE_SOFT_RIGHT);
        waitFor(() -> view().topPanel().getIndex() == 101);
        tap(view().topPanel().findChildByIndex(202));
        waitFor(() -> controller.get().isFinishing());
    }

    @Test
    public void theTimeStopsAt9945AndCannotChangeWhileCounting() throws Exception {
        // 99 45 is 99 × 60 + 45 = 5985 seconds, which is 399 steps of 15. Each press waits for a
        // change, so the loop ends exactly at the cap, and the extra key 6 and plus tap must leave
        // it there.
        for (int i = 0; i < 399; i++) {
            String before = time();
            key(KeyEvent.KEYCODE_6);
            waitFor(() -> !before.equals(time()));
        }
        assertEquals("99 45", time());
        key(KeyEvent.KEYCODE_6);
        tap(widget(8));
        settle();
        assertEquals("99 45", time());
        key(KeyEvent.KEYCODE_5);
        // Key 5 starts the countdown, so the value falls below 99 45 while still reading 99 4x.
        waitFor(() -> time().startsWith("99 4") && !time().equals("99 45"));
        String counting = time();
        tap(widget(8));
        // While counting, plus, key 4 and minus must not raise the value; it may only have counted
        // further down.
        key(KeyEvent.KEYCODE_4);
        tap(widget(7));
        settle();
        assertTrue(time().compareTo(counting) <= 0);
        assertEquals(TOOLBAR_COUNTING, toolBar());
    }

    @Test
    public void aSaveThatCannotWriteKeepsTheStoredSettingAndSaysSo() throws Exception {
        // A saver whose writeTo always fails. save reports false, and the record holding 1 that
        // launch wrote must stay as it was.
        RecordStoreSaver saver = new RecordStoreSaver("vibrator.conf", new RecordSerializable() {
            public void readFrom(DataInputStream dis) {
            }

            public void writeTo(DataOutputStream dos) throws IOException {
                throw new IOException("full");
            }
        });
        assertFalse(saver.save());
        RecordStore rs = RecordStore.openRecordStore("vibrator.conf", false);
        assertArrayEquals(new byte[] { 1 }, rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId()));
        rs.closeRecordStore();
    }

    @Test
    public void aMissingStringIsNull() throws Exception {
        Field f = FakeCall.class.getDeclaredField("midlet");
        f.setAccessible(true);
        // The MIDlet is read from FakeCall's private static field. The table loads a resource the
        // test expects to be absent, and a second lookup after the miss must still give null.
        StringTable strings = new StringTable((MIDlet) f.get(null), "/none.csr");
        assertNull(strings.getString(1));
        assertNull(strings.getString(1));
    }

    @Test
    public void textLayoutKeepsOneCharacterLinesUsesItsGapAndShowsImages() throws Exception {
        FontTextRenderer words = new FontTextRenderer();
        words.setFont(Font.getDefaultFont());
        TextLayout lay = new TextLayout();
        lay.registerRenderer("r1", words);
        Image pic = Image.createImage(4, 4);
        lay.registerImage("i1", pic);
        lay.setGap(20);
        // [r1] selects the registered renderer and [i1] inserts the image. Each word or image
        // becomes an item, so "a b" gives two items exactly 20 px apart, the gap set above.
        Vector items = lay.layout("[r1]a b\n[i1]\nc", new Rect2(0, 0, 400, 400));
        List<Object> values = new ArrayList<Object>();
        for (Object item : items) {
            values.add(((ValueItem) item).getValue());
        }
        assertEquals(java.util.Arrays.asList("a", "b", pic, "c"), values);
        Rect2 a = ((Widget) items.elementAt(0)).getBounds(), b = ((Widget) items.elementAt(1)).getBounds();
        assertEquals(a.getRight() + 20, b.left);
        // Text with no renderer tag still yields an item.
        assertEquals("x", ((ValueItem) lay.layout("x", new Rect2(0, 0, 400, 400)).elementAt(0)).getValue());
    }

    /** A font of one glyph, '0', a square of the colour. */
    private static BitmapFont squareFont(int size, int colour) {
        Image glyph = Image.createImage(size, size);
        Graphics g = glyph.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, size, size);
        return new BitmapFont(glyph, new char[] { '0' }, new short[] { (short) size }, 0, size);
    }

    private static int pixel(Image image, int x, int y) {
        // The cast to IImage reaches the Android bitmap behind the MIDP image; alpha is masked
        // off.
        return ((IImage) image).getBitmap().getPixel(x, y) & 0xffffff;
    }

    @Test
    public void focusedTextIsCentredInTheSelectedFontAndNoFillMeansNoFill() throws Exception {
        BitmapTextRenderer text = new BitmapTextRenderer();
        // With both backgrounds disabled, any colour at the probe comes from a glyph.
        text.disableBackground(-1);
        text.disableSelectedBackground(-1);
        text.setFont(squareFont(30, 0x0000ff));
        text.setSelectedFont(squareFont(10, 0xff0000));
        ValueItem item = new ValueItem(text, true);
        item.setValue("0");
        new Container(null, null).addChild(item);
        item.setBounds(new Rect2(0, 0, 40, 20));
        Image shown = Image.createImage(40, 20);
        // The probe (20, 10) is the centre of the 40×20 bounds. It must show the red 10 px
        // selected glyph rather than the blue 30 px normal one.
        text.paintItem(shown.getGraphics(), item.getBounds(), item);
        assertEquals(0xff0000, pixel(shown, 20, 10));

        NinePatchRenderer box = new NinePatchRenderer();
        box.setSprite(Images.createSprite(Image.createImage(9, 9), 3, 3));
        // Colour -1 gives no fill. The 9×9 sprite is blank, and the red set on g beforehand must
        // not reach the centre, which keeps the new image's white.
        box.setColor(-1);
        Container panel = new Container(box, null);
        panel.setBounds(new Rect2(0, 0, 30, 30));
        shown = Image.createImage(30, 30);
        Graphics g = shown.getGraphics();
        g.setColor(0xff0000);
        box.paintItem(g, panel.getBounds(), panel);
        assertEquals(0xffffff, pixel(shown, 15, 15));
    }
}
