/*
 * Each handler gets its matched root prefix, the path after it, and the access mode.
 */
package com.lannonia.droidbridge.device.android.file;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

public interface IFileSystemHandler {
	FileConnection createFileConnection(String root, String fname, int mode) throws IOException;
}
