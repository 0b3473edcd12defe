/*
 * Converts between SharedPreferences and Bundle by value type: String, Boolean, Integer, Float and
 * Long keep their type, and any other value is stored as its toString text.
 */
package com.lannonia.droidbridge.launcher;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PreferencesUtil {
    
    public static Bundle sharedPreferencesToBundle(SharedPreferences prefs)
    {
        Bundle b = new Bundle();

        Map<String,?> allPrefs = prefs.getAll();
        Set<String>   keys     = allPrefs.keySet();
        Iterator<String> it    = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object o   = allPrefs.get(key);
            // A string-set preference matches none of the checked types and falls to the last
            // branch, so it comes back as one string such as "[a, b]".
            if (o instanceof String)       { b.putString (key, (String) o); }
            else if (o instanceof Boolean) { b.putBoolean(key, (Boolean)o); }
            else if (o instanceof Integer) { b.putInt    (key, (Integer)o); }
            else if (o instanceof Float)   { b.putFloat  (key, (Float) o); }
            else if (o instanceof Long)    { b.putLong   (key, (Long)  o); }
            else                           { b.putString (key, o.toString()); }
        }

        return b;
    }

    public static void bundleToSharedPreferences(Bundle b, SharedPreferences prefs)
    {
        SharedPreferences.Editor ed = prefs.edit();

        // Clearing first makes the store match the Bundle exactly: keys missing from it are
        // removed when the edit commits.
        ed.clear();

        Set<String>      keys = b.keySet();
        Iterator<String> it   = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object o   = b.get(key);
            // Other Bundle types, such as double, are saved as strings, so a Double 1.5 is read
            // back as the text "1.5".
            if (o instanceof String)       { ed.putString (key, (String) o); }
            else if (o instanceof Boolean) { ed.putBoolean(key, (Boolean)o); }
            else if (o instanceof Integer) { ed.putInt    (key, (Integer)o); }
            else if (o instanceof Float)   { ed.putFloat  (key, (Float) o); }
            else if (o instanceof Long)    { ed.putLong   (key, (Long)  o); }
            else                           { ed.putString (key, o.toString()); }
        }

        // commit writes synchronously, and the clear and all puts are applied together.
        ed.commit();
    }

}
