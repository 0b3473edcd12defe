/*
 * Adds an alpha channel to the RGB color, packing it as 0xAARRGGBB.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;

class ColorRGBA extends ColorRGB {

	public int mAlpha;

	ColorRGBA() {
		mRed = 0;
		mGreen = 0;
		mBlue = 0;
		mAlpha = 255;
	}
	
	ColorRGBA(BinaryInputStream bis, boolean readAlpha) throws IOException {
		super(bis);
		// When readAlpha is false the stream holds only three bytes, and alpha becomes 0, not the
		// 255 set by the no-argument constructor.
		if (readAlpha)
			mAlpha = bis.readUnsignedByte();
		else
			mAlpha = 0;
	}
	
	ColorRGBA(int color) {
		setARGB(color);
	}
	
	@Override
	int readDataLength() {
		return super.readDataLength() + 1;
	}
	
	int getARGB() {
		return ((mAlpha&0xFF)<<24) + super.getRGB();
	}
	
	void setARGB(int color) {
		super.setRGB(color);
		mAlpha = ((0xFF<<24) & color) >> 24;
	}
}
