/*
 * Process-wide singleton that turns a file URL into a FileConnection by testing the URL path
 * against registered root prefixes in list order and handing the rest of the path to the first
 * match. create must run once before getInstance returns non-null; a second create throws. The
 * images root is registered before the catch-all slash, so image paths never reach the standard
 * handler.
 */
package com.lannonia.droidbridge.device.android.file;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

public class FileConnectionFactory {

	// URL for the image root
	public static final String EXTERNAL_IMAGES_ROOT = "/C:/DATA/IMAGES/"; 
	// All URLs with this path are intercepted and redirected to the image media content handler.
	
	private static FileConnectionFactory sInstance;
	
	public static void create(Context context) {
		if (sInstance != null) {
			throw new IllegalArgumentException("factory already created");
		}
		sInstance = new FileConnectionFactory(context);
	}
	
	public static FileConnectionFactory getInstance() {
		return sInstance;
	}
	
	private static class FileSystemHandlerInfo {
		public String root;
		public IFileSystemHandler handler;
	}
	
	private Context mContext;
	private Vector<FileSystemHandlerInfo> mFileSystemHandlers;
	
	private FileConnectionFactory(Context context) {
		mContext = context;
		initFileSystemHandlers();
	}
	
	/**
	 * For path /C:/DATA/IMAGES/cat.jpg the images handler gets fname cat.jpg; for /sdcard/a.txt
	 * the standard handler gets root / and fname sdcard/a.txt, which it joins back into the full
	 * path.
	 */
	public FileConnection createConnection(String url, int mode) throws IOException {
		Uri uri = Uri.parse(url);
		if (uri == null) {
			throw new IOException("invalid file URL");
		}
		
		String path = uri.getPath();
		for (FileSystemHandlerInfo info : mFileSystemHandlers) {
			String root = info.root;
			if (path.startsWith(root)) {
				String fname = path.substring(root.length());
				FileConnection result = info.handler.createFileConnection(root, fname, mode);
				return result;
			}
		}
		
		// Reached only when the path does not start with a slash, since root / matches every other
		// path.
		throw new IOException("invalid path - no file system handler found");
	}

	/**
	 * List order is the match order, so a more specific root must be added before any root that is
	 * its prefix.
	 */
	private void initFileSystemHandlers() {
		
		mFileSystemHandlers = new Vector<FileSystemHandlerInfo>();
		
		// Images FS
		FileSystemHandlerInfo externalImagesHandler = new FileSystemHandlerInfo();
		externalImagesHandler.root = EXTERNAL_IMAGES_ROOT;
		externalImagesHandler.handler = new ImagesContentHandler(mContext, false);
		mFileSystemHandlers.add(externalImagesHandler);
		
		// Standard Android File System
		FileSystemHandlerInfo stdHandler = new FileSystemHandlerInfo();
		stdHandler.root = "/";
		stdHandler.handler = new AndroidFileSystemHandler(mContext);
		mFileSystemHandlers.add(stdHandler);
	}
}
