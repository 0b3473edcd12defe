/*
 * Presents one image in the Android media store as a FileConnection, found by the name's prefix as
 * title and a MIME type derived from its suffix. Reading looks up the matching media row and opens
 * its content through the content resolver. Writing first deletes any matching row, then buffers
 * bytes in a temp file; only when that stream closes is a new row inserted and the bytes copied
 * into it. The remaining FileConnection methods return zero, false or null, or do nothing.
 */
package com.lannonia.droidbridge.device.android.file;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lannonia.utils.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class AndroidImageMediaConnection implements FileConnection {

	private static final String TAG = "AndroidImageMediaConnection";
	
	// MediaStore location
	private Uri mRootUri;
	private String mFileName;
	
	// I/O mode (READ, WRITE or READ_WRITE)
	private int mMode;

	/**
	 * Set by close and checked by ensureOpen before each open; nothing clears it, so a closed
	 * connection cannot hand out new streams.
	 */
	private boolean mIsClosed;
	
	private Context mContext;
	
	/**
	 * Set by locateReadUri to the content URI of the first row with a matching title and MIME
	 * type; openForWriting clears it after deleting that row.
	 */
	private Uri mReadUri;
	/**
	 * Row created by createImageInMediaStore; reset to null when that row is deleted after a
	 * failed copy.
	 */
	private Uri mWriteUri;
	
	/**
	 * Temp file for the pending write; nulled before the insert, so a second close of the same
	 * stream does not insert again.
	 */
	private File mImageOutFile;
	
	public AndroidImageMediaConnection(Context context, Uri rootUri, String fileName,
			int mode) {
		mContext = context;
		mRootUri = rootUri;
		mFileName = fileName;
		mMode = mode;
	}

	/**
	 * Order matters: the closed check and read-mode check run before the lookup, and a missing
	 * image throws IOException instead of returning null.
	 */
	public synchronized InputStream openInputStream() throws IOException {
		ensureOpen();
		openForReading();
		ContentResolver cr = mContext.getContentResolver();
		InputStream result = cr.openInputStream(mReadUri);
		return result;
	}
	
	@Override
	public DataInputStream openDataInputStream() throws IOException {
		InputStream in = openInputStream();
		DataInputStream result = new DataInputStream(in);
		return result;
	}

	/**
	 * Only sets the flag: streams already returned stay usable, and a pending output stream still
	 * inserts into the media store when it closes.
	 */
	public void close() throws IOException {
		mIsClosed = true;
	}

	@Override
	public long availableSize() {
		return 0;
	}

	@Override
	public boolean canRead() {
		return false;
	}

	@Override
	public boolean canWrite() {
		return false;
	}

	@Override
	public void create() throws IOException {
		
	}

	@Override
	public void delete() throws IOException {
		
	}

	@Override
	public long directorySize(boolean includeSubDirs) throws IOException {
		return 0;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public long fileSize() throws IOException {
		return 0;
	}

	@Override
	public String getName() {
		return null;
	}

	/**
	 * The old image is deleted here, before any bytes are written, so it is gone even if the later
	 * insert fails.
	 */
	@Override
	public synchronized OutputStream openOutputStream() throws IOException {
		ensureOpen();
		openForWriting();
		
		// the image is written to a temp file and copied into the media store when the stream is closed
		mImageOutFile = File.createTempFile("img" + FileUtils.filePrefix(mFileName), "." + FileUtils.fileSuffix(mFileName));
		// super.close runs first so every byte is flushed to the temp file before its length and
		// content are read; an IOException from the insert propagates out of this close.
		FileOutputStream fout = new FileOutputStream(mImageOutFile) {
			@Override
			public void close() throws IOException {
				super.close();
				createImageInMediaStore();
			}	
		};
		return fout;
	}
	
	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return null;
	}

	@Override
	public OutputStream openOutputStream(long byteOffset) throws IOException {
		return null;
	}

	@Override
	public String getPath() {
		return null;
	}

	@Override
	public String getURL() {
		return null;
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public long lastModified() {
		return 0;
	}

	@Override
	public Enumeration list() throws IOException {
		return null;
	}

	@Override
	public Enumeration list(String filter, boolean includeHidden) throws IOException {
		return null;
	}

	@Override
	public void mkdir() throws IOException {
		
	}

	@Override
	public void rename(String newName) throws IOException {
		
	}

	@Override
	public void setFileConnection(String fileName) throws IOException {
		
	}

	@Override
	public void setHidden(boolean hidden) throws IOException {
		
	}

	@Override
	public void setReadable(boolean readable) throws IOException {
		
	}

	@Override
	public void setWritable(boolean writable) throws IOException {
		
	}

	@Override
	public long totalSize() {
		return 0;
	}

	@Override
	public void truncate(long byteOffset) throws IOException {
		
	}

	@Override
	public long usedSize() {
		return 0;
	}
	
	/*** private methods ***/
	
	private synchronized void createImageInMediaStore() throws IOException {
		if (mImageOutFile != null) {
			File f = mImageOutFile;
			mImageOutFile = null;
			long size = f.length(); 
		    ContentValues values = new ContentValues();
		    String title = FileUtils.filePrefix(mFileName);
		    String ext = FileUtils.fileSuffix(mFileName);
		    // Any suffix other than jpg, jpeg or png yields an empty string, which is then stored
		    // as the MIME type.
		    String mimeType = extensionToMimeType(ext);
		    values.put(MediaStore.Images.Media.TITLE, title);
	        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, title);
	        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
	        values.put(MediaStore.Images.Media.DISPLAY_NAME, mFileName);
	        values.put(MediaStore.Images.Media.SIZE, size);
	        
	        ContentResolver cr = mContext.getContentResolver();
	    	try {
	    		mWriteUri = cr.insert(mRootUri, values);
	    		// the media store keeps the image in a file of its own, readable by other apps
	    		try (InputStream in = new FileInputStream(f);
	    				OutputStream out = cr.openOutputStream(mWriteUri)) {
	    			FileUtils.copyFile(in, out);
	    		}
	    	} catch (Exception e) {
	    		
	    		// On any failure the half-filled row is deleted so no empty entry stays in the
	    		// media store, and the error is rethrown as IOException.
	    		Log.e(TAG, "Failed to insert image", e);
	    		
	    		if (mWriteUri != null) {
	    			cr.delete(mWriteUri, null, null);
	    			mWriteUri = null;
	    		}
	    		throw new IOException("fail to insert image: " + e);
	    	} finally {
	    		// The temp file is removed whether the copy succeeded or not.
	    		f.delete();
	    	}			
		}
	}
	
	private void openForReading() throws IOException {
		checkReadAccess();
		
		locateReadUri();
		
		if (mReadUri == null) {
			throw new IOException("cannot find image for reading");
		}
	}
	
	/**
	 * Walks the rows whose title equals the name prefix in cursor order and takes the first whose
	 * MIME type matches; for prefix cat and suffix png, a row titled cat with image/png and id 42
	 * gives mRootUri with 42 appended.
	 */
	private void locateReadUri() {
		String title = FileUtils.filePrefix(mFileName);
	    String ext = FileUtils.fileSuffix(mFileName);
	    String mimeType = extensionToMimeType(ext);
	    ContentResolver cr = mContext.getContentResolver();
	    
    	Cursor c = MediaStore.Images.Media.query(cr, mRootUri, null, "title=?", new String[] { title }, null);
    	if (c != null) {
    		try {
	    		if (c.moveToFirst()) {
	    			while (!c.isAfterLast()) {
	    				String candMimeType = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
	    				// Called on the derived type, so a null MIME column simply fails the
	    				// match.
	    				if (mimeType.equals(candMimeType)) {
	    					long id = c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID));
	    					mReadUri = Uri.withAppendedPath(mRootUri, "" + id);
	    					break;
	    				}
	    	    		c.moveToNext();
	    			}
	    		}
    		} finally {
        		// The cursor is closed even if reading a column throws.
        		c.close();
        	}
    	}
	}
	
	/**
	 * Requires write mode and removes an existing image with the same title and MIME type, so the
	 * later insert replaces it instead of adding a duplicate.
	 */
	private void openForWriting() throws IOException {
		checkWriteAccess();
		ContentResolver cr = mContext.getContentResolver();
		locateReadUri();
		
		// delete old image if exists
		if (mReadUri != null) {
			cr.delete(mReadUri, null, null);
			mReadUri = null;
		}
	}
	
	/**
	 * Case-insensitive: JPG and jpeg both map to image/jpeg.
	 */
	private String extensionToMimeType(String ext) {
		String lext = ext.toLowerCase();
		if (lext.equals("jpg") || lext.equals("jpeg")) {
			return "image/jpeg";
		} else if (lext.equals("png")) {
			return "image/png";
		} 
		return "";
	}
	
	private void ensureOpen() throws IOException {
		if (mIsClosed) {
			throw new IOException("connection is closed");
		}
	}
	
	/**
	 * READ and READ_WRITE pass; WRITE alone throws.
	 */
	private void checkReadAccess() throws IOException {
		if (mMode == Connector.READ || mMode == Connector.READ_WRITE) {
			; // ok
		} else {
			throw new IOException("no read access in this connection");
		}
	}
	
	private void checkWriteAccess() throws IOException {
		if (mMode == Connector.WRITE || mMode == Connector.READ_WRITE) {
			; // ok
		} else {
			throw new IOException("no write access in this connection");
		}
	}
}
