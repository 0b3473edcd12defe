/*
 * Keeps one process-wide SharedPreferences file named "db" that stores an integer version code.
 * Every public method calls setContext first, so the file is opened on first use from whichever
 * context arrives first. On that first open, a missing structure version (read as 0) causes the
 * file to be cleared and seeded with version code 1 and structure version PREFS_VERSION. A stored
 * version that is nonzero but lower goes to upgradePreferences instead.
 */
package com.lannonia.droidbridge.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DbPreferences
{
    private static final String PREFS_NAME = "db";
    private static final int PREFS_VERSION = 1; 

    /** Key for the Preferences structure version.
     */
    public static final String VERSION_KEY = "prefs_version";

    /** Key for the version code.
     */
    public static final String VERSION_CODE_KEY = "version_code";

    /**
     * Set on the first setContext call and never reset, so contexts passed in later calls are
     * ignored.
     */
    private static boolean mInitialized = false;

    private static Context mContext;
    private static SharedPreferences mPrefs;

    public static synchronized void setContext(Context context)
    {
        if (! mInitialized)
        {
            mInitialized = true;
            // The application context is stored, so a passed Activity is not held by the static
            // field.
            mContext = context.getApplicationContext();
            initPreferences();
        }
    }

    public static synchronized int getVersionCode(Context context)
    {
        setContext(context);
        // A freshly seeded file reads 1 here, so 0 appears only if the key was removed after
        // setup.
        return mPrefs.getInt(VERSION_CODE_KEY, 0);
    }
    
    public static synchronized void setVersionCode(Context context, int code)
    {
        setContext(context);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(VERSION_CODE_KEY, code);
        // commit writes synchronously before returning.
        editor.commit();
    }
    
    private static void initPreferences()
    {
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int prefsVersion = mPrefs.getInt(VERSION_KEY, 0);

        if (prefsVersion == 0)
        {
            // No version of the prefs structure detected
            initNewPreferences();
        }
        else if (prefsVersion < PREFS_VERSION)
        {
            upgradePreferences();
        }
        // future prefs structure upgrades would take place here
    }

    private static void initNewPreferences()
    {
        SharedPreferences.Editor editor = mPrefs.edit();
        // Clears any keys already present before seeding the defaults.
        editor.clear();
        editor.putInt(VERSION_CODE_KEY, 1);
        editor.putInt(VERSION_KEY, PREFS_VERSION);
        editor.commit();
    }
    
    private static void upgradePreferences()
    {
        // upgrade code goes here
    }
}
