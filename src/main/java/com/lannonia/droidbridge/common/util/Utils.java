/*
 * Static helpers for MIDlet suite archives and files: path string handling, recursive deletion,
 * stream copying, reading a manifest and icon out of a zip, and finding cache and temporary files
 * on external storage. extractManifestFromJar produces the JadProperties that getMIDletIconName,
 * extractMIDletIconFromZip and extractMIDletName read. The class also holds bidi reordering,
 * string reversal, typed property reads with defaults, a runtime collection call and a byte-wise
 * XOR of two arrays. No mutable state is shared between methods.
 */
package com.lannonia.droidbridge.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lannonia.droidbridge.common.JadMidletEntry;
import com.lannonia.droidbridge.common.JadProperties;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Bidi;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utils {
    public static final String SD_CARD_CACHE_DIR = "com.lannonia.db"; //$NON-NLS-1$
    
    private static final String TAG = "Utils";

    /**
     * 'a/b/c.jar' gives 'c.jar'; a path with no slash is returned as is, and one ending in a slash
     * gives an empty string.
     */
    public static String justFileName(String pathName) {
        int last = pathName.lastIndexOf('/');
        if(last >= 0) {
            return pathName.substring(last + 1);
        } else {
            return pathName;
        }
    }

    /**
     * Merge an relative path to an absolute one
     * @param fullPath The absolute path
     * @param relativePath The relative path
     * @return The merged path.
     * If the relative path is a "full path", it is returned, otherwise is is merged with the fullPath
     */
    public static String mergeRelativePath(String fullPath,String relativePath) {
        // E.g. '/x/y/app.jad' with 'icon.png' gives '/x/y/icon.png'; a full path ending in '/' is
        // kept whole, and one with no slash contributes nothing, leaving just the relative path.
        if((relativePath.length() > 0) && (relativePath.charAt(0) == '/')) {
            return relativePath;
        } else {
            StringBuffer buf = new StringBuffer();
            if(fullPath.length() > 0) {
                if(fullPath.charAt(fullPath.length() - 1) == '/') {
                    buf.append(fullPath);
                } else {
                    int last = fullPath.lastIndexOf('/');
                    if(last >= 0) {
                        buf.append(fullPath.substring(0, last + 1));
                    }
                }
            }
            buf.append(relativePath);
            return buf.toString();
        }
    }

    /**
     * Deletes children depth-first, because a directory must be empty before delete succeeds;
     * deletion failures are ignored, and a missing path does nothing.
     */
    public static void deleteDirectory(File dir) {
        if(dir.exists()) {
            if(dir.isDirectory()) {
                File[] contents = dir.listFiles();
                if(contents != null) {
                    for(File f: contents) {
                        deleteDirectory(f);
                    }
                }
            }
            dir.delete();
        }
    }

    /**
     * 'com.foo.bar' becomes baseDir/com/foo/bar; the mkdirs result is ignored, so the returned
     * directory may not exist.
     */
    public static File makePackageDir(File baseDir,String packageName) {
        String packageDirName = packageName.replace('.','/');
        File packageDir = new File(baseDir, packageDirName);
        packageDir.mkdirs();
        return packageDir;
    }

    /**
     * Copies in 1 KB chunks until read reports end of stream; neither stream is closed or flushed
     * here.
     */
    public static void copyFile(InputStream in,OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        while(true) {
            int read = in.read(buffer);
            if(read <  0) {
                break;
            }
            out.write(buffer, 0, read);
        }
    }
    
    /**
     * Loops because one read may return fewer bytes than asked; a return below buffer.length means
     * the stream ended first.
     */
    public static int copyBuffer(InputStream dis, byte[] buffer) throws IOException {
        int len = buffer.length;
        int offset = 0;
        while(len > 0) {
            int read = dis.read(buffer,offset,len);
            if(read < 0) {
                break;
            }
            offset += read;
            len -= read;
        }
        return offset;
    }

    /**
     * Falls back to the lower-case entry name; null when neither entry exists.
     */
    public static JadProperties extractManifestFromJar(ZipFile zip) throws IOException {
        JadProperties result = extractManifestFromZip(zip, "META-INF/MANIFEST.MF");
        if(result == null) {
            result = extractManifestFromZip(zip, "META-INF/manifest.mf");
        }
        return result;
    }

    public static JadProperties extractManifestFromZip(ZipFile zip,String name) throws IOException {
        // ZipFile.getInputStream gives null for an absent entry, which is how a missing manifest
        // yields a null result.
        InputStream in = zip.getInputStream(new ZipEntry(name));
        JadProperties result = null;
        if(in != null) {
            result = new JadProperties();
            result.load(in);
            in.close();
        }
        return result;
    }
    
    /**
     * Uses the suite-level icon property, else the first MIDlet entry's icon, and may return null.
     * A leading slash is stripped to match zip entry names, so '/icons/a.png' becomes
     * 'icons/a.png'.
     */
    public static String getMIDletIconName(JadProperties jp) {
        String iconStr = jp.getProperty("MIDlet-Icon");
        if(iconStr == null) {
            Vector<JadMidletEntry> midlets = jp.getMidletEntries();
            if(midlets.size() > 0) {
                JadMidletEntry midlet = midlets.get(0);
                iconStr = midlet.getIcon();
            }
        }
        if(iconStr != null && iconStr.length() > 0 && iconStr.charAt(0) == '/') {
            iconStr = iconStr.substring(1);
        }
        return iconStr;
    }
    
    /**
     * Null when no icon name is known or the archive lacks that entry; the stream is closed after
     * decoding.
     */
    public static Drawable extractMIDletIconFromZip( ZipFile zip,JadProperties jp ) throws IOException
    {
        Drawable result = null;
        String iconStr = getMIDletIconName(jp);
        if (iconStr != null) 
        {
            InputStream in = zip.getInputStream(new ZipEntry(iconStr));
            if (in != null)
            {
               
                Bitmap icon = BitmapFactory.decodeStream(in);
                in.close();
                result=new BitmapDrawable(icon);
            }
        }
    
        return result;
    }
    
    /**
     * Null if external storage is not mounted or the directory can't be made. A plain file holding
     * the name is deleted and replaced by a directory.
     */
    public static File getSDCardCacheDir() {
        
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
        {
            return null;
        }
        
        File dir = new File(Environment.getExternalStorageDirectory(), SD_CARD_CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs())
        {
            Log.e(TAG, "cannot make cache dir, strange"); //$NON-NLS-1$
        
            return null;
        }
        else if (!dir.isDirectory()) 
        {
            // there was a file with the same name, > delete
            if (!dir.delete())
            {   
                Log.e(TAG, "cannot delete file with same name as cache dir"); //$NON-NLS-1$
                
                return null;
            }
            else //create the cache dir
            {
                if (!dir.mkdirs())
                {
                    Log.e(TAG, "cannot make cache dir, strange"); //$NON-NLS-1$
                    
                    return null;
                }
                
            }
        }       
        
        return dir;
    }

    //get temporary file from external storage
    //if no file could be made there, falls back to File.createTempFile

    
    public static File getExternalTempFile(String prefix,String suffix) { 
        
        File dir = getSDCardCacheDir();

        File tempfile = null; 
        
        if(dir != null)

        {
            int count = 1;
            
            // Tries prefix1 to prefix10 in order; createNewFile succeeds only when it creates the
            // file, so the first free name wins. E.g. prefix 'img', suffix 'png' with img1.png
            // taken gives img2.png.
            for(int i = 0;i < 10;i++) {
                

                String fileName = prefix + count;
    
    
                if (!TextUtils.isEmpty(suffix)) 
                { 
                    fileName += "."+suffix;                 
                }
            
    
                File newFile = new File(dir,fileName);

            
                try {  
                    if ((newFile != null && !newFile.exists()) && (newFile.createNewFile())) 
                    { 
                        tempfile = newFile; 

                        break; 
                    }
                } 
                catch (IOException e) {
                    e.printStackTrace(); 
                } 
                 
                count++;
            }
        }


        try {
            // Falls back to the system temp directory, passing the suffix as is with no dot added;
            // if that throws too, null is returned.
            if (tempfile == null) { 
                tempfile = File.createTempFile(prefix, suffix);
            } 
        } catch (IOException e) {
            e.printStackTrace(); 
        } 

        return tempfile;
    }

    public static String encodeMIMEType(String protocol,String device) {
        return protocol + "/" + device;
    }
    
    
    public static String checkNull(String str,String defStr) {
        if(str != null) {
            return str;
        } else {
            return defStr;
        }
    }
    
    public static String extractMIDletName(JadProperties jp) {
        String result = jp.getSuiteName();
        if(result == null) {
            Vector<JadMidletEntry> entries = jp.getMidletEntries();
            if(entries.size() > 0) {
                JadMidletEntry entry = entries.get(0);
                result = entry.getName();
            }            
        }
        
        // Suite name first, then the first MIDlet's name, then an empty string, so the result is
        // never null.
        return checkNull(result, "");
    }
    
    /**
     * Turns logical order into visual order: runs are emitted last to first, and odd-level
     * (right-to-left) runs are reversed character by character. E.g. with 'abc ' a level-1 run and
     * '12' a level-2 run, the output is '12' then ' cba'.
     */
    public static String reorderForBidi(String str) 
    { 
       Bidi bidi = new Bidi(str, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);       
 
       if( bidi.isLeftToRight())  
       { //No need to reorder for LTR text
           return str; 
       }

       int count = bidi.getRunCount();
       StringBuffer result = new StringBuffer(str.length());
       for(int i = count-1;i >= 0; i--)
       {
           int start = bidi.getRunStart(i);
           int limit = bidi.getRunLimit(i);
           int level = bidi.getRunLevel(i);
           if( ( level & 1) != 0) {
               for(int j = limit - 1;j >= start;j--) {
                   result.append(str.charAt(j));
               }
           } else {
               result.append(str,start,limit);
           }        

       }    
       return result.toString();
    }
    
    public static String reverseString(String str) 
    { 


       int length = str.length();
       
       StringBuffer buf = new StringBuffer(length);
       for(int i = length - 1; i >= 0; --i)
       {
           buf.append(str.charAt(i));        
      
       }    
       return buf.toString();
    }
    
    /**
     * Missing or unparsable values give the default: '12' gives 12, while 'x' gives defValue.
     */
    public static int getIntProperty(Properties props,String key,int defValue) {
        String val = props.getProperty(key);
        if(val == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Only an exact 'true' yields true; any other present value, 'TRUE' included, yields false
     * rather than the default.
     */
    public static boolean getBooleanProperty(Properties props,String key,boolean defValue) {
        String val = props.getProperty(key);
        if(val == null) {
            return defValue;
        }
        return val.equals("true");
    }
    
    /**
     * Calls the Dalvik runtime's soft-reference collection, then its synchronous finalization, in
     * that order.
     */
    public static void fullGC() {
        VMRuntime.getRuntime().gcSoftReferences();
        VMRuntime.getRuntime().runFinalizationSync();
    }

    /**
     * Arrays of different lengths give an empty string; otherwise each character is the XOR of the
     * bytes at the same index.
     */
    public static String otp(byte[] data,byte[] key) {
        if(data.length != key.length) {
            return "";
        }
        StringBuffer sb = new StringBuffer(data.length);
        for(int i = 0;i < data.length;i++) {
            byte d = data[i];
            byte k = key[i];
            
            sb.append( (char)(d^k));
        }
        return sb.toString();
    }
}
