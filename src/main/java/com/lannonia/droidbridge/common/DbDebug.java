package com.lannonia.droidbridge.common;

/**
 * Centralized debug definitions for all classes in this application
 * 
 */
public class DbDebug {
    /** Basic debug mode. */
    public static final boolean LOGV = true;
}
