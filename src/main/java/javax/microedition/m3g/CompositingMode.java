/*
 * Holds per-fragment compositing settings: blending mode, alpha test threshold, depth offset, and
 * flags for depth testing and for color, alpha and depth writes. The loading constructor reads
 * four flag bytes, the blending byte, a threshold byte and two offset floats, then checks that the
 * declared length covers those 14 bytes. The public constructor defaults to REPLACE blending, zero
 * threshold and offsets, and every flag enabled.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

public class CompositingMode extends Object3D {
	

	/**
	 * The five blending modes are the consecutive values 64 to 68, which setBlending relies on for
	 * its range check.
	 */
	public static final int ALPHA = 64;

	public static final int ALPHA_ADD = 65;

	public static final int MODULATE = 66;

	public static final int MODULATE_X2 = 67;

	public static final int REPLACE = 68;

	int mBlendingMode;

	float mAlphaThreshold;

	float mDepthOffsetFactor;

	float mDepthOffsetUnits;

	boolean mDepthTestEnabled;

	boolean mDepthWriteEnabled;

	boolean mColorWriteEnabled;

	boolean mAlphaWriteEnabled;



	public CompositingMode() {
		mBlendingMode = REPLACE;
		mAlphaThreshold = 0.0f;
		mDepthOffsetFactor = 0.0f;
		mDepthOffsetUnits = 0.0f;
		mDepthTestEnabled = true;
		mDepthWriteEnabled = true;
		mColorWriteEnabled = true;
		mAlphaWriteEnabled = true;
	}

	CompositingMode(BinaryInputStream bis, int dataLength, Vector<Object3D> objects)
			throws IOException {
		super(bis, dataLength, objects);
		mDepthTestEnabled = bis.readBoolean();
		mDepthWriteEnabled = bis.readBoolean();
		mColorWriteEnabled = bis.readBoolean();
		mAlphaWriteEnabled = bis.readBoolean();

		// The threshold byte that follows is divided by 255, so a stored 51 becomes 0.2.
		mBlendingMode = bis.readUnsignedByte();
		// stored as a byte, scaled to the 0..1 range
		mAlphaThreshold = bis.readUnsignedByte() / 255.0f;
		mDepthOffsetFactor = bis.readFloat();
		mDepthOffsetUnits = bis.readFloat();

		// 14 bytes = four flag bytes + blending byte + threshold byte + two 4-byte floats; the
		// check runs only after all fields have been read.
		if (14 > dataLength)
			throw new IOException("Loading CompositingMode error");
	}



	public float getAlphaThreshold() {
		return mAlphaThreshold;
	}

	public int getBlending() {
		return mBlendingMode;
	}

	public float getDepthOffsetFactor() {
		return mDepthOffsetFactor;
	}

	public float getDepthOffsetUnits() {
		return mDepthOffsetUnits;
	}

	public boolean isAlphaWriteEnabled() {
		return mAlphaWriteEnabled;
	}

	public boolean isColorWriteEnabled() {
		return mColorWriteEnabled;
	}

	public boolean isDepthTestEnabled() {
		return mDepthTestEnabled;
	}

	public boolean isDepthWriteEnabled() {
		return mDepthWriteEnabled;
	}

	public void setAlphaThreshold(float threshold) throws java.lang.IllegalArgumentException {
		// Both ends are allowed, so 0 and 1 are valid thresholds.
		if(threshold < 0.0f || threshold > 1.0f )
			throw new IllegalArgumentException("Invalid Alpha Threshold");
		mAlphaThreshold = threshold;
	}

	public void setAlphaWriteEnable(boolean enable) {
		mAlphaWriteEnabled = enable;
	}

	public void setBlending( int mode) throws java.lang.IllegalArgumentException {
		if( mode < ALPHA || mode > REPLACE)
			throw new IllegalArgumentException("Invalid Blending mode");
		mBlendingMode = mode;
	}

	public void setColorWriteEnable(boolean enable) {
		mColorWriteEnabled = enable;
	}

	/**
	 * No range check: any factor and units, including negative ones, are stored.
	 */
	public void setDepthOffset(float factor, float units) {
		mDepthOffsetFactor = factor;
		mDepthOffsetUnits = units;
	}

	public void setDepthTestEnable(boolean enable) {
		mDepthTestEnabled = enable;
	}

	public void setDepthWriteEnable(boolean enable) {
		mDepthWriteEnabled = enable;
	}
}
