/*
 * Builds the MIDlet preference Properties by loading db_prefs.txt from the app's assets and
 * overlaying any Properties supplied through setExternalProperties.
 */
package com.lannonia.droidbridge.common;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Simple class to load Properties for MIDlets
 * 
 */
public class MIDletPreferencesPropertiesLoader {
    
    private static final String TAG = "MIDletPreferencesPropertiesLoader";
    
    /**
     * Shared static state that must be set before getPreferencesProperties is called for it to
     * take part.
     */
    private static Properties sExternalProps;
    
    
    public static void setExternalProperties(Properties props) {
        sExternalProps = props;
    }
    
    
    public static Properties getPreferencesProperties(Context context) {
        
        Properties props = loadPreferencesFromDbPrefs(context);
        // External values overwrite file values that have the same key. When the file cannot be
        // loaded, the external object itself is returned, so the result may be null and changes to
        // it also change the external object.
        if (props != null) {
            if (sExternalProps != null) {
                Enumeration<?> enm = sExternalProps.propertyNames();
                while (enm.hasMoreElements()) {
                    Object keyObj = enm.nextElement();
                    String key = keyObj.toString();
                    String value = sExternalProps.getProperty(key);
                    props.put(key, value);
                }
            }
        } else {
            props = sExternalProps;
        }
        return props;
    }
    
    
    private static Properties loadPreferencesFromDbPrefs(Context context) {
        try {
            // A missing file is logged as a warning and any other IOException is printed; in both
            // cases this method returns null.
            InputStream is = context.getAssets().open(DbConstants.ASSETS_PREFS);
            Properties props = new Properties();
            if (is != null) {
                try {
                    props.load(is);
                } finally {
                    is.close();
                }
                return props;
            }
        } catch (FileNotFoundException fnfe) {
            Log.w(TAG, "db_prefs not found");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

}
