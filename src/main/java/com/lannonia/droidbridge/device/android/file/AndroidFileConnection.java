/*
 * A FileConnection over java.io.File for the path of a file:/// URL; a path that ends with "/"
 * names a directory. Reading calls need a READ mode and changing calls a WRITE mode, else they
 * throw IllegalModeException; after close they throw ConnectionClosedException, while streams
 * opened before keep working.
 */
package com.lannonia.droidbridge.device.android.file;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.microedition.io.Connector;
import javax.microedition.io.file.ConnectionClosedException;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.IllegalModeException;

public class AndroidFileConnection implements FileConnection {

	private File mFile;

	// the URL named a directory (it ends with "/")
	private boolean mIsDirectoryUrl;

	// I/O mode (READ, WRITE or READ_WRITE)
	private int mMode;

	private boolean mIsClosed;

	public AndroidFileConnection(String fullPath, int mode) {
		mFile = new File(fullPath);
		mIsDirectoryUrl = fullPath.endsWith("/");
		mMode = mode;
	}

	public InputStream openInputStream() throws IOException {
		checkAccess(Connector.READ);
		return new FileInputStream(mFile);
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public OutputStream openOutputStream() throws IOException {
		return openOutputStream(0);
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * Writes over the file from byteOffset on, or from its end when byteOffset is past it; the
	 * file is not truncated.
	 */
	public OutputStream openOutputStream(long byteOffset) throws IOException {
		RandomAccessFile raf = openForWriting(byteOffset);
		raf.seek(Math.min(byteOffset, raf.length()));
		return Channels.newOutputStream(raf.getChannel());
	}

	public void close() throws IOException {
		mIsClosed = true;
	}

	public boolean isOpen() {
		return !mIsClosed;
	}

	public long availableSize() {
		return getVolume().getUsableSpace();
	}

	public long totalSize() {
		return getVolume().getTotalSpace();
	}

	public long usedSize() {
		File volume = getVolume();
		return volume.getTotalSpace() - volume.getFreeSpace();
	}

	public boolean canRead() {
		checkAccess(Connector.READ);
		return mFile.canRead();
	}

	public boolean canWrite() {
		checkAccess(Connector.READ);
		return mFile.canWrite();
	}

	public boolean exists() {
		checkAccess(Connector.READ);
		return mFile.exists();
	}

	public boolean isDirectory() {
		checkAccess(Connector.READ);
		return mFile.isDirectory();
	}

	public boolean isHidden() {
		checkAccess(Connector.READ);
		return mFile.isHidden();
	}

	public long lastModified() {
		checkAccess(Connector.READ);
		return mFile.lastModified();
	}

	/**
	 * The size of the file, or -1 when it does not exist.
	 */
	public long fileSize() throws IOException {
		checkAccess(Connector.READ);
		if (mFile.isDirectory()) {
			throw new IOException("not a file: " + mFile);
		}
		return mFile.exists() ? mFile.length() : -1;
	}

	/**
	 * The size of the files in the directory, or -1 when it does not exist.
	 */
	public long directorySize(boolean includeSubDirs) throws IOException {
		checkAccess(Connector.READ);
		if (!mFile.exists()) {
			return -1;
		}
		if (!mFile.isDirectory()) {
			throw new IOException("not a directory: " + mFile);
		}
		return getDirectorySize(mFile, includeSubDirs);
	}

	public void create() throws IOException {
		checkAccess(Connector.WRITE);
		if (mIsDirectoryUrl) {
			throw new IOException("the URL names a directory");
		}
		if (!mFile.createNewFile()) {
			throw new IOException("file exists: " + mFile);
		}
	}

	public void mkdir() throws IOException {
		checkAccess(Connector.WRITE);
		if (!mFile.mkdir()) {
			throw new IOException("cannot create directory: " + mFile);
		}
	}

	public void delete() throws IOException {
		checkAccess(Connector.WRITE);
		if (!mFile.delete()) {
			throw new IOException("cannot delete: " + mFile);
		}
	}

	/**
	 * Renames the target within its directory; the connection then points at the new name.
	 */
	public void rename(String newName) throws IOException {
		checkAccess(Connector.WRITE);
		if (newName.indexOf('/') >= 0) {
			throw new IllegalArgumentException("the new name contains a path");
		}
		File target = new File(mFile.getParentFile(), newName);
		if (!mFile.exists() || target.exists() || !mFile.renameTo(target)) {
			throw new IOException("cannot rename " + mFile + " to " + newName);
		}
		mFile = target;
	}

	public void truncate(long byteOffset) throws IOException {
		RandomAccessFile raf = openForWriting(byteOffset);
		try {
			if (raf.length() > byteOffset) {
				raf.setLength(byteOffset);
			}
		} finally {
			raf.close();
		}
	}

	public Enumeration list() throws IOException {
		return list("*", false);
	}

	/**
	 * The names in the directory that match filter, where "*" stands for any run of characters;
	 * directory names end with "/".
	 */
	public Enumeration list(String filter, boolean includeHidden) throws IOException {
		checkAccess(Connector.READ);
		File[] files = mFile.listFiles();
		if (files == null) {
			throw new IOException("not a directory: " + mFile);
		}
		Pattern pattern = Pattern.compile(Pattern.quote(filter).replace("*", "\\E.*\\Q"));
		Vector<String> names = new Vector<String>();
		for (File f : files) {
			if ((includeHidden || !f.isHidden()) && pattern.matcher(f.getName()).matches()) {
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		return names.elements();
	}

	/**
	 * Points the connection at fileName in the current directory, or at its parent for "..".
	 */
	public void setFileConnection(String fileName) throws IOException {
		checkAccess(0);
		File target = fileName.equals("..") ? mFile.getParentFile() : new File(mFile, fileName);
		if (!mFile.isDirectory() || target == null || !target.exists()) {
			throw new IOException("cannot change to " + fileName);
		}
		mFile = target;
		mIsDirectoryUrl = target.isDirectory();
	}

	public void setHidden(boolean hidden) throws IOException {
		// hidden files are those whose names start with a dot: nothing to set
		checkExists();
	}

	public void setReadable(boolean readable) throws IOException {
		checkExists();
		mFile.setReadable(readable);
	}

	public void setWritable(boolean writable) throws IOException {
		checkExists();
		mFile.setWritable(writable);
	}

	public String getName() {
		boolean isDirectory = mIsDirectoryUrl || mFile.isDirectory();
		return isDirectory ? mFile.getName() + "/" : mFile.getName();
	}

	/**
	 * The directory part of the URL's path, from "/" to the last "/".
	 */
	public String getPath() {
		String parent = mFile.getParent();
		return (parent == null || parent.endsWith("/")) ? "/" : parent + "/";
	}

	public String getURL() {
		return "file://" + Uri.encode(getPath() + getName(), "/");
	}

	/*** private methods ***/

	private void checkAccess(int access) {
		if (mIsClosed) {
			throw new ConnectionClosedException("connection is closed");
		}
		if ((mMode & access) != access) {
			throw new IllegalModeException("connection is not open for this access");
		}
	}

	// the file opened to write from byteOffset on, after checking the mode, the offset and that it exists
	private RandomAccessFile openForWriting(long byteOffset) throws IOException {
		checkAccess(Connector.WRITE);
		if (byteOffset < 0) {
			throw new IllegalArgumentException("negative offset");
		}
		if (!mFile.isFile()) {
			throw new IOException("file does not exist: " + mFile);
		}
		return new RandomAccessFile(mFile, "rw");
	}

	private void checkExists() throws IOException {
		checkAccess(Connector.WRITE);
		if (!mFile.exists()) {
			throw new IOException("file does not exist: " + mFile);
		}
	}

	// the nearest existing directory of the path, for the sizes of its file system
	private File getVolume() {
		checkAccess(Connector.READ);
		File f = mFile;
		while (!f.exists() && f.getParentFile() != null) {
			f = f.getParentFile();
		}
		return f;
	}

	private static long getDirectorySize(File dir, boolean includeSubDirs) {
		long size = 0;
		File[] files = dir.listFiles();
		for (File f : files) {
			if (f.isFile()) {
				size += f.length();
			} else if (includeSubDirs) {
				size += getDirectorySize(f, true);
			}
		}
		return size;
	}
}
