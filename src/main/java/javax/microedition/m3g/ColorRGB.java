/*
 * Stores an RGB color as three 0..255 channels, converting to and from a packed 0xRRGGBB integer
 * and reading one byte per channel from a stream.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;

class ColorRGB {
	
	public int mRed;
	public int mGreen;
	public int mBlue;

	ColorRGB() {
		mRed = 0;
		mGreen = 0;
		mBlue = 0;
	}
	
	ColorRGB(BinaryInputStream bis) throws IOException {
		mRed = bis.readUnsignedByte();
		mGreen = bis.readUnsignedByte();
		mBlue = bis.readUnsignedByte();
	}
	
	ColorRGB(int color) {
		setRGB(color);
	}
	
	int readDataLength() {
		return 3;
	}
	
	int getRGB() {
		return ((mRed&0xFF)<<16) + ((mGreen&0xFF)<<8) + (mBlue&0xFF);
	}
	
	void setRGB(int color) {
		// Any top byte in the input is dropped: 0x12345678 gives red 0x34, green 0x56, blue 0x78.
		mRed = ((0xFF<<16) & color) >> 16;
		mGreen = ((0xFF<<8) & color) >> 8;
		mBlue = (0xFF & color);
	}
}
