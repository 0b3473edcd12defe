/*
 * Builds a standard file system connection by joining the matched root and the remaining name back
 * into one path and passing it with the access mode to AndroidFileConnection.
 */
package com.lannonia.droidbridge.device.android.file;

import android.content.Context;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

public class AndroidFileSystemHandler implements IFileSystemHandler {

	public AndroidFileSystemHandler(Context context) {
	}
	
	@Override
	public FileConnection createFileConnection(String root, String fname, int mode) throws IOException {
		String fullPath = root + fname;
		AndroidFileConnection result = new AndroidFileConnection(fullPath, mode);
		return result;
	}

}
