/*
 * Builds version strings from three numeric constants and can append a revision number parsed from
 * a keyword string.
 */
package com.lannonia.droidbridge.common;

public class DbVersion {

    public static final int MAJOR_VERSION = 0;
    public static final int MINOR_VERSION = 5;
    public static final int INTERNAL_VERSION = 0;

    
    public static String getVersionString() {
        // Takes the text between the colon and the character just before the last '$', then trims
        // it. Here "$Rev: 2398 $" gives 2398, so the result is "0.5.0(2398)".
        int colon = REVISION.indexOf(':');
        int dollar = REVISION.lastIndexOf('$');
        String parsedRev = REVISION.substring(colon + 1, dollar - 1);
        int revNumber = Integer.parseInt(parsedRev.trim());
        String str = getShortVersionString();
        str += "(" + revNumber + ")";
        
        return str;
    }
    
    
    public static String getShortVersionString() {
        String str = String.valueOf(MAJOR_VERSION) + "." + MINOR_VERSION + "." +
            INTERNAL_VERSION;
        return str;
    }

    
    public static final String REVISION = "$Rev: 2398 $";
}
