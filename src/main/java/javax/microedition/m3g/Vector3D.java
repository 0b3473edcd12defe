/*
 * Homogeneous 4-component vector whose x, y and z are read relative to w, which defaults to 1.
 * asArray and set move all four components out to a new array and back.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;

class Vector3D {
	float mX;
	float mY;
	float mZ;
	/**
	 * Divisor for length and get, so 0 makes both throw.
	 */
	float mW;
	
	Vector3D(BinaryInputStream bis) throws IOException {
		mX = bis.readFloat();
		mY = bis.readFloat();
		mZ = bis.readFloat();
		mW = 1;
	}
	
	/**
	 * Three floats of 4 bytes, matching the stream constructor, which reads no w.
	 */
	int readDataLength() {
		return 3*4;
	}
	
	void setIdentity() {
		mZ = mY = mX = 0;
		mW = 1;
	}

	Vector3D() {
		setIdentity();
	}
	
	Vector3D(float x, float y, float z) {
		mX = x;
		mY = y;
		mZ = z;
		mW = 1;
	}

	Vector3D(float x, float y, float z, float w) {
		mX = x;
		mY = y;
		mZ = z;
		mW = w;
	}
	
	float length() throws ArithmeticException {
		if (mW == 0)
			throw new ArithmeticException("Vector3D length: W is 0");
		// (6, 8, 0, 2) gives sqrt(100 / 4) = 5.
		return (float) Math.sqrt((mX*mX + mY*mY + mZ*mZ) / (mW*mW));
	}

	void normalize() throws ArithmeticException {
		float len = length();
		if (len == 0)
			throw new ArithmeticException("Vector3D normalize: length is 0");
		// w is left as is, so (6, 8, 0, 2) becomes (1.2, 1.6, 0, 2), whose length is 1.
		mX /= len; 	mY /= len;	mZ /= len;
	}

	void get(float[] xyz) throws ArithmeticException, IllegalArgumentException {
		if ((xyz == null) || (xyz.length < 3))
			throw new IllegalArgumentException("Vector3D get: invalid parameter");
		if (mW == 0)
			throw new ArithmeticException("Vector3D get: W is 0");
		// (6, 8, 0, 2) yields (3, 4, 0).
		xyz[0] = mX/mW;
		xyz[1] = mY/mW;
		xyz[2] = mZ/mW;
	}

	float[] asArray() {
		// Builds a new array on each call, so writes to it reach this vector only through set.
		float[] arr = {mX,mY,mZ,mW};
		return arr;
	}

	void set(float[] arr) throws IllegalArgumentException {
		if ((arr == null) || (arr.length < 4))
			throw new IllegalArgumentException("Vector3D set: invalid parameter");
		mX = arr[0];
		mY = arr[1];
		mZ = arr[2];
		mW = arr[3];
	}
	
}
