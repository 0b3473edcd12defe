/*
 * Reads a texture record after its Transformable part: an image index, a blend color read as
 * ColorRGB, then blending, S and T wrapping, level filter and image filter as unsigned bytes, each
 * stored as read.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** An Image2D applied to a submesh, with its blending, wrapping and filtering. */
public class Texture2D extends Transformable {
	Image2D mImage;
	ColorRGB mBlendColor;
	int mBlending;
	int mWrappingS;
	int mWrappingT;
	int mLevelFilter;
	int mImageFilter;

	Texture2D(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mImage = (Image2D) resolveObject(objects, bis.readInt());
		mBlendColor = new ColorRGB(bis);
		mBlending = bis.readUnsignedByte();
		mWrappingS = bis.readUnsignedByte();
		mWrappingT = bis.readUnsignedByte();
		mLevelFilter = bis.readUnsignedByte();
		mImageFilter = bis.readUnsignedByte();
	}
}
