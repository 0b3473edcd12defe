/*
 * Writes JVM-wide system properties that MIDlet code reads. setProperty clears the key when the
 * value is null, because System.setProperty throws on a null value.
 */
package com.lannonia.droidbridge.util;

/**
 * The system properties a MIDlet reads with System.getProperty.
 */
public class MIDletSystemProperties {

    public static void setProperty(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    public static void clearProperty(String key) {
        System.clearProperty(key);
    }
}
