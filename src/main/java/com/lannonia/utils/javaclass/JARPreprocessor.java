/*
 * Collects the .class entries of a zip, jar or apk archive, or of a directory tree, parses each
 * one with ClassReader and hands the result to the registered callbacks. scan drives the whole
 * pass. It builds the entry list in classFiles, calls prepare on every callback so they can read
 * that list, then parses each class in list order and calls preprocessClass for it. Callbacks take
 * part only if they are added before scan, and each ClassReader goes to all of them in the order
 * they were registered.
 */
package com.lannonia.utils.javaclass;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JARPreprocessor 
{
	private String mJarPath;
	private ZipFile mZip;
	/**
	 * Chosen from the path's extension alone; any other path is treated as the root of a directory
	 * tree.
	 */
	private boolean isArchiveFile;
	private Vector<IJARPreprocessorCallback> callbacks;
	/**
	 * Entry names relative to the root, with '/' separators, from the last scan; null until scan
	 * runs.
	 */
	Vector<String> classFiles;

	public JARPreprocessor(String path) {
		mJarPath = path;
		if (path.endsWith(".zip") || path.endsWith(".jar") || path.endsWith(".apk")) {
			isArchiveFile = true;
		} else {
			isArchiveFile = false;
		}
	}
	/**
	 * The caller owns this zip, and scan never closes it, unlike a zip that scan opens itself from
	 * a path.
	 */
	public JARPreprocessor(ZipFile zip) {
		mZip = zip;
		isArchiveFile = true;
	}

	public void scan() throws IOException {
		boolean shouldCloseZip = false;
		if (isArchiveFile) {
			if (mZip == null) {
				mZip = new ZipFile(mJarPath);
				shouldCloseZip = true;
			}
			classFiles =  buildZipClassFileEntries();
		} else {
			classFiles = buildClassPathEntries();
		}
		// prepare must run before any class is parsed, because callbacks such as JARScanner set up
		// their state there.
		notifyPrepare();
		scanMIDletClasses();
		if (shouldCloseZip) {
			mZip.close();
			mZip = null;
		}
	}

	public void addPreprocessor(IJARPreprocessorCallback callback) {
		if (callbacks == null) {
			callbacks = new Vector<IJARPreprocessorCallback>();
		}
		callbacks.add(callback);
	}

	public Vector<String> getClassFileEntries() {
		return classFiles;
	}
	private void notifyPrepare() {
		if (callbacks != null) {
			for (Iterator<IJARPreprocessorCallback> iter = callbacks.iterator(); iter.hasNext(); ) {
				IJARPreprocessorCallback callback = iter.next();
				callback.prepare(this);
			}
		}
	}

	private void scanMIDletClasses() throws IOException {
		int size = classFiles.size();
		for (int i = 0; i < size; i++) { 
			String entry = classFiles.get(i);
			InputStream in = getInputStreamForClass(entry);
			ClassReader reader = null;
			try {
				// A class that fails to parse has its stack trace printed and is skipped, so the
				// callbacks never see it. An IOException instead ends the whole scan. The stream
				// is closed in both cases, after ClassReader has read all it needs.
				reader = new ClassReader(in);
			} catch (ParseException e) {
				e.printStackTrace();
				continue;
			} finally {
				in.close();
			}

			notifyPreprocessClass(reader, entry);
		}
	}

	private InputStream getInputStreamForClass(String entry) throws IOException {
		InputStream inputStream;
		if (isArchiveFile) {
			ZipEntry zipEntry = new ZipEntry(entry);
			inputStream = mZip.getInputStream(zipEntry);
		} else {
			File file = new File(mJarPath, entry);
			inputStream = new FileInputStream(file);
		}
		return inputStream;
	}

	private void notifyPreprocessClass(ClassReader cls, String name) {
		if (callbacks != null) {
			for (Iterator<IJARPreprocessorCallback> iter = callbacks.iterator(); iter.hasNext(); ) {
				IJARPreprocessorCallback callback = iter.next();
				callback.preprocessClass(this, name, cls);
			}
		}
	}

	private Vector<String> buildClassPathEntries() {
		Vector<String> result = new Vector<String>();
		scanPathForClassFiles(mJarPath, "", result);
		return result;
	}

	/**
	 * component is the path prefix relative to the root and ends in '/', so nested files come out
	 * as, for example, com/foo/Bar.class. A path that cannot be listed adds nothing.
	 */
	private void scanPathForClassFiles(String path, String component, Vector<String> entries) {
		File f = new File(path);
		String[] dirEntries = f.list();
		if (dirEntries == null)
			return;
		for (int i = 0; i < dirEntries.length; i++) {
			String dirEntry = dirEntries[i];
			File entryFile = new File(f, dirEntry);
			if (entryFile.isDirectory()) {
				String newComponent = component + dirEntry + "/";
				scanPathForClassFiles(entryFile.getAbsolutePath(), newComponent, entries);
			} else {
				if (dirEntry.endsWith(".class")) {
					String classEntry = component + dirEntry;
					entries.add(classEntry);
				}
			}
		}

	}

	private Vector<String> buildZipClassFileEntries() {
		Vector<String> result = new Vector<String>();
		Enumeration<? extends ZipEntry> entries = mZip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
				result.add(entry.getName());
			}
		}
		return result;
	}
	/**
	 * A static version for a caller's own zip. It uses the same filter but returns the ZipEntry
	 * objects instead of their names, and touches no instance state.
	 */
	public static Vector<ZipEntry> buildZipClassFileEntries(ZipFile zip) {
		Vector<ZipEntry> result = new Vector<ZipEntry>();
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
				result.add(entry);
			}
		}
		return result;
	}
}
