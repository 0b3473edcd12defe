/*
 * Reads a 2D image record after its Object3D part: format byte, mutable flag, width and height,
 * then, for immutable images only, a length-prefixed palette and a length-prefixed pixel array.
 * The format must lie between ALPHA and RGBA and both sizes must be positive, or loading fails
 * with IOException.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** A two-dimensional image used by Background, Sprite3D and Texture2D. */
public class Image2D extends Object3D {
	public static final int ALPHA = 96;
	public static final int LUMINANCE = 97;
	public static final int LUMINANCE_ALPHA = 98;
	public static final int RGB = 99;
	public static final int RGBA = 100;

	int mFormat;
	boolean mMutable;
	int mWidth;
	int mHeight;
	byte[] mPalette;
	byte[] mPixels;

	Image2D(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mFormat = bis.readUnsignedByte();
		mMutable = bis.readBoolean();
		mWidth = bis.readInt();
		mHeight = bis.readInt();
		if (mFormat < ALPHA || mFormat > RGBA || mWidth <= 0 || mHeight <= 0)
			throw new IOException("Loading Image2D error");
		// A mutable image carries no palette or pixel data in the record, so both arrays stay
		// null.
		if (!mMutable) {
			mPalette = readBytes(bis, dataLength);
			mPixels = readBytes(bis, dataLength);
		}
	}

	private static byte[] readBytes(BinaryInputStream bis, int dataLength) throws IOException {
		int len = bis.readInt();
		if (len < 0 || len > dataLength)
			throw new IOException("Loading Image2D error");
		byte[] data = new byte[len];
		bis.read(data, 0, len);
		return data;
	}

	public int getFormat() {
		return mFormat;
	}
}
