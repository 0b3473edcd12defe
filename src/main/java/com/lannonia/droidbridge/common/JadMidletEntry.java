package com.lannonia.droidbridge.common;

/**
 * One "MIDlet-n: name, icon, class" entry of a JAD file or manifest.
 */
public class JadMidletEntry {

    private String mName;
    private String mIcon;
    private String mClassName;

    public JadMidletEntry(String name, String icon, String className) {
        mName = name;
        mIcon = icon;
        mClassName = className;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getClassName() {
        return mClassName;
    }
}
