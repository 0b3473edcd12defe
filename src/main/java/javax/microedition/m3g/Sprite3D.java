/*
 * Reads a 3D sprite record after its Node part: image and appearance indices, where 0 leaves the
 * reference null, then the scaled flag and the crop rectangle as x, y, width and height ints.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** A node showing a cropped Image2D as a flat sprite. */
public class Sprite3D extends Node {
	Image2D mImage;
	Appearance mAppearance;
	boolean mScaled;
	int mCropX;
	int mCropY;
	int mCropWidth;
	int mCropHeight;

	Sprite3D(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mImage = (Image2D) resolveObject(objects, bis.readInt());
		mAppearance = (Appearance) resolveObject(objects, bis.readInt());
		mScaled = bis.readBoolean();
		mCropX = bis.readInt();
		mCropY = bis.readInt();
		mCropWidth = bis.readInt();
		mCropHeight = bis.readInt();
	}
}
