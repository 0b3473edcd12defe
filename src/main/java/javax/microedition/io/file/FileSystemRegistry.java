/*
 * Each method forwards straight to the matching static method of AndroidFileSystemRegistry and
 * returns its result unchanged, including the boolean from adding or removing a listener.
 */
package javax.microedition.io.file;

import com.lannonia.droidbridge.device.android.file.AndroidFileSystemRegistry;

import java.util.Enumeration;

/**
 * The file system roots and their listeners, kept by AndroidFileSystemRegistry.
 */
public class FileSystemRegistry
{
	/**
	 * No instances are made; the class is used only statically.
	 */
	private FileSystemRegistry()
	{
	}

	public static Enumeration listRoots()
	{
		return AndroidFileSystemRegistry.listRoots();
	}

	public static boolean addFileSystemListener(FileSystemListener listener)
	{
		return AndroidFileSystemRegistry.addFileSystemListener(listener);
	}

	public static boolean removeFileSystemListener(FileSystemListener listener)
	{
		return AndroidFileSystemRegistry.removeFileSystemListener(listener);
	}
}
