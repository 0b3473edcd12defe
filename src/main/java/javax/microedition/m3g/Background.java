/*
 * Holds how a frame's background is cleared: a color, an optional image with per-axis tiling modes
 * and a crop rectangle, and flags for clearing color and depth. The loading constructor reads
 * these in a fixed order from a binary stream, resolving the image through its object index, and
 * rejects tiling modes outside BORDER..REPEAT. Setters validate their inputs the same way: crop
 * sizes must be non-negative, and an image must be in RGB or RGBA format or be null.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

public class Background extends Object3D {

	public static final int BORDER = 32;
	public static final int REPEAT = 33;

	ColorRGBA mBackgroundColor;
	boolean mDepthClearEnabled;
	boolean mColorClearEnabled;
	Image2D mBackgroundImage;
	int mBackgroundImageModeX;
	int mBackgroundImageModeY;
	int mCropX;
	int mCropY;
	int mCropWidth;
	int mCropHeight;

	public Background() {
		// The default color is opaque black, since ColorRGBA() sets alpha to 255 and the color
		// channels to 0.
		mBackgroundColor = new ColorRGBA();
		mDepthClearEnabled = true;
		mColorClearEnabled = true;
		mBackgroundImage = null;
		mBackgroundImageModeX = BORDER;
		mBackgroundImageModeY = BORDER;
	}

	Background(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);

		// Reads four bytes from the stream: red, green, blue, then alpha.
		mBackgroundColor = new ColorRGBA(bis, true);
		int backgroundImageID;

		backgroundImageID = bis.readInt();
		// An index of zero or less means no image, leaving mBackgroundImage null.
		if(backgroundImageID > 0)
			mBackgroundImage = (Image2D)resolveObject(objects,backgroundImageID);

		mBackgroundImageModeX = bis.readUnsignedByte();
		mBackgroundImageModeY = bis.readUnsignedByte();
		if(!isLegalMode(mBackgroundImageModeX) || !isLegalMode(mBackgroundImageModeY))
			throw new IOException("Loader: illegal Background image mode.");

		mCropX = bis.readInt();
		mCropY = bis.readInt();
		mCropWidth = bis.readInt();
		mCropHeight = bis.readInt();

		mDepthClearEnabled = bis.readBoolean();
		mColorClearEnabled = bis.readBoolean();
	}

	public int getColor() {
		return mBackgroundColor.getARGB();
	}

	public int getCropHeight() {
		return mCropHeight;
	}

	public int getCropWidth() {
		return mCropWidth;
	}

	public int getCropX() {
		return mCropX;
	}

	public int getCropY() {
		return mCropY;
	}

	public Image2D getImage() {
		return mBackgroundImage;
	}

	public int getImageModeX() {
		return mBackgroundImageModeX;
	}

	public int getImageModeY() {
		return mBackgroundImageModeY;
	}

	public boolean isColorClearEnabled() {
		return mColorClearEnabled;
	}

	public boolean isDepthClearEnabled() {
		return mDepthClearEnabled;
	}

	public void setColor(int ARGB) {
		mBackgroundColor.setARGB(ARGB);
	}

	public void setColorClearEnable(boolean enable) {
		mColorClearEnabled = enable;
	}

	public void setCrop(int cropX, int cropY, int width, int height) throws java.lang.IllegalArgumentException {
		// Only the size is checked; cropX and cropY may take any value, including negative ones.
		if(width < 0 || height < 0)
			throw new IllegalArgumentException("Background setCrop: illegal arguments.");
		else {
			mCropX = cropX;
			mCropY = cropY;
			mCropWidth = width;
			mCropHeight = height;
		}
	}

	public void setDepthClearEnable(boolean enable) {
		mDepthClearEnabled = enable;
	}

	public void setImage(Image2D image) throws java.lang.IllegalArgumentException {
		// A null image is accepted and clears the background image.
		if(image != null && image.getFormat() != Image2D.RGB && image.getFormat() != Image2D.RGBA)
			throw new IllegalArgumentException("Background setImage: illegal format.");
		else
			mBackgroundImage = image;
	}

	public void setImageMode(int modeX, int modeY) throws java.lang.IllegalArgumentException {
		if(!(isLegalMode(modeX)) || !(isLegalMode(modeY)))
			throw new IllegalArgumentException("Background setImageMode: illegal arguments.");
		else {
			mBackgroundImageModeX = modeX;
			mBackgroundImageModeY = modeY;
		}
	}


	boolean isLegalMode(int mode) {
		// Because BORDER and REPEAT are consecutive (32, 33), this range test accepts exactly
		// those two modes.
		return (mode >= BORDER && mode <= REPEAT);
	}
}
