/*
 * Runs the whole program under Robolectric. Each test starts FakeCallActivity with a MAIN intent,
 * optionally naming TestMIDlet as the MIDlet to run, then pumps the main looper against real time.
 * TestMIDlet records its life-cycle calls, key events and commands in the shared calls list, which
 * the tests poll through waitFor for up to five seconds. setUp clears that list and the MIDlet's
 * static fields. tearDown destroys the activity and resets DroidBridge's static host settings and
 * Display's single instance, so each test starts from a fresh runtime.
 */
package com.lannonia.droidbridge.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnera.iden.customercare.CustomerCare;
import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.app.ui.KeypadView;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.app.ui.SoftButton;
import com.lannonia.droidbridge.common.DbConstants;
import com.lannonia.droidbridge.common.JadProperties;
import com.lannonia.droidbridge.device.MutableImage;
import com.minotra.fakecall.FakeCallActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import host.ShadowBitmapSurfaceView;

/**
 * The start of the program (FakeCallActivity with the MAIN intent) and the runtime core
 * it builds: MIDLetManager, the activity delegate, MIDletScreen's controls and DroidBridge.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public class MIDLetManagerTest {

    /**
     * Shared between the MIDlet's callbacks and the polling test thread; the synchronized wrapper
     * lets callbacks append while the test reads.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** A MIDlet that shows a canvas with two commands and records what reaches it. */
    public static class TestMIDlet extends MIDlet implements CommandListener {
        /**
         * Set only by the first startApp; later starts, such as the one after a resume, keep the
         * first instance and its canvas.
         */
        static volatile TestMIDlet instance;
        /**
         * When set, startApp throws right after recording "start"; the crash-reporter test relies
         * on this.
         */
        static volatile boolean fail;

        protected void startApp() {
            calls.add("start");
            if (fail) {
                throw new IllegalStateException("startApp failed");
            }
            // Only the first start builds and shows the canvas, so a restart after pause neither
            // replaces the screen nor adds its commands twice.
            if (instance == null) {
                instance = this;
                Canvas canvas = new Canvas() {
                    protected void paint(Graphics g) {
                    }

                    protected void keyPressed(int keyCode) {
                        calls.add("pressed " + keyCode);
                    }

                    protected void keyReleased(int keyCode) {
                        calls.add("released " + keyCode);
                    }
                };
                // The tests expect the SCREEN command Go on the left soft key and in the menu, and
                // the BACK command on the right soft key.
                canvas.addCommand(new Command("Go", Command.SCREEN, 2));
                canvas.addCommand(new Command("Back", Command.BACK, 1));
                canvas.setCommandListener(this);
                Display.getDisplay(this).setCurrent(canvas);
            }
        }

        protected void pauseApp() {
            calls.add("pause");
        }

        protected void destroyApp(boolean unconditional) {
            calls.add("destroy " + unconditional);
        }

        public void commandAction(Command c, Displayable d) {
            calls.add("command " + c.getLabel());
        }
    }

    private ActivityController<FakeCallActivity> controller;
    private FakeCallActivity activity;

    @Before
    public void setUp() {
        calls.clear();
        TestMIDlet.instance = null;
        TestMIDlet.fail = false;
        // Cleared so that preferences set by an earlier test do not reach the next start.
        DroidBridge.setMIDletPreferences(null);
    }

    @After
    public void tearDown() throws Exception {
        // Skipped when the test has already destroyed the activity itself.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Gives the runtime time to finish reacting to the shutdown before its static state is
        // reset below.
        run(100);
        // These host settings are static, so without resetting them the external view, soft-key
        // labels and control layout of one test would leak into the next.
        MIDletScreen.setExternalView(null, 0, false, false);
        DroidBridge.setLeftRightSKLabels(null, null);
        DroidBridge.setControlAreaLayoutId(0, 0, 0);
        // one Display per process: let the next start make its own
        Field f = Display.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        f.set(null, null);
    }

    private void start(String midletClass) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // With no class extra the manager runs the suite's own first screen, as
        // mainIntentOpensTheFirstScreenOfTheSuite checks.
        if (midletClass != null) {
            intent.putExtra(MIDLetManager.MIDLET_CLASS_NAME_EXTRA, midletClass);
        }
        // setup takes the activity through create, start and resume before the test continues.
        controller = Robolectric.buildActivity(FakeCallActivity.class, intent).setup();
        activity = controller.get();
        run(200);
    }

    private void startTestMIDlet(Properties prefs) throws Exception {
        DroidBridge.setMIDletPreferences(prefs);
        start(TestMIDlet.class.getName());
        // Waits until the left soft button shows Go, which means the canvas is current and its
        // commands are laid out.
        waitFor(() -> softButtons().size() > 0 && "Go".equals(softButtons().get(0).getText().toString()));
    }

    /** Runs the main looper for ms of real time, its clock following. */
    private static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // The real sleep gives the runtime's other threads time to work; idleFor then advances
            // the looper clock by the same 5 ms and runs whatever has fallen due.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            // Fails with the calls recorded so far once five seconds of real time have passed;
            // otherwise it pumps 20 ms and checks again.
            assertTrue("timed out; calls: " + calls, System.currentTimeMillis() < end);
            run(20);
        }
    }

    private static void waitForCall(final String call) throws Exception {
        waitFor(() -> calls.contains(call));
    }

    private List<SoftButton> softButtons() {
        List<SoftButton> result = new ArrayList<SoftButton>();
        // Searches only the activity's own window; the numeric keypad opens in another window and
        // is searched separately.
        collect(activity.getWindow().getDecorView(), SoftButton.class, result);
        return result;
    }

    /**
     * Depth-first in child order, so soft buttons come out in layout order; the tests take index 0
     * as the left soft key and index 1 as the right.
     */
    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; the final 0 is the meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void press(View v, float x, float y) throws Exception {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // Looper time passes after both down and up, so anything the view posts in response can
        // run before the test checks.
        run(50);
        touch(v, MotionEvent.ACTION_UP, x, y);
        run(50);
    }

    private void key(int keyCode) throws Exception {
        // Down and then up go through the activity, as the window would deliver them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(50);
    }

    @Test
    public void mainIntentOpensTheFirstScreenOfTheSuite() throws Exception {
        start(null);
        waitFor(() -> {
            Displayable d = Display.getInstance().getCurrent();
            return d != null && d.getClass().getName().equals("sk.minotra.game.GameView");
        });
        // Both flags are set once the activity has resumed, and DroidBridge holds this activity.
        assertTrue(DroidBridge.isMIDletSuiteStarted());
        assertTrue(DroidBridge.isMIDletSuiteForeground());
        assertSame(activity, DroidBridge.getActivity());
    }

    @Test
    public void namedMIDletFollowsTheActivityLifeCycle() throws Exception {
        startTestMIDlet(null);
        // the resume right after onCreate does not start the MIDlet a second time
        assertEquals("[start]", calls.toString());

        // Pausing the activity pauses the MIDlet and clears the foreground flag; resuming calls
        // startApp again, giving the third entry.
        controller.pause();
        waitForCall("pause");
        assertFalse(DroidBridge.isMIDletSuiteForeground());
        controller.resume();
        waitFor(() -> calls.size() == 3);
        assertEquals("[start, pause, start]", calls.toString());

        // Destroying the activity destroys the MIDlet unconditionally and marks the suite as no
        // longer started.
        controller.pause().stop().destroy();
        waitForCall("destroy true");
        assertFalse(DroidBridge.isMIDletSuiteStarted());
    }

    @Test
    public void selectorListsTheSuiteAndStartsTheClickedMIDlet() throws Exception {
        startTestMIDlet(null);
        MIDLetManager manager = MIDLetManager.getInstance();
        JadProperties jad = new JadProperties();
        // Two MIDlet-n entries. The first names a class that does not exist; the second names
        // TestMIDlet with an empty icon. The list therefore has two rows, and row 1 is the one
        // that can start.
        jad.load(new ByteArrayInputStream(("MIDlet-1: One, /no.png, no.such.One\n"
                + "MIDlet-2: Two, , " + TestMIDlet.class.getName() + "\n").getBytes("UTF-8")));
        // The manager's parsed JAD is replaced by reflection so that the selector lists these two
        // entries instead of the suite's own.
        Field f = MIDLetManager.class.getDeclaredField("mJadProperties");
        f.setAccessible(true);
        f.set(manager, jad);

        new MIDletSelector(manager).selectMIDlet(null);
        run(100);
        assertEquals("Select MIDlet:", activity.getTitle().toString());
        List<ListView> lists = new ArrayList<ListView>();
        collect(activity.getWindow().getDecorView(), ListView.class, lists);
        ListView list = lists.get(0);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The click starts a second TestMIDlet, whose startApp adds a second "start" to the one
        // from the first launch.
        waitFor(() -> calls.size() == 2);
    }

    @Test
    public void missingMIDletClassShowsTheErrorAndEnds() throws Exception {
        // A class that cannot be loaded produces an alert naming it; confirming the alert finishes
        // the activity without the suite ever starting.
        start("no.such.MIDlet");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("no.such.MIDlet"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(50);
        assertTrue(activity.isFinishing());
        assertFalse(DroidBridge.isMIDletSuiteStarted());
    }

    @Test
    public void notifyDestroyedEndsTheSuiteWithoutDestroyApp() throws Exception {
        startTestMIDlet(null);
        // notifyDestroyed sets the MIDlet's destroyed flag, so the later activity destroy must end
        // the suite without calling destroyApp.
        TestMIDlet.instance.notifyDestroyed();
        run(50);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        waitFor(() -> !DroidBridge.isMIDletSuiteStarted());
        assertFalse(calls.contains("destroy true"));
    }

    @Test
    public void keysMenuAndSoftKeysReachTheMIDlet() throws Exception {
        startTestMIDlet(null);
        // KEYCODE_5 must reach the canvas as 53, the character code of '5', and KEYCODE_DPAD_UP as
        // key code -1, each as a press and a release.
        key(KeyEvent.KEYCODE_5);
        key(KeyEvent.KEYCODE_DPAD_UP);
        waitForCall("released -1");
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("pressed 53", "released 53", "pressed -1")));

        // back is the right soft key: its command, and the activity stays
        key(KeyEvent.KEYCODE_BACK);
        waitForCall("command Back");
        assertFalse(activity.isFinishing());

        RoboMenu menu = new RoboMenu(activity);
        // onPrepareOptionsMenu fills the menu from the current displayable's commands.
        assertTrue(activity.onPrepareOptionsMenu(menu));
        // BACK commands stay off the menu unless show_back_in_menu
        assertEquals(1, menu.size());
        assertEquals("Go", menu.getItem(0).getTitle().toString());
        shadowOf(activity).clickMenuItem(menu.getItem(0).getItemId());
        waitForCall("command Go");

        // Cleared so the wait below can only succeed through the soft button press.
        calls.clear();
        SoftButton left = softButtons().get(0);
        // A tap inside the left soft button sends its command, Go.
        press(left, 5, 5);
        waitForCall("command Go");
        assertEquals("Back", softButtons().get(1).getText().toString());
    }

    @Test
    public void onScreenControlsSendTheirKeys() throws Exception {
        // These preferences turn on the on-screen controls pressed below: the arrow pad, the A and
        // Exit buttons and the KB^ keypad toggle.
        Properties prefs = new Properties();
        prefs.setProperty("soft_arrows_key", "true");
        prefs.setProperty("a_key", "true");
        prefs.setProperty("exit_key", "true");
        prefs.setProperty("virtual_num_keypad", "true");
        startTestMIDlet(prefs);

        List<KeypadView> pads = new ArrayList<KeypadView>();
        collect(activity.getWindow().getDecorView(), KeypadView.class, pads);
        press(pads.get(0), 100, 25);        // the up arm of the mask
        waitForCall("released -1");

        List<SoftButton> buttons = softButtons();
        SoftButton a = null, exit = null, kb = null;
        for (SoftButton b : buttons) {
            String text = b.getText().toString();
            if (text.equals("A")) a = b;
            if (text.equals("Exit")) exit = b;
            if (text.equals("KB^")) kb = b;
        }
        press(a, 5, 5);
        // The A button is expected to deliver key code -9 to the canvas.
        waitForCall("released -9");

        // KB^ opens the numeric keypad in a window of its own, so its buttons are collected from
        // every root view held by the window manager.
        press(kb, 5, 5);
        List<SoftButton> keypad = new ArrayList<SoftButton>();
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            collect(root, SoftButton.class, keypad);
        }
        for (SoftButton b : keypad) {
            if (b.getText().toString().equals("5")) {
                press(b, 5, 5);
            }
        }
        waitForCall("released 53");

        // Exit finishes the activity at once; destroyApp follows only when the activity is
        // destroyed.
        press(exit, 5, 5);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        waitForCall("destroy true");
    }

    @Test
    public void customerCareAnswersFromThePhone() throws Exception {
        // The permission and the phone values are set before start, so the runtime reads these
        // values when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("490154203237518");
        shadowOf(tm).setSubscriberId("310150123456789");
        shadowOf(tm).setLine1Number("5551234");
        start(null);
        assertEquals("490154203237518", CustomerCare.getClientInfo(CustomerCare.IMEI));
        assertEquals("310150123456789", CustomerCare.getClientInfo(CustomerCare.SIM_ID));
        assertEquals("5551234", CustomerCare.getMyInfo(CustomerCare.LINE_1));
        // The runtime also publishes the device ID as a system property under this key.
        assertEquals("490154203237518", System.getProperty("com.nokia.mid.imei"));
        assertNotNull(CustomerCare.getUnitInfo(CustomerCare.DEVICE_MODEL));
    }

    @Test
    public void droidBridgeServesTheHostApp() throws Exception {
        Properties before = new Properties();
        before.setProperty("MIDlet-Name", "Before");
        Properties after = new Properties();
        after.setProperty("MIDlet-Name", "After");
        after.setProperty("Host-Key", "after");
        // The after-properties are registered before start. The before-properties are registered
        // only once the MIDlet runs, to show that they override the JAD immediately.
        DroidBridge.registerPropertiesAfter(after);
        View external = new View(RuntimeEnvironment.getApplication());
        // 25 is the external view's share of the screen height, in percent; the test below expects
        // a quarter of heightPixels.
        DroidBridge.setExternalView(external, 25, true);
        startTestMIDlet(null);

        // getAppProperty: registered before, then the JAD, then registered after
        assertEquals("FakeCall", TestMIDlet.instance.getAppProperty("MIDlet-Name"));
        assertEquals("after", TestMIDlet.instance.getAppProperty("Host-Key"));
        DroidBridge.registerPropertiesBefore(before);
        assertEquals("Before", TestMIDlet.instance.getAppProperty("MIDlet-Name"));

        // the external view on top, with the given share of the screen's height
        ViewGroup screen = (ViewGroup) ((ViewGroup) external.getParent()).getParent();
        assertSame(external.getParent(), screen.getChildAt(0));
        assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels / 4,
                ((View) external.getParent()).getLayoutParams().height);

        // resources: the language assets path comes before the class path
        InputStream table = DroidBridge.getResourceAsStream(TestMIDlet.class, "/m.csr");
        InputStream asset = activity.getAssets().open("languages/en/m.csr");
        // Matching the first byte ties the returned stream to the asset copy under languages/en
        // rather than to the class-path copy.
        assertEquals(asset.read(), table.read());
        // A name that exists only on the class path still resolves.
        assertNotNull(DroidBridge.getResourceAsStream(TestMIDlet.class, "/bg.png"));

        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        javax.microedition.lcdui.Image image = DroidBridge.createImageFromBitmap(bitmap);
        // An image made from a bitmap is mutable, gives back the same Bitmap, and its Graphics
        // exposes an Android Canvas; null Graphics gives null.
        assertTrue(image instanceof MutableImage);
        assertSame(bitmap, DroidBridge.extractBitmapFromImage(image));
        assertNotNull(DroidBridge.extractAndroidCanvasFromGraphics(image.getGraphics()));
        assertNull(DroidBridge.extractAndroidCanvasFromGraphics(null));
    }

    @Test
    public void aRotationRebuildsTheScreenWithTheExternalViewAndACustomControlArea() throws Exception {
        View external = new View(RuntimeEnvironment.getApplication());
        DroidBridge.setExternalView(external, 25, true);
        startTestMIDlet(null);
        // a host layout with the right soft key alone
        LayoutInflater.from(activity).setFactory2(new LayoutInflater.Factory2() {
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return name.equals("TextView") ? new SoftButton(context, attrs) : null;
            }

            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        // The host layout has no left soft key view (0) and uses text1 as the right one, which is
        // why only Back shows after the rebuild.
        DroidBridge.setControlAreaLayoutId(android.R.layout.simple_list_item_1, 0, android.R.id.text1);

        // A configuration change rebuilds the screen; the external view must be back on top and
        // the new screen attached to the window.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        run(100);
        ViewGroup screen = (ViewGroup) ((ViewGroup) external.getParent()).getParent();
        assertSame(external.getParent(), screen.getChildAt(0));
        assertTrue(screen.isAttachedToWindow());
        waitFor(() -> softButtons().size() == 1 && "Back".equals(softButtons().get(0).getText().toString()));
    }

    @Test
    public void softKeyLabelsShowWithoutCommands() throws Exception {
        // With no TestMIDlet named, the soft buttons must carry the labels set here even though no
        // commands supply them.
        DroidBridge.setLeftRightSKLabels("Menu", "Quit");
        start(null);
        waitFor(() -> {
            List<SoftButton> b = softButtons();
            return b.size() == 2 && "Menu".equals(b.get(0).getText().toString())
                    && "Quit".equals(b.get(1).getText().toString());
        });
    }

    @Test
    public void crashReporterReportsUnlessDisabled() throws Exception {
        // startApp throws, so the runtime must start the crash report activity with the failure
        // text in EXTRA_TEXT.
        TestMIDlet.fail = true;
        start(TestMIDlet.class.getName());
        waitForCall("start");
        run(100);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(DbConstants.CRASH_REPORT_ACTIVITY, report.getComponent().getClassName());
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("startApp failed"));
        // tearDown is called here so that a second activity can start within the same test.
        tearDown();

        calls.clear();
        Properties prefs = new Properties();
        // The same failure with disable_crash_reporter set must start no report activity.
        prefs.setProperty("disable_crash_reporter", "true");
        DroidBridge.setMIDletPreferences(prefs);
        start(TestMIDlet.class.getName());
        waitForCall("start");
        run(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
