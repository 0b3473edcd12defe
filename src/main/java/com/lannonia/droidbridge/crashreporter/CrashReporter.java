package com.lannonia.droidbridge.crashreporter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.DbConstants;

/**
 * Reports a throwable that escaped the MIDlet: it is logged and, unless the
 * disable_crash_reporter preference is set, handed to the crash report
 * activity. Called from worker threads; it never throws.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    public static void crashReport(Throwable t) {
        try {
            String trace = Log.getStackTraceString(t);
            Log.e(TAG, "uncaught throwable in MIDlet: " + trace);

            MIDLetManager manager = MIDLetManager.getInstance();
            if (manager == null) {
                return;
            }
            if (manager.getMIDletPreferences().getDisableCrashReporter()) {
                return;
            }
            Activity activity = manager.getActivity();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(DbConstants.DB_PACKAGE, DbConstants.CRASH_REPORT_ACTIVITY));
            intent.putExtra(Intent.EXTRA_TEXT, trace);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable reportError) {
            Log.w(TAG, "crash report failed: " + reportError);
        }
    }
}
