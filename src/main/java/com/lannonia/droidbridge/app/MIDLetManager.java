/*
 * Runs one MIDlet suite on top of a host activity, and the calls must come in a fixed order.
 * createMIDLetManager builds the singleton and starts two HandlerThreads, initMIDletSuite loads
 * preferences and the JAD and wires up the device layer, and runMIDlet creates the MIDlet on the
 * MIDlet thread. Every startApp, pauseApp and destroyApp call is posted to mMIDletHandler, so they
 * run one at a time in the order they were posted. Four flags track whether the suite started, is
 * in front, and whether the activity or the MIDlet itself paused it. Teardown runs destroyApp on
 * the MIDlet thread and then cleanUp on the UI thread, which stops both threads.
 */
package com.lannonia.droidbridge.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.DbConstants;
import com.lannonia.droidbridge.common.JadProperties;
import com.lannonia.droidbridge.common.JadPropertiesManager;
import com.lannonia.droidbridge.common.MIDletPreferencesPropertiesLoader;
import com.lannonia.droidbridge.common.MIDletResourcesManager;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.crashreporter.CrashReporter;
import com.lannonia.droidbridge.device.DeviceDisplay;
import com.lannonia.droidbridge.device.DeviceFactory;
import com.lannonia.droidbridge.device.android.AndroidCanvasUI;
import com.lannonia.droidbridge.device.android.AndroidDevice;
import com.lannonia.droidbridge.device.android.AndroidDeviceDisplay;
import com.lannonia.droidbridge.device.android.AndroidFontManager;
import com.lannonia.droidbridge.device.android.AndroidInputMethod;
import com.lannonia.droidbridge.device.android.file.AndroidFileSystemRegistry;
import com.lannonia.droidbridge.device.android.media.AndroidMediaManager;
import com.lannonia.droidbridge.device.android.phone.PhoneInfo;
import com.lannonia.droidbridge.device.interfaces.DisplayAccess;
import com.lannonia.droidbridge.device.interfaces.DroidContext;
import com.lannonia.droidbridge.device.interfaces.FontManager;
import com.lannonia.droidbridge.device.interfaces.IDroidEmulator;
import com.lannonia.droidbridge.device.ui.InputMethod;
import com.lannonia.droidbridge.device.ui.MIDletAccess;
import com.lannonia.droidbridge.device.ui.MIDletBridge;
import com.lannonia.droidbridge.device.ui.StickyTrackball;
import com.lannonia.droidbridge.io.ConnectionFactory;
import com.lannonia.droidbridge.j2me.pim.AndroidPIM;
import com.lannonia.droidbridge.launcher.MIDletLauncher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Starts and runs a MIDlet suite inside the host activity: it builds the
 * runtime (preferences, JAD, screen, device, Display), starts the MIDlet and
 * turns the activity's life cycle, keys, menu and trackball into MIDlet calls.
 * The host activity (a MIDletLauncher) hands those on to this object, its
 * activity delegate.
 */
public class MIDLetManager extends Activity {

    private static final String TAG = "MIDLetManager";

    /** Intent extra naming the MIDlet class to start (set by the push registry). */
    public static final String MIDLET_CLASS_NAME_EXTRA = "com.lannonia.db.MIDLET_CLASS_NAME";

    /**
     * The most recently created manager: each createMIDLetManager call replaces it, and
     * getInstance hands it to code that holds no reference, such as CrashReporter.
     */
    private static MIDLetManager sInstance;

    private Activity mActivity;
    private HandlerThread mExtraThread;
    private Handler mExtraHandler;
    /**
     * Constructs the MIDlet and runs all of its life-cycle calls; cleanUp quits it.
     */
    private HandlerThread mMIDletThread;
    private Handler mMIDletHandler;

    private MIDletPreferences mPreferences;
    private JadProperties mJadProperties;
    private MIDletScreen mMIDletScreen;
    private DisplayAccess mDisplayAccess;
    private DroidContext mDroidContext;
    private AndroidInputMethod mInputMethod;
    private AndroidDevice mDevice;
    private StickyTrackball mStickyTrackball;

    private MIDletAccess mMIDletAccess;
    /**
     * Volatile because they are written from more than one thread, for instance destroySuite
     * clears mSuiteStarted on the MIDlet thread.
     */
    private volatile boolean mSuiteStarted;
    private volatile boolean mSuiteForeground;
    /**
     * mActivityPaused mirrors the host's pause and resume; mMIDletPaused is set when the MIDlet
     * paused itself and is cleared only by resumeMIDletRequest.
     */
    private boolean mActivityPaused;
    private boolean mMIDletPaused;

    private MIDLetManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must run before initMIDletSuite: it registers the activity with UIUtils and the resource
     * manager and starts both HandlerThreads, whose loopers the handlers are built on.
     */
    public static MIDLetManager createMIDLetManager(Activity activity) {
        sInstance = new MIDLetManager(activity);
        UIUtils.setActivity(activity);
        MIDletResourcesManager.getInstance().init(activity);
        sInstance.mExtraThread = new HandlerThread("MIDletExtra");
        sInstance.mExtraThread.start();
        sInstance.mExtraHandler = new Handler(sInstance.mExtraThread.getLooper());
        sInstance.mMIDletThread = new HandlerThread("MIDlet");
        sInstance.mMIDletThread.start();
        sInstance.mMIDletHandler = new Handler(sInstance.mMIDletThread.getLooper());
        return sInstance;
    }

    public static MIDLetManager getInstance() {
        return sInstance;
    }

    public static InputStream getResourceAsStream(Class<?> c, String resName) {
        return MIDletResourcesManager.getInstance().getResourceAsStream(c, resName);
    }

    /**
     * Builds the runtime and starts the MIDlet named in the intent, the only
     * MIDlet of the JAD, or the selection list.
     * @return false if the suite cannot start; the host then finishes
     */
    public boolean initMIDletSuite(Intent intent) {
        // Preferences shipped as a properties asset take precedence; without one, the saved
        // SharedPreferences are used.
        mPreferences = new MIDletPreferences(this);
        Properties prefs = MIDletPreferencesPropertiesLoader.getPreferencesProperties(mActivity);
        if (prefs != null) {
            mPreferences.loadFromProperties(prefs);
        } else {
            mPreferences.loadFromSharedPreferences();
        }

        // A missing or unreadable JAD stops startup here, before any device object is built.
        mJadProperties = loadJadProperties();
        if (mJadProperties == null) {
            Log.e(TAG, "no " + DbConstants.DEFAULT_JAD_FILENAME + " in the assets");
            return false;
        }
        // Registered before the IDroidEmulator below, whose getAppProperty reads through
        // JadPropertiesManager.
        JadPropertiesManager.getInstance().setDefaultJadProperties(mJadProperties);

        // MIDletScreen may request a window feature, so it comes before any content view
        mMIDletScreen = new MIDletScreen(this);

        if (mActivity instanceof MIDletLauncher) {
            ((MIDletLauncher) mActivity).setActivityDelegate(this);
        }

        mInputMethod = new AndroidInputMethod(this);
        // Without a keycodes asset the input method keeps its own key mapping.
        Properties keyCodes = loadAssetProperties(DbConstants.KEYCODES_FILENAME);
        if (keyCodes != null) {
            mInputMethod.setAndroidToCanvasKeyCodes(keyCodes);
        }
        final DeviceDisplay deviceDisplay = new AndroidDeviceDisplay(this);
        final FontManager fontManager = new AndroidFontManager();
        // getDeviceInputMethod reads the mInputMethod field on each call rather than a captured
        // local.
        mDroidContext = new DroidContext() {
            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public InputMethod getDeviceInputMethod() {
                return mInputMethod;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }
        };
        // The device is initialised before it is registered, so anything that later asks
        // DeviceFactory gets an initialised device.
        mDevice = new AndroidDevice(this);
        mDevice.init();
        DeviceFactory.setDevice(mDevice);

        new Display(this);
        // Routes the MIDlet's getAppProperty, platformRequest and checkPermission calls to the JAD
        // and to the private methods of this class.
        MIDletBridge.setDroidEmulator(new IDroidEmulator() {
            public String getAppProperty(String key) {
                return JadPropertiesManager.getInstance().getAppProperty(key);
            }

            public boolean platformRequest(String url) throws ConnectionNotFoundException {
                return requestPlatformService(url);
            }

            public int checkPermission(String permission) {
                return checkMIDletPermission(permission);
            }
        });
        PhoneInfo.init(this);
        AndroidPIM.init(this);
        AndroidFileSystemRegistry.init(getApplicationContext());
        AndroidMediaManager.initMMAPI();
        ConnectionFactory.init(this);
        // The sticky trackball exists only when this preference is set; without it,
        // onTrackballEvent returns false.
        if (mPreferences.getStickyTrackball()) {
            mStickyTrackball = new StickyTrackball(this);
        }

        // A null intent or an absent extra passes null, and the choice is left to MIDletSelector.
        String className = (intent != null) ? intent.getStringExtra(MIDLET_CLASS_NAME_EXTRA) : null;
        new MIDletSelector(this).selectMIDlet(className);
        return true;
    }

    /**
     * Any IOException, including a missing asset, yields null; the stream is closed even when
     * parsing fails.
     */
    private JadProperties loadJadProperties() {
        try {
            InputStream is = mActivity.getAssets().open(DbConstants.DEFAULT_JAD_FILENAME);
            try {
                JadProperties jad = new JadProperties();
                jad.load(is);
                return jad;
            } finally {
                is.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Same pattern as loadJadProperties, using java.util.Properties; null means the asset is
     * missing or unreadable.
     */
    private Properties loadAssetProperties(String name) {
        try {
            InputStream is = mActivity.getAssets().open(name);
            try {
                Properties props = new Properties();
                props.load(is);
                return props;
            } finally {
                is.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Loads the MIDlet class with the application's class loader, shows the
     * MIDlet screen, then creates the MIDlet and calls its startApp on the
     * MIDlet thread.
     */
    public void runMIDlet(String className) {
        final Class<?> midletClass;
        try {
            // initialize=false defers the class's static initialisers until newInstance runs on
            // the MIDlet thread, instead of running them on the calling thread.
            midletClass = Class.forName(className, false, mActivity.getClassLoader());
        } catch (ClassNotFoundException e) {
            showErrorAndExit("MIDlet class not found: " + className);
            return;
        }
        // caches the orientation and sets the content view (in place of the selection list)
        mMIDletScreen.handleConfigurationChange();
        // Both flags are set before the post, so a pause that arrives before startApp runs is
        // queued behind the creation on the same handler.
        mSuiteStarted = true;
        mSuiteForeground = true;
        mMIDletHandler.post(new Runnable() {
            public void run() {
                try {
                    // Construction and startApp share one catch; if construction throws,
                    // mMIDletAccess stays null and later life-cycle posts do nothing.
                    MIDlet midlet = (MIDlet) midletClass.newInstance();
                    mMIDletAccess = MIDletBridge.getMIDletAccess(midlet);
                    mMIDletAccess.startApp();
                } catch (Throwable t) {
                    CrashReporter.crashReport(t);
                }
            }
        });
    }

    public void showErrorAndExit(String msg) {
        Log.e(TAG, msg);
        UIUtils.showErrorAndExit(mActivity, msg);
    }

    // ------- the MIDlet's requests --------------------------------------

    /**
     * The suite ends: the MIDlet said so or the user pressed Exit. The
     * activity finishes; its destroy cleans up.
     */
    public void notifyMIDletDestroyed() {
        // Only the foreground flag changes here; mSuiteStarted stays true until destroySuite
        // clears it.
        mSuiteForeground = false;
        // finish is posted through UIUtils rather than called on the caller's thread.
        UIUtils.post(new Runnable() {
            public void run() {
                mActivity.finish();
            }
        });
    }

    /**
     * Records that the MIDlet paused itself without posting pauseApp; while this flag is set, the
     * host's pause and resume leave the MIDlet alone.
     */
    public void notifyMIDletPaused() {
        mMIDletPaused = true;
        mSuiteForeground = false;
    }

    public void resumeMIDletRequest() {
        // A request made while the host activity is paused is dropped, and the MIDlet stays paused
        // after the activity resumes until another request comes.
        if (mMIDletPaused && !mActivityPaused) {
            mMIDletPaused = false;
            mSuiteForeground = true;
            postLifecycleCall(true);
        }
    }

    /**
     * A null or empty URL does nothing. Otherwise a VIEW intent for the URL starts in a new task;
     * if no activity handles it, the failure becomes ConnectionNotFoundException. Both paths that
     * return give false.
     */
    private boolean requestPlatformService(String url) throws ConnectionNotFoundException {
        if (url == null || url.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new ConnectionNotFoundException("no application handles " + url);
        }
        return false;
    }

    /**
     * 1 when the JAD asks for the permission, -1 (unknown, the user would be
     * asked) otherwise.
     */
    private int checkMIDletPermission(String permission) {
        // Required permissions are checked before optional ones. For example, with
        // MIDlet-Permissions "javax.microedition.io.Connector.http,
        // javax.microedition.io.Connector.socket", the value splits at the comma, and after
        // trimming a request for javax.microedition.io.Connector.socket matches and gives 1; an
        // absent attribute is skipped.
        String[] keys = { "MIDlet-Permissions", "MIDlet-Permissions-Opt" };
        for (String key : keys) {
            String list = JadPropertiesManager.getInstance().getAppProperty(key);
            if (list != null) {
                for (String p : list.split(",")) {
                    if (p.trim().equals(permission)) {
                        return 1;
                    }
                }
            }
        }
        return -1;
    }

    // ------- what the runtime asks for ----------------------------------

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Answers with the host activity's application context, which initMIDletSuite hands to
     * AndroidFileSystemRegistry.init.
     */
    @Override
    public Context getApplicationContext() {
        return mActivity.getApplicationContext();
    }

    /**
     * Null until setDisplayAccess is called; the key, menu and soft-key methods below dereference
     * it, so it must be set before they run.
     */
    public DisplayAccess getDisplayAccess() {
        return mDisplayAccess;
    }

    public void setDisplayAccess(DisplayAccess displayAccess) {
        mDisplayAccess = displayAccess;
    }

    public DroidContext getDroidContext() {
        return mDroidContext;
    }

    /** A handler on a background thread, never the UI thread. */
    public Handler getExtraHandler() {
        return mExtraHandler;
    }

    public JadProperties getJadProperties() {
        return mJadProperties;
    }

    public MIDletPreferences getMIDletPreferences() {
        return mPreferences;
    }

    public MIDletScreen getMIDletScreen() {
        return mMIDletScreen;
    }

    public void setMidletContentView(View view) {
        mMIDletScreen.setMIDletDisplayable(view);
    }

    /**
     * Dispatches the command shown on a soft key: 0 left, 1 right.
     * @return false if the soft key shows no command
     */
    public boolean dispatchSoftKeyCommand(int softKey) {
        // Soft keys index the command list: with one command, softKey 0 dispatches it, and softKey
        // 1 returns false because 1 >= size 1.
        if (softKey >= mDisplayAccess.getCommands().size()) {
            return false;
        }
        mDisplayAccess.dispatchCommand(softKey);
        return true;
    }

    /**
     * The MIDlet area has a new size: the scaled rectangle follows it, and a
     * canvas resizes its off-screen buffer to the MIDlet's display size.
     */
    public void notifyMIDletDisplaySizeChanged(int width, int height) {
        // The real area always takes the new size, but the canvas gets the MIDlet's original size
        // under scale to fit: a 480x800 area with a 240x320 MIDlet tells the canvas 240x320, while
        // without scaling it gets 480x800.
        AndroidDeviceDisplay.setRealArea(width, height);
        Displayable current = mDisplayAccess.getCurrent();
        if (current != null && current.getUI() instanceof AndroidCanvasUI) {
            if (AndroidDeviceDisplay.sScaleToFit) {
                width = AndroidDeviceDisplay.sMidletOrgWidth;
                height = AndroidDeviceDisplay.sMidletOrgHeight;
            }
            ((AndroidCanvasUI) current.getUI()).notifyDisplaySizeChanged(width, height);
        }
    }

    public boolean isMIDletSuiteStarted() {
        return mSuiteStarted;
    }

    public boolean isMIDletSuiteForeground() {
        return mSuiteForeground;
    }

    // ------- the activity delegate --------------------------------------

    /**
     * Receives the host's life cycle (MIDletLauncher.ACTION_ON_*).
     */
    @Override
    public void setIntent(Intent intent) {
        // The host passes its life cycle as intents carrying these actions; any other action is
        // ignored.
        String action = intent.getAction();
        if (MIDletLauncher.ACTION_ON_PAUSE.equals(action)) {
            mActivityPaused = true;
            // pauseApp is posted only if the MIDlet started and has not already paused itself, so
            // it is never sent twice.
            if (mSuiteStarted && !mMIDletPaused) {
                mSuiteForeground = false;
                postLifecycleCall(false);
            }
        } else if (MIDletLauncher.ACTION_ON_RESUME.equals(action)) {
            // the resume right after onCreate finds the MIDlet already started
            if (mActivityPaused && mSuiteStarted && !mMIDletPaused) {
                mSuiteForeground = true;
                postLifecycleCall(true);
            }
            mActivityPaused = false;
        } else if (MIDletLauncher.ACTION_ON_DESTROY.equals(action)) {
            // destroySuite is posted to the MIDlet queue, so it runs after any startApp or
            // pauseApp already posted.
            mSuiteForeground = false;
            mMIDletHandler.post(new Runnable() {
                public void run() {
                    destroySuite();
                }
            });
        }
    }

    /**
     * start true posts startApp and false posts pauseApp; when the post runs, a MIDlet that was
     * never created (mMIDletAccess null) is skipped.
     */
    private void postLifecycleCall(final boolean start) {
        mMIDletHandler.post(new Runnable() {
            public void run() {
                if (mMIDletAccess == null) {
                    return;
                }
                try {
                    if (start) {
                        mMIDletAccess.startApp();
                    } else {
                        mMIDletAccess.pauseApp();
                    }
                } catch (Throwable t) {
                    CrashReporter.crashReport(t);
                }
            }
        });
    }

    /**
     * destroyApp(true) is unconditional; a throwable from it is reported and teardown continues.
     */
    private void destroySuite() {
        try {
            if (mMIDletAccess != null) {
                mMIDletAccess.destroyApp(true);
            }
        } catch (Throwable t) {
            CrashReporter.crashReport(t);
        }
        mSuiteStarted = false;
        // the UI thread removes the window first; its views still report to the Display
        UIUtils.post(new Runnable() {
            public void run() {
                cleanUp();
            }
        });
    }

    /**
     * Runs last, on the UI thread; quitting the HandlerThreads ends both loopers, so nothing
     * posted to either handler afterwards runs.
     */
    private void cleanUp() {
        if (mDisplayAccess != null) {
            mDisplayAccess.clean();
        }
        if (mDevice != null) {
            mDevice.destroy();
        }
        mExtraThread.quit();
        mMIDletThread.quit();
        if (mPreferences.getFullExitAfterMIDletDestroy()) {
            // one Display per process: a new start needs a new process
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Code 0 means the Android key has no J2ME mapping; returning false for it, for the
        // command key and for special keys lets Android handle the press.
        int code = mInputMethod.getJ2meKeyCodeFromAndroid(keyCode);
        if (code == 0 || code == AndroidInputMethod.CommandKeyCode
                || mInputMethod.isSpecialAndroidKey(keyCode)) {
            return false;
        }
        // When a key is held, the first event (repeat count 0) sends keyPressed and later ones
        // send keyRepeated.
        if (event.getRepeatCount() > 0) {
            mDisplayAccess.keyRepeated(code);
        } else {
            mDisplayAccess.keyPressed(code);
        }
        return true;
    }

    /**
     * A special Android key (back, volume...) sends no key event; mapped to a
     * soft key, it dispatches that soft key's command, else Android handles it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int code = mInputMethod.getJ2meKeyCodeFromAndroid(keyCode);
        if (code == 0 || code == AndroidInputMethod.CommandKeyCode) {
            return false;
        }
        // For example, if back is a special key mapped to the right soft key, it sends no
        // keyReleased. With two or more commands, the second is dispatched and the key is
        // consumed; with fewer, false lets Android handle back. A non-special soft key is consumed
        // either way.
        boolean special = mInputMethod.isSpecialAndroidKey(keyCode);
        if (!special) {
            mDisplayAccess.keyReleased(code);
        }
        if (code == AndroidInputMethod.LeftSoftKeyCode || code == AndroidInputMethod.RightSoftKeyCode) {
            boolean dispatched = dispatchSoftKeyCommand(code == AndroidInputMethod.LeftSoftKeyCode ? 0 : 1);
            return dispatched || !special;
        }
        return !special;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time from the current commands; each item's id and order are
        // the command's index, which onOptionsItemSelected passes back to dispatchCommand.
        menu.clear();
        Vector<Command> commands = mDisplayAccess.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command cmd = commands.get(i);
            // BACK commands appear only with the show-back-in-menu preference; with no items the
            // method returns false and no menu is shown.
            if (cmd.getCommandType() != Command.BACK || mPreferences.getShowBackInMenu()) {
                menu.add(Menu.NONE, i, i, cmd.getLabel());
            }
        }
        return menu.size() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mDisplayAccess.dispatchCommand(item.getItemId());
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // With the trackball disabled, events are consumed, so neither the MIDlet nor Android
        // reacts to them.
        if (mPreferences.getDisableTrackball()) {
            return true;
        }
        return (mStickyTrackball != null) ? mStickyTrackball.onTrackballEvent(event) : false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs the same screen update that runMIDlet performs before starting the MIDlet.
        mMIDletScreen.handleConfigurationChange();
    }
}
