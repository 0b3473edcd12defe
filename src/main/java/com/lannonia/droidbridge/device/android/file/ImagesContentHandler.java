/*
 * Exposes the device's image media store as a flat file system: the constructor picks the internal
 * or external image collection once, and each request for a plain file name opens a new connection
 * on that collection.
 */
package com.lannonia.droidbridge.device.android.file;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import javax.microedition.io.file.FileConnection;

public class ImagesContentHandler implements IFileSystemHandler {

	private Context mContext;
	private Uri mRootUri;
	
	public ImagesContentHandler(Context context, boolean isInternal) {
		mContext = context;
		if (isInternal) {
			mRootUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		} else {
			mRootUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
	}

	
	@Override
	public FileConnection createFileConnection(String rootName, String fileName, int fileMode) throws IOException {
		FileConnection fc = null;
		if (TextUtils.isEmpty(fileName)) {
			throw new IOException("directory access to images not yet supported");
		} else {
			// Names holding a separator, such as "a/b.jpg", are refused because only the
			// collection's top level is addressed.
			if (fileName.contains(File.separator)) {
				throw new IOException("folders inside images are not supported");
			} else {
				fc = new AndroidImageMediaConnection(mContext, mRootUri, fileName, fileMode);
			}
		}
		return fc;
	}

}
