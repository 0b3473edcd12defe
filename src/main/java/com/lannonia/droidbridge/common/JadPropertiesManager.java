/*
 * Resolves application property keys through one shared instance that checks three sources in
 * order: Properties registered as before, then the default JadProperties, then Properties
 * registered as after. Sources can be set through the setters and register methods in any order.
 * getAppProperty returns the first non-null value it finds.
 */
package com.lannonia.droidbridge.common;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Singleton class to manage all application properties that a MIDlet might
 * access. <p>
 * 
 * Properties registered "before" are searched first, then the default
 * {@link JadProperties} (unless disabled), and finally the properties
 * registered "after". Properties can be registered at any time
 * (before or after initializing {@link #setDefaultJadProperties(JadProperties)}).
 * 
 */
public class JadPropertiesManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static JadPropertiesManager sInstance =
        new JadPropertiesManager();
    
    private JadProperties mJadProps;
    private Vector<Properties> mBeforeProps;
    private Vector<Properties> mAfterProps;
    /**
     * When true, getAppProperty skips mJadProps even if it is set.
     */
    private boolean mDisableDefaultProps;
    
    
    private JadPropertiesManager() {
    }
    
    
    public static JadPropertiesManager getInstance() {
        return sInstance;
    }
    
    
    public void setDefaultJadProperties(JadProperties props) {
        mJadProps = props;
    }
    
    
    public void setDefaultPropsDisabled(boolean disable) {
        mDisableDefaultProps = disable;
    }
    
    
    /**
     * The list is created on first use and stays null until then, which searchPropsVector treats
     * as empty. Within one list, earlier registrations win over later ones.
     */
    public void registerPropertiesBefore(Properties props) {
        if (mBeforeProps == null) {
            mBeforeProps = new Vector<Properties>();
        }
        mBeforeProps.add(props);
    }
    
    
    public void registerPropertiesAfter(Properties props) {
        if (mAfterProps == null) {
            mAfterProps = new Vector<Properties>();
        }
        mAfterProps.add(props);
    }
    
    
    public String getAppProperty(String key) {
        String retValue = searchPropsVector(mBeforeProps, key);
        if (retValue == null) {
            // For example, if no before set holds the key and mJadProps returns a value, that
            // value is returned and the after sets are never checked.
            if (!mDisableDefaultProps && mJadProps != null) {
                retValue = mJadProps.getProperty(key);
                if (retValue != null) {
                    return retValue;
                }
            }
            retValue = searchPropsVector(mAfterProps, key);
        }
        return retValue;
    }
    
    
    /**
     * Returns null for a null vector or when no Properties in it holds the key.
     */
    private String searchPropsVector(Vector<Properties> vec, String key) {
        if (vec != null) {
            Iterator<Properties> it = vec.iterator();
            while (it.hasNext()) {
                Properties props = it.next();
                String retValue = props.getProperty(key);
                if (retValue != null) {
                    return retValue;
                }
            }
        }
        return null;
    }
}
