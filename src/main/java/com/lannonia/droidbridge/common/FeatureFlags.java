package com.lannonia.droidbridge.common;

import android.content.Context;

/**
 * A simple class to allow "commenting out" features.
 */
public class FeatureFlags {
    public static boolean isFeatureEnabled(Context context) {
        return true;
    }
}
