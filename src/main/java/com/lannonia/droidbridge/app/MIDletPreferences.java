/*
 * Loads the per-MIDlet display, input and workaround settings from one of two sources, the host
 * activity's Android SharedPreferences or a Properties object, and caches each value in a field
 * that a plain getter returns. A load method must run before the getters mean anything; until then
 * every field holds Java's default of false or 0. The shared-preferences path first runs the
 * static version check, which seeds or resets the stored defaults, and only then reads the values.
 * The three private readers pick the source on each call, preferring prefs over props, and throw
 * when neither has been set.
 */
package com.lannonia.droidbridge.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lannonia.droidbridge.common.util.Utils;

import java.util.Properties;

/**
 * Nothing here watches the store for changes, so a setting changed after loading is seen only
 * after another load call.
 */
public class MIDletPreferences {

    /**
     * 240x320 is the fallback for both the display size keys and the original MIDlet size keys,
     * both when caching and when seeding defaults.
     */
    public static final int DEFAULT_MIDLET_WIDTH = 240;
    public static final int DEFAULT_MIDLET_HEIGHT = 320;
    /**
     * The midlet_org_* pair is kept apart from display_width/display_height; all four are integers
     * stored as strings.
     */
    public static final String ORG_WIDTH_KEY = "midlet_org_width";
    public static final String ORG_HEIGHT_KEY = "midlet_org_height";
    public static final String WIDTH_KEY = "display_width";
    public static final String HEIGHT_KEY = "display_height";
    public static final String USE_MAX_SIZE_KEY = "use_max_display_size";
    /**
     * Orientation is stored as one of the three string values below and turned into a numeric code
     * when cached.
     */
    public static final String ORIENTATION_KEY = "display_orientation";
    public static final String ORIENTATION_PHONE = "USE_PHONE";
    public static final String ORIENTATION_PORTRAIT = "PORTRAIT";
    public static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";
    public static final String SHOW_ON_SCREEN_CONTROLS_KEY = "show_on_screen_controls";
    public static final String CANVAS_RIGHT_TO_LEFT_SUPPORT_KEY = "canvas_rtl_support";
    public static final String DISABLE_CRASH_REPORTER_KEY = "disable_crash_reporter";
    public static final String EXIT_AFTER_MIDLET_DESTROY_KEY = "full_exit_after_midlet_destroy";
    public static final String USE_16_BIT_BITMAPS_KEY = "use_16_bit_bitmaps";
    public static final String SCALE_TO_FIT_KEY = "scale_to_fit";
    public static final String SCALE_TO_FIT_FILTER_KEY = "scale_to_fit_filter";
    public static final String SCALE_TO_FIT_KEEP_ASPECT = "scale_to_fit_keep_aspect";
    public static final String REMOVE_TITLE_BAR_KEY = "remove_android_title_bar";
    public static final String KEEP_SCREEN_ON_KEY = "keep_screen_on";
    public static final String LCDUI_SMALL_FONT_SIZE_KEY = "lcdui_small_font_size";
    public static final String LCDUI_MEDIUM_FONT_SIZE_KEY = "lcdui_medium_font_size";
    public static final String LCDUI_LARGE_FONT_SIZE_KEY = "lcdui_large_font_size";
    public static final String METHOD_TRACING_SUPPORT_KEY = "method_tracing_support";
    public static final String CANVAS_FULL_SCREEN_HIDE_CONTROL_AREA_KEY = "canvas_full_screen_hide_control_area";
    public static final String CANVAS_FULL_SCREEN_HIDE_TITLE_KEY = "canvas_full_screen_hide_title";
    public static final String ANDROID_FULL_SCREEN_MODE_KEY = "android_full_screen";
    public static final String VIRTUAL_NUM_KEYPAD_KEY = "virtual_num_keypad";
    public static final String VIRTUAL_NUM_KEYPAD_USE_ANDROID = "virtual_num_keypad_use_android";
    public static final String HTTP_CONTENT_LENGTH_HACK = "http_content_length_hack";
    public static final String MIDLET_KILL_SWITCH = "midlet_kill_switch";
    public static final String CONTROL_AREA_DYNAMIC_SOFT_BUTTONS = "control_area_dynamic_soft_buttons";
    public static final String SOFT_INPUT_MODE_RESIZE = "soft_input_mode_resize";
    public static final String TEXT_BOX_AUTO_SOFT_INPUT = "text_box_auto_soft_input";
    public static final String IDEN_LOCATION_PROVIDER_HACK = "iden_location_provider_hack";
    public static final String FORCE_LOCATION_PROVIDER = "force_location_provider";
    public static final String NO_SUPPRESS_SOFT_KEY_EVENTS_HACK = "no_suppress_soft_key_events_hack";
    public static final String SOFT_ARROWS_KEY = "soft_arrows_key";
    public static final String A_KEY = "a_key";
    public static final String STICKY_TRACKBALL_KEY = "sticky_trackball";
    public static final String CANVAS_PAINT_FILL_RECT_HACK = "canvas_paint_fill_rect_hack";
    public static final String CANVAS_PAINT_FILL_RECT_COLOR = "canvas_paint_fill_rect_color";
    public static final String FORCE_16_BIT_IMMUTABLE_BITMAPS = "force_16_bit_immutable_bitmaps";
    public static final String JUMPING_LAYOUT_HACK = "jumping_layout_hack";
    public static final String EXIT_KEY = "exit_key";
    public static final String HIDE_UNUSED_SOFT_KEYS = "hide_unused_soft_keys";
    public static final String DISABLE_TRACKBALL_KEY = "disable_trackball";
    public static final String ORIENTATION_CHANGE_REBUILD_LAYOUT_HACK = "orientation_change_rebuild_layout_hack";
    public static final String COMMANDS_REVERSE_SORTING = "commands_reverse_sorting";
    public static final String SHOW_BACK_IN_MENU = "show_back_in_menu";

    /**
     * Written with putInt and read with getInt, unlike the integer settings, which are stored as
     * strings.
     */
    public static final String VERSION_KEY = "prefs_version";
    /**
     * A store with a lower nonzero version goes through upgradeMIDletPreferences; only
     * initDefaultMIDletPreferences writes this number into the store.
     */
    public static final int DB_PREFS_VERSION = 3;

    private boolean useMaxDisplaySize;
    private int displayWidth;
    private int displayHeight;
    /**
     * Derived from the orientation string rather than stored directly.
     */
    private int displayOrientation;
    private boolean showOnScreenControls;
    private boolean canvasRtlSupport;
    private boolean disableCrashReporter;
    private boolean fullExitAfterMIDletDestroy;
    private boolean use16bitBitmaps;
    private boolean scaleToFit;
    private int midletOrgWidth;
    private int midletOrgHeight;
    private boolean globalRemoveAndroidTitleBar;
    private boolean keepScreenOn;
    private int lcduiSmallFontSize;
    private int lcduiMediumFontSize;
    private int lcduiLargeFontSize;
    private boolean methodTracingSupport;
    private boolean canvasFullScreenHideControlArea;
    private boolean canvasFullScreenHideTitle;
    private boolean androidFullScreenMode;
    private boolean virtualNumKeypad;
    private boolean httpContentLengthHack;
    private boolean midletKillSwitch;
    private boolean controlAreaDynamicSoftButtons;
    private boolean softInputModeResize;
    private boolean textBoxAutoSoftInput;
    private boolean idenLocationProviderHack;
    private boolean scaleToFitFilter;
    private boolean forceLocationProvider;
    private boolean scaleToFitKeepAspect;
    private boolean noSuppressSoftKeyEventsHack;
    private boolean softArrowsKey;
    private boolean a_key;
    private boolean stickyTrackball;
    private boolean canvasPaintFillRectHack;
    private int canvasPaintFillRectColor;
    private boolean virtualNumKeypadUseAndroid;
    private boolean force16bitImmutableBitmaps;
    private boolean jumpingLayoutHack;
    private boolean exit_key;
    private boolean hideUnusedSoftKeys;
    private boolean disableTrackball;
    private boolean orientationChangeRebuildLayoutHack;
    private boolean commandsReverseSorting;
    private boolean showBackInMenu;


    /**
     * prefs and props are the two possible sources; both stay null until a load method sets one.
     */
    private MIDLetManager manager;
    private Activity activity;
    private SharedPreferences prefs;
    private Properties props;

    /**
     * Does not load anything; the getters return false or 0 until loadFromSharedPreferences or
     * loadFromProperties runs.
     */
    public MIDletPreferences(MIDLetManager midletManager) {
        manager = midletManager;
        activity = manager.getActivity();
    }


    /**
     * Activity.getPreferences gives a private store scoped to this activity class. The version
     * check runs before caching so a fresh or outdated store is seeded or reset first; reversing
     * the order would cache the old values for this run.
     */
    public void loadFromSharedPreferences() {
        prefs = activity.getPreferences(Context.MODE_PRIVATE);

        initMIDletPreferences(prefs);
        cacheMIDletPreferences();
    }


    /**
     * prefs is not cleared here: if loadFromSharedPreferences ran earlier on this instance, the
     * readers still take prefs first and these Properties are not consulted. The object is kept by
     * reference and read only during this call.
     */
    public void loadFromProperties(Properties midletProps) {
        props = midletProps;
        cacheMIDletPreferences();
    }

    /**
     * Reads each setting once through the typed readers. Absent keys take the literal defaults
     * here, which match the values initDefaultMIDletPreferences seeds for the keys it writes. If
     * no source is set, the first reader throws IllegalStateException and no field is updated.
     */
    private void cacheMIDletPreferences() {
        useMaxDisplaySize = getBooleanPreference(USE_MAX_SIZE_KEY, false);
        displayWidth = getIntegerPreference(WIDTH_KEY, DEFAULT_MIDLET_WIDTH);
        displayHeight = getIntegerPreference(HEIGHT_KEY, DEFAULT_MIDLET_HEIGHT);
        String orientationStr = getStringPreference(ORIENTATION_KEY, ORIENTATION_PHONE);
        // 0 = follow phone, 1 = portrait, 2 = landscape
        displayOrientation = 0;
        // Comparison is exact and case-sensitive: USE_PHONE, an empty string or "portrait" in
        // lower case all leave the code at 0.
        if (orientationStr.equals(ORIENTATION_PORTRAIT)) {
            displayOrientation = 1;
        } else if (orientationStr.equals(ORIENTATION_LANDSCAPE)) {
            displayOrientation = 2;
        }
        // Defaults to true, as do fullExitAfterMIDletDestroy and scaleToFitKeepAspect; every other
        // boolean setting defaults to false.
        showOnScreenControls = getBooleanPreference(SHOW_ON_SCREEN_CONTROLS_KEY, true);
        canvasRtlSupport = getBooleanPreference(CANVAS_RIGHT_TO_LEFT_SUPPORT_KEY, false);
        disableCrashReporter = getBooleanPreference(DISABLE_CRASH_REPORTER_KEY, false);
        fullExitAfterMIDletDestroy = getBooleanPreference(EXIT_AFTER_MIDLET_DESTROY_KEY, true);
        use16bitBitmaps = getBooleanPreference(USE_16_BIT_BITMAPS_KEY, false);
        scaleToFit = getBooleanPreference(SCALE_TO_FIT_KEY, false);
        midletOrgWidth = getIntegerPreference(ORG_WIDTH_KEY, DEFAULT_MIDLET_WIDTH);
        midletOrgHeight = getIntegerPreference(ORG_HEIGHT_KEY, DEFAULT_MIDLET_HEIGHT);
        globalRemoveAndroidTitleBar = getBooleanPreference(REMOVE_TITLE_BAR_KEY, false);
        keepScreenOn = getBooleanPreference(KEEP_SCREEN_ON_KEY, false);
        // Font sizes fall back to 12, 16 and 20 when the key is absent or the stored text does not
        // parse.
        lcduiSmallFontSize = getIntegerPreference(LCDUI_SMALL_FONT_SIZE_KEY, 12);
        lcduiMediumFontSize = getIntegerPreference(LCDUI_MEDIUM_FONT_SIZE_KEY, 16);
        lcduiLargeFontSize = getIntegerPreference(LCDUI_LARGE_FONT_SIZE_KEY, 20);
        methodTracingSupport = getBooleanPreference(METHOD_TRACING_SUPPORT_KEY, false);
        canvasFullScreenHideControlArea = getBooleanPreference(CANVAS_FULL_SCREEN_HIDE_CONTROL_AREA_KEY, false);
        canvasFullScreenHideTitle = getBooleanPreference(CANVAS_FULL_SCREEN_HIDE_TITLE_KEY, false);
        androidFullScreenMode = getBooleanPreference(ANDROID_FULL_SCREEN_MODE_KEY, false);
        virtualNumKeypad = getBooleanPreference(VIRTUAL_NUM_KEYPAD_KEY, false);
        httpContentLengthHack = getBooleanPreference(HTTP_CONTENT_LENGTH_HACK, false);
        midletKillSwitch = getBooleanPreference(MIDLET_KILL_SWITCH, false);
        controlAreaDynamicSoftButtons = getBooleanPreference(CONTROL_AREA_DYNAMIC_SOFT_BUTTONS, false);
        softInputModeResize = getBooleanPreference(SOFT_INPUT_MODE_RESIZE, false);
        textBoxAutoSoftInput = getBooleanPreference(TEXT_BOX_AUTO_SOFT_INPUT, false);
        idenLocationProviderHack = getBooleanPreference(IDEN_LOCATION_PROVIDER_HACK, false);
        scaleToFitFilter = getBooleanPreference(SCALE_TO_FIT_FILTER_KEY, false);
        forceLocationProvider = getBooleanPreference(FORCE_LOCATION_PROVIDER, false);
        scaleToFitKeepAspect = getBooleanPreference(SCALE_TO_FIT_KEEP_ASPECT, true);
        noSuppressSoftKeyEventsHack = getBooleanPreference(NO_SUPPRESS_SOFT_KEY_EVENTS_HACK, false);
        softArrowsKey = getBooleanPreference(SOFT_ARROWS_KEY, false);
        a_key = getBooleanPreference(A_KEY, false);
        stickyTrackball = getBooleanPreference(STICKY_TRACKBALL_KEY, false);
        canvasPaintFillRectHack = getBooleanPreference(CANVAS_PAINT_FILL_RECT_HACK, false);
        // Parsed as a decimal integer string from prefs: "16711680" gives that value, while hex
        // text such as "ff0000" fails to parse and gives 0.
        canvasPaintFillRectColor = getIntegerPreference(CANVAS_PAINT_FILL_RECT_COLOR, 0);
        virtualNumKeypadUseAndroid= getBooleanPreference(VIRTUAL_NUM_KEYPAD_USE_ANDROID, false);
        force16bitImmutableBitmaps = getBooleanPreference(FORCE_16_BIT_IMMUTABLE_BITMAPS, false);
        jumpingLayoutHack = getBooleanPreference(JUMPING_LAYOUT_HACK, false);
        exit_key = getBooleanPreference(EXIT_KEY, false);
        hideUnusedSoftKeys = getBooleanPreference(HIDE_UNUSED_SOFT_KEYS, false);
        disableTrackball = getBooleanPreference(DISABLE_TRACKBALL_KEY, false);
        orientationChangeRebuildLayoutHack = getBooleanPreference(ORIENTATION_CHANGE_REBUILD_LAYOUT_HACK, false);
        commandsReverseSorting = getBooleanPreference(COMMANDS_REVERSE_SORTING, false);
        showBackInMenu = getBooleanPreference(SHOW_BACK_IN_MENU, false);
    }


    /**
     * From prefs, a missing key returns defaultValue directly; from props, the raw property and
     * the default are both handed to Utils.checkNull.
     */
    private String getStringPreference(String key, String defaultValue) {
        String s;
        if (prefs != null) {
            s = prefs.getString(key, defaultValue);
        } else if (props != null) {
            s = Utils.checkNull(props.getProperty(key), defaultValue);
        } else {
            throw new IllegalStateException("no preferences source");
        }
        return s;
    }


    /**
     * Example: stored "480" gives 480; stored "48O", "" or a number beyond int range throws
     * NumberFormatException and gives defaultValue; no entry gives defaultValue. A key written
     * with putInt would make getString throw ClassCastException, which is not caught here.
     */
    private int getIntegerPreference(String key, int defaultValue) {
        int n;
        if (prefs != null) {
            // integer prefs are stored as strings
            String val = prefs.getString(key, null);
            if (val != null) {
                try {
                    n = Integer.parseInt(val);
                } catch (NumberFormatException nfe) {
                    n = defaultValue;
                }
            } else {
                n = defaultValue; // no preference value stored
            }
        } else if (props != null) {
            n = Utils.getIntProperty(props, key, defaultValue);
        } else {
            throw new IllegalStateException("no preferences source");
        }
        return n;
    }


    /**
     * prefs.getBoolean expects the key to have been stored as a boolean; on the props path,
     * parsing is left to Utils.getBooleanProperty.
     */
    private boolean getBooleanPreference(String key, boolean defaultValue) {
        boolean b;
        if (prefs != null) {
            b = prefs.getBoolean(key, defaultValue);
        } else if (props != null) {
            b = Utils.getBooleanProperty(props, key, defaultValue);
        } else {
            throw new IllegalStateException("no preferences source");
        }
        return b;
    }


    public boolean getUseMaxDisplaySize() {
        return useMaxDisplaySize;
    }


    public int getDisplayWidth() {
        return displayWidth;
    }


    public int getDisplayHeight() {
        return displayHeight;
    }


    /**
     * Returns 0 to follow the phone, 1 for portrait or 2 for landscape.
     */
    public int getDisplayOrientation() {
        return displayOrientation;
    }


    public boolean getShowOnScreenControls() {
        return showOnScreenControls;
    }


    public boolean getCanvasRtlSupport() {
        return canvasRtlSupport;
    }


    public boolean getDisableCrashReporter() {
        return disableCrashReporter;
    }


    public boolean getFullExitAfterMIDletDestroy() {
        return fullExitAfterMIDletDestroy;
    }


    public boolean getUse16bitBitmaps() {
        return use16bitBitmaps;
    }


    public boolean getScaleToFit() {
        return scaleToFit;
    }


    public int getMidletOrgWidth() {
        return midletOrgWidth;
    }


    public int getMidletOrgHeight() {
        return midletOrgHeight;
    }


	public boolean getGlobalRemoveAndroidTitleBar() {
		return globalRemoveAndroidTitleBar;
	}


	public boolean getKeepScreenOn() {
		return keepScreenOn;
	}


	public int getLCDUISmallFontSize() {
		return lcduiSmallFontSize;
	}


	public int getLCDUIMediumFontSize() {
		return lcduiMediumFontSize;
	}


	public int getLCDUILargeFontSize() {
		return lcduiLargeFontSize;
	}


	public boolean getMethodTracingSupport() {
		return methodTracingSupport;
	}


	public boolean getCanvasFullScreenHideControlArea() {
		return canvasFullScreenHideControlArea;
	}


	public boolean getCanvasFullScreenHideTitle() {
		return canvasFullScreenHideTitle;
	}


	public boolean getAndroidFullScreenMode() {
		return androidFullScreenMode;
	}


	public boolean getVirtualNumKeypad() {
		return virtualNumKeypad;
	}


	public boolean getHttpContentLengthHack() {
		return httpContentLengthHack;
	}


	public boolean getMIDletKillSwitch() {
		return midletKillSwitch;
	}


	public boolean getControlAreaDynamicSoftButtons() {
		return controlAreaDynamicSoftButtons;
	}


	public boolean getSoftInputModeResize() {
		return softInputModeResize;
	}


    public boolean getTextBoxAutoSoftInput() {
        return textBoxAutoSoftInput;
    }


    public boolean getIdenLocationProviderHack() {
        return idenLocationProviderHack;
    }


    public boolean getScaleToFitFilter() {
        return scaleToFitFilter;
    }


    public boolean getForceLocationProvider() {
        return forceLocationProvider;
    }


    public boolean getScaleToFitKeepAspect() {
        return scaleToFitKeepAspect;
    }


	public boolean getNoSuppressSoftKeyEventsHack() {
		return noSuppressSoftKeyEventsHack;
	}


	public boolean getSoftArrowsKey() {
		return softArrowsKey;
	}


	public boolean getA_key() {
		return a_key;
	}


	public boolean getStickyTrackball() {
		return stickyTrackball;
	}


	public boolean getCanvasPaintFillRectHack() {
		return canvasPaintFillRectHack;
	}


	public int getCanvasPaintFillRectColor() {
		return canvasPaintFillRectColor;
	}


	public boolean getVirtualNumKeypadUseAndroid() {
		return virtualNumKeypadUseAndroid;
	}


    public boolean getForce16bitImmutableBitmaps() {
		return force16bitImmutableBitmaps;
	}


    public boolean getJumpingLayoutHack() {
		return jumpingLayoutHack;
	}


    public boolean getExitKey() {
		return exit_key;
	}


    public boolean getHideUnusedSoftKeys() {
        return hideUnusedSoftKeys;
    }


    public boolean getDisableTrackball() {
		return disableTrackball;
	}


    public boolean getOrientationChangeRebuildLayoutHack() {
		return orientationChangeRebuildLayoutHack;
	}


    public boolean getCommandsReverseSorting() {
		return commandsReverseSorting;
	}


    public boolean getShowBackInMenu() {
        return showBackInMenu;
    }


    /**
     * Public and static, so a store can be prepared without an instance. Version 0 means the key
     * is absent and triggers seeding; 1 and 2 go to the upgrade; 3 or any higher value leaves the
     * store untouched.
     */
    public static void initMIDletPreferences(SharedPreferences prefs) {
        int version = prefs.getInt(VERSION_KEY, 0);
        if (version == 0) {
            // no preferences yet -- create default ones
            initDefaultMIDletPreferences(prefs);
        } else if (version < DB_PREFS_VERSION) {
            upgradeMIDletPreferences(prefs, version);
        }
    }

    /**
     * Every version below 3 is handled by reseeding, so user choices in the old store are
     * discarded rather than migrated. Example: a store at version 2 is cleared and rewritten at
     * version 3.
     */
    private static void upgradeMIDletPreferences(SharedPreferences prefs, int version) {
        // upgrade prefs to latest version
        if (version < 3) {
            initDefaultMIDletPreferences(prefs);
        }
    }

    /**
     * Under the Editor contract, clear() is applied before the puts at commit time whatever the
     * call order, so only the keys written here survive. Every other setting then falls back to
     * its default in cacheMIDletPreferences. Integer settings are written as strings to match
     * getIntegerPreference, and the version goes in the same commit as the defaults.
     */
    private static void initDefaultMIDletPreferences(SharedPreferences prefs) {
        SharedPreferences.Editor prefsEd = prefs.edit();
        prefsEd.clear();
        prefsEd.putBoolean(USE_MAX_SIZE_KEY, false);
        prefsEd.putString(WIDTH_KEY, String.valueOf(DEFAULT_MIDLET_WIDTH));
        prefsEd.putString(HEIGHT_KEY, String.valueOf(DEFAULT_MIDLET_HEIGHT));
        prefsEd.putString(ORIENTATION_KEY, ORIENTATION_PHONE);
        prefsEd.putBoolean(SHOW_ON_SCREEN_CONTROLS_KEY, true);
        prefsEd.putBoolean(CANVAS_RIGHT_TO_LEFT_SUPPORT_KEY, false);
        prefsEd.putBoolean(SCALE_TO_FIT_KEY, false);
        prefsEd.putString(ORG_WIDTH_KEY, String.valueOf(DEFAULT_MIDLET_WIDTH));
        prefsEd.putString(ORG_HEIGHT_KEY, String.valueOf(DEFAULT_MIDLET_HEIGHT));
        prefsEd.putInt(VERSION_KEY, DB_PREFS_VERSION);
        // commit writes synchronously, so the values are in place before loadFromSharedPreferences
        // goes on to read them.
        prefsEd.commit();
    }

}
