/*
 * Loads classes and resources from two installed APKs: the running app's own package and the
 * separate package named by DB_PACKAGE_NAME. The constructor finds both APK paths through
 * PackageManager and opens them as dex files, and the second one also as a zip; any lookup failure
 * surfaces as IOException. Class lookup goes to the parent of the app's own loader first, then
 * tries the app's dex, then the second package's dex. Resources come from the second package's zip
 * when it holds the entry, otherwise from the app's own class loader.
 */
package com.lannonia.droidbridge.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Provides class and resource loading for DroidBridge installed
 * as a separate package
 */
public class DBClassLoader extends ClassLoader
{
	private static final String DB_PACKAGE_NAME = "com.lannonia.db";

	/**
	 * Shared instance built by the first synchronized getInstance call; the Context from that call
	 * is kept, and later calls ignore their argument.
	 */
	private static DBClassLoader sInstance = null;
	private Context           context;
	private DexFile           midletDexFile;
	private DexFile           dbDexFile;
	private File              dbFile;
	private ZipFile           dbZipFile;
	private URL               dbFileURL;

	public static synchronized DBClassLoader getInstance(Context c) throws IOException
	{
		if (sInstance == null) {
			sInstance = new DBClassLoader(c);
		}
		return sInstance;
	}

	public DBClassLoader(Context c) throws IOException 
	{
		// The parent is the app loader's parent, not the app loader itself, so classes in the app
		// APK are not found by delegation and instead reach findClass, which defines them with
		// this loader.
		super(c.getClassLoader().getParent());
		context = c;
		String midletApkName = getMidletApkName();
		midletDexFile = new DexFile(midletApkName);
		String dbApkName = getDBApkName();
		dbDexFile = new DexFile(dbApkName);
		dbFile = new File(dbApkName);
		dbZipFile = new ZipFile(dbFile);
		try {
			dbFileURL = dbFile.toURL();
		}
		catch (MalformedURLException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected Class<?> findClass(String className) throws ClassNotFoundException 
	{
		// DexFile.loadClass takes slash-separated names, so a.b.C becomes a/b/C; it returns null
		// rather than throwing when the class is absent, which drives the fallback below.
		String dexName = className.replace('.','/');
		Class<?> classObject = midletDexFile.loadClass(dexName, this);
		if (classObject == null) {
			classObject = dbDexFile.loadClass(dexName, this);
			if (classObject == null) {
				throw new ClassNotFoundException(className + " in loader " + this);
			}
		}
		return classObject;
	}

	@Override
	protected URL findResource(String resName)
	{
		URL resURL;
		ZipEntry ze = dbZipFile.getEntry(resName);
		if (ze != null) {
			resURL = null;
			try {
				resURL = new URL("jar:" + dbFileURL + "!/" + resName);
			}
			catch (MalformedURLException e) {
				resURL = null;
			}
		}
		else {
			// Names not in the second package's zip fall back to the app's own loader, which may
			// return null.
			resURL = context.getClassLoader().getResource(resName);
		}

		return resURL;
	}

	private String getMidletApkName() throws IOException 
	{
		PackageManager pm          = context.getPackageManager();
		String         packageName = context.getPackageName();
		ApplicationInfo appInfo;

		try {
			appInfo = pm.getApplicationInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			throw new IOException(e.getMessage());
		}

		return appInfo.sourceDir;
	}

	private String getDBApkName() throws IOException 
	{
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo;

		try {
			appInfo = pm.getApplicationInfo(DB_PACKAGE_NAME, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			throw new IOException(e.getMessage());
		}

		return appInfo.sourceDir;
	}

	@Override
	public InputStream getResourceAsStream(String resName)
	{
		InputStream istream;

		// Entries in the second package are streamed straight from the open ZipFile instead of
		// through a jar URL; a read error yields null.
		ZipEntry ze = dbZipFile.getEntry(resName);
		if (ze != null) {
			istream = null;
			try {
				istream = dbZipFile.getInputStream(ze);
			}
			catch (IOException e) {
				// ignore, return null
			}
		}
		else {
			istream = super.getResourceAsStream(resName);
		}

		return istream;
	}

}
