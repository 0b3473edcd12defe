package com.lannonia.droidbridge.device.android.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;

public class AndroidFileSystemRegistry {

    /**
     * Display name of the "/" file system root.
     */
    public static final String ROOT_DIR_NAME = "Root";
    
    /**
     * Display name of the SD Card file system root.
     */
    public static final String SD_CARD_DIR_NAME = "SD Card";    

    // System properties - file system related
    public static final String MIDLET_PRIVATE_STORAGE_PROP = "fileconn.dir.private";
    public static final String FILECONNECTION_VERSION_PROP = "microedition.io.file.FileConnection.version";
    public static final String FILE_SEPARATOR_PROP = "file.separator";
    public static final String ROOT_DIR_NAMES_PROP = "fileconn.dir.roots.name";
    public static final String MEMORY_CARD_PROP = "fileconn.dir.memorycard";
    public static final String MEMORY_CARD_NAME_PROP = "fileconn.dir.memorycard.name";       
	
	private static Vector<String> sFileSystemRoots;
	private static Vector<FileSystemListener> sListeners;
	
	public AndroidFileSystemRegistry() {		
	}
	
	public static void init(Context c) {
        System.setProperty(FILECONNECTION_VERSION_PROP, "1.0");

        System.setProperty(FILE_SEPARATOR_PROP, File.separator);  	// Use the system as the current default for file separator
        File fp = c.getFilesDir();
        
        // Get the private directory Uri from the Uri path        
        Uri fpUri = Uri.fromFile(fp);
        String privateDir = fpUri.toString();
        if (privateDir.charAt(privateDir.length() - 1) != File.separatorChar) {
        	privateDir += File.separator;
        }
        System.setProperty(MIDLET_PRIVATE_STORAGE_PROP, privateDir);	//Use the private context app directory as a default.
        
        File sdCardDir = Environment.getExternalStorageDirectory();
        Uri sdCardUri = Uri.fromFile(sdCardDir);
        String sdCardUrl = sdCardUri.toString();
        if (sdCardUrl.charAt(sdCardUrl.length() - 1) != File.separatorChar) {
        	sdCardUrl += File.separator;
        }
        
        System.setProperty(MEMORY_CARD_PROP, sdCardUrl);	// Use the external storage directory as the memory card.
        System.setProperty(MEMORY_CARD_NAME_PROP, SD_CARD_DIR_NAME);
        
        // Add the Android root file locations.
        sFileSystemRoots = new Vector<String>();
        StringBuffer roots = new StringBuffer();
        
        // root directory
        sFileSystemRoots.add("/");
        roots.append(ROOT_DIR_NAME);
        roots.append(";");
        
        //SD Card
        String sdCardRoot = getDirForListRoots(sdCardDir.getAbsolutePath());
        sFileSystemRoots.add(sdCardRoot);
        roots.append(SD_CARD_DIR_NAME);
        
        System.setProperty(ROOT_DIR_NAMES_PROP, roots.toString());

        // the factory is made once per process; a later start keeps it
        if (FileConnectionFactory.getInstance() == null)
        	FileConnectionFactory.create(c);
	}
	
    /**
     * Return a list of file system roots
     */
    public static Enumeration<String> listRoots() {
        return sFileSystemRoots.elements();
    }
    
    /**
     * Add a listener for this implementation.
     */
    public synchronized static boolean addFileSystemListener(FileSystemListener fsl) {
        if (fsl == null) {
            throw new NullPointerException("null listener");
        }

        if (sListeners == null) {
            sListeners = new Vector<FileSystemListener>();
        }

        return sListeners.add(fsl);
    }

    /**
     * Remove a file system listener from this implementation.
     */
    public synchronized static boolean removeFileSystemListener(FileSystemListener fsl) {
        if (fsl == null) {
            throw new NullPointerException("null listener");
        }
        return sListeners != null ? sListeners.remove(fsl) : false;
    }
    
    private static String getDirForListRoots(String filepath) {
    	if (filepath.length() > 1) {
    		if (filepath.charAt(0) == '/') {
        		filepath = filepath.substring(1);
        	}
        	if (filepath.charAt(filepath.length() - 1) != '/') {
        		filepath += "/";
        	}
    	}
    	return filepath;
    }
    
}
