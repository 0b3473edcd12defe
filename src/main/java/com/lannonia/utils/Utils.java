/*
 * Static helpers for reading MIDlet suite metadata from a JAR manifest, reading typed values from
 * Properties, extracting zip entries to disk and normalising strings. The JadProperties-based
 * lookups use a suite-level attribute first and fall back to the first MIDlet entry when it is
 * missing.
 */
package com.lannonia.utils;

import com.lannonia.droidbridge.common.JadMidletEntry;
import com.lannonia.droidbridge.common.JadProperties;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utils
{
    public static JadProperties extractManifestFromJar( ZipFile zip ) throws IOException
    {
        JadProperties result = null;
        // Tries the upper-case manifest name first, then the lower-case one; null means neither
        // entry could be opened.
        result = extractManifestFromZip( zip, "META-INF/MANIFEST.MF" );
        if ( result == null )
        {
            result = extractManifestFromZip( zip, "META-INF/manifest.mf" );
        }
        return result;
    }

    public static JadProperties extractManifestFromZip( ZipFile zip, String name ) throws IOException
    {
        // A ZipEntry carrying only a name is enough because ZipFile looks entries up by name, and
        // a missing entry gives a null stream, which becomes a null result; the stream is closed
        // once the manifest is loaded.
        InputStream in = zip.getInputStream( new ZipEntry( name ) );
        JadProperties result = null;
        if ( in != null )
        {
            result = new JadProperties();
            result.load( in );
            in.close();
        }
        return result;
    }
    public static String getMIDletIconName( JadProperties jp )
    {
        String iconStr = jp.getProperty( "MIDlet-Icon" );

        if (iconStr == null)
        {
            Vector<JadMidletEntry> midlets = jp.getMidletEntries();
            if ( midlets.size() > 0 )
            {
                JadMidletEntry midlet = midlets.get( 0 );
                iconStr = midlet.getIcon();
            }
        }
        // The leading '/' is dropped, so "/icons/a.png" becomes "icons/a.png"; null comes back
        // when neither the attribute nor a MIDlet entry gives an icon.
        if ( iconStr != null && iconStr.length() > 0 && iconStr.charAt( 0 ) == '/' )
        {
            iconStr = iconStr.substring( 1 );
        }
        return iconStr;
    }

    public static String encodeMIMEType( String protocol, String device )
    {
        return protocol + "/" + device;
    }

    public static String checkNull( String str, String defStr )
    {
        return str != null ? str : defStr;
    }
    /**
     * Never returns null: it gives the suite name, else the first MIDlet's name, else "".
     */
    public static String extractMIDletName( JadProperties jp )
    {
        String result = jp.getSuiteName();
        if (result == null)
        {
            Vector<JadMidletEntry> entries = jp.getMidletEntries();
            if ( entries.size() > 0 )
            {
                JadMidletEntry entry = entries.get( 0 );
                result = entry.getName();
            }
        }
        return checkNull( result, "" );
    }
    public static String reverseString( String str )
    {
        int length = str.length();
        StringBuffer buf = new StringBuffer( length );
        for ( int i = length - 1; i >= 0; --i )
        {
            buf.append( str.charAt( i ) );
        }
        return buf.toString();
    }
    /**
     * Text that is not a valid int, such as "12a", gives defValue, the same as a missing key.
     */
    public static int getIntProperty( Properties props, String key, int defValue )
    {
        String val = props.getProperty( key );
        if ( val != null )
        {
            try
            {
                defValue = Integer.parseInt( val );
            }
            catch ( NumberFormatException e )
            {
                // just return default, i.e. ignore.
            }
        }
        return defValue;
    }
    public static boolean getBooleanProperty( Properties props, String key, boolean defValue )
    {
        String val = props.getProperty( key );
        // Only the exact string "true" gives true: "TRUE" or "yes" give false, not the default.
        return val == null ? defValue : val.equals( "true" );
    }
    /**
     * Creates or overwrites pathName with the entry's bytes; fout is closed in the finally block,
     * while in is closed only after a successful copy.
     */
    public static void extractFileFromZip( ZipFile zip, String entry, String pathName ) throws IOException
    {
        FileOutputStream fout = null;
        try
        {
            ZipEntry zentry = new ZipEntry( entry );
            InputStream in = zip.getInputStream( zentry );
            fout = new FileOutputStream( pathName );
            FileUtils.copyFile( in, fout );
            in.close();
        }
        finally
        {
            if ( fout != null )
                fout.close();
        }
    }
    public static String getUndecoratedPhoneNumber( String phoneNumber )
    {
        String result = "";
        if (phoneNumber == null || phoneNumber.length() == 0)
        {
            result = "";
        }
        else
        {
            // Removes parentheses, dots, hyphens, commas and whitespace: "(555) 123-4567" gives
            // "5551234567"; null or empty input gives "".
            result = phoneNumber.replaceAll( "[\\(\\)\\.\\-\\s,]", "" );
        }
        return result;
    }
}
