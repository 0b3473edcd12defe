/*
 * Holds a fog color and either an exponential density or linear near and far distances. The
 * loading constructor reads an RGB color, a mode byte, then that mode's parameters. It counts the
 * bytes read to check against dataLength and rejects any mode other than EXPONENTIAL or LINEAR.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

public class Fog extends Object3D {

	public static final int EXPONENTIAL = 80;

	public static final int LINEAR = 81;

	int mMode;

	float mDensity;

	float mNear;

	float mFar;

	ColorRGB mColor;



	public Fog() {
		mMode = LINEAR;
		mDensity = 1.0f;
		mNear = 0.0f;
		mFar = 1.0f;
		mColor = new ColorRGB();
	}

	Fog(BinaryInputStream bis, int dataLength, Vector<Object3D> objects)
			throws IOException {
		super(bis, dataLength, objects);
		mColor = new ColorRGB(bis);
		mMode = bis.readUnsignedByte();

		// Three color bytes plus the mode byte; a linear record then needs 3 + 1 + 8 = 12 bytes,
		// an exponential one 8.
		int dataCnt = mColor.readDataLength() + 1;

		if (mMode == EXPONENTIAL) {
			mDensity = bis.readFloat();
			dataCnt += 4;
		} else if (mMode == LINEAR) {
			mNear = bis.readFloat();
			mFar = bis.readFloat();
			dataCnt += 8;
		} else
			throw new IOException("Loading Fog error");

		if (dataCnt > dataLength)
			throw new IOException("Loading Fog error");
	}



	public int getColor() {
		return mColor.getRGB();
	}

	public float getDensity() {
		return mDensity;
	}

	public float getFarDistance() {
		return mFar;
	}

	public int getMode() {
		return mMode;
	}

	public float getNearDistance() {
		return mNear;
	}

	public void setColor(int RGB) {
		mColor.setRGB(RGB);

	}

	public void setDensity(float density)
			throws java.lang.IllegalArgumentException {
		// Zero density is allowed.
		if (density < 0)
			throw new IllegalArgumentException(
					"Fog setDensity: illegal argument");
		else
			mDensity = density;
	}

	/**
	 * Distances are stored without checking their order or sign, and the mode is left unchanged.
	 */
	public void setLinear(float near, float far) {
		mNear = near;
		mFar = far;
	}

	public void setMode(int mode) throws java.lang.IllegalArgumentException {
		if (mode == LINEAR || mode == EXPONENTIAL)
			mMode = mode;
		else
			throw new IllegalArgumentException("Fog setMode: illegal mode");
	}

}
