/*
 * Reads a file header record: a two-byte version, an external-reference flag, total and
 * approximate sizes, and an authoring string filling the rest.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;

class FileHeaderObject extends Object3D {
	
	public byte[] mVersionNumber = new byte[2];
	public boolean mHasExternalReferences;
	public int mTotalFileSize;
	public int mApproximateContentSize;
	public String mAuthoringField;
	
	
	FileHeaderObject(BinaryInputStream bis, int dataLength) throws IOException {
		
		int restUTF;

		// Header data
		bis.read(mVersionNumber,0,2);
		mHasExternalReferences = bis.readBoolean();
		mTotalFileSize = bis.readInt();
		mApproximateContentSize = bis.readInt();

		// The fixed fields take 11 bytes, so a 20-byte record leaves 9 bytes for the authoring
		// string; at least one byte is required.
		restUTF = dataLength - (2 + 1 + 4 + 4);
		if(restUTF < 1) {
			throw new IOException("Loader: error reading File Header object.");
		}
		else
			mAuthoringField = bis.readUTFs(restUTF);
	}
}
