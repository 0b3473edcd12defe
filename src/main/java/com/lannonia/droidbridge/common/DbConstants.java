package com.lannonia.droidbridge.common;

public class DbConstants {
    /** package name of the DroidBridge application */
    public static final String DB_PACKAGE = "com.lannonia.db";
    
    /** Activity name of the Crash Report activity.
     * Should exist in {@link #DB_PACKAGE} */
    public static final String CRASH_REPORT_ACTIVITY = 
            "com.lannonia.db.CrashReportActivity";
    
    /** default name of JAD file present as a resource in every application */
    public static final String DEFAULT_JAD_FILENAME = "db.jad";
    
    /** name of the (optional) file that contains the key mappings */
    public static final String KEYCODES_FILENAME = "keycodes.txt";
    
    /** name of the (optional) file that contains the midlet preferences*/
    public static final String ASSETS_PREFS = "db_prefs.txt";

    /** name of the push registry permission */
    public static final String PUSH_REGISTRY_PERMISSION = 
        "javax.microedition.io.PushRegistry";
}
