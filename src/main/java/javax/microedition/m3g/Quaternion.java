package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;

/** A unit quaternion holding an orientation; (x, y, z) is the vector part, w the scalar part. */
class Quaternion {
	float mX;
	float mY;
	float mZ;
	float mW;

	/** Constructs the identity rotation. */
	Quaternion() {
		set(0, 0, 0, 1);
	}

	/** Constructs the rotation of angle degrees about (ax, ay, az); angle 0 means no rotation. */
	Quaternion(float angle, float ax, float ay, float az) {
		setAxis(angle, ax, ay, az);
	}

	/** Reads an orientation stored as angle (Float32) and axis (Vector3D). */
	Quaternion(BinaryInputStream bis) throws IOException {
		float angle = bis.readFloat();
		float ax = bis.readFloat();
		float ay = bis.readFloat();
		float az = bis.readFloat();
		if (angle != 0 && ax == 0 && ay == 0 && az == 0)
			throw new IOException("Loading orientation error");
		setAxis(angle, ax, ay, az);
	}

	int readDataLength() {
		return 4 * 4;
	}

	void set(float x, float y, float z, float w) {
		mX = x;
		mY = y;
		mZ = z;
		mW = w;
	}

	void setAxis(float angle, float ax, float ay, float az) throws IllegalArgumentException {
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (angle == 0 || len == 0) {
			if (angle != 0)
				throw new IllegalArgumentException("Quaternion setAxis: zero rotation axis");
			set(0, 0, 0, 1);
			return;
		}
		double half = Math.toRadians(angle) / 2;
		float s = (float) Math.sin(half) / len;
		set(ax * s, ay * s, az * s, (float) Math.cos(half));
	}

	/** Writes the rotation as {angle in degrees, ax, ay, az}; no rotation gives angle 0 about the z axis. */
	void getAngleAxis(float[] angleAxis) throws IllegalArgumentException, NullPointerException {
		if (angleAxis.length < 4)
			throw new IllegalArgumentException("getAngleAxis: array too short");
		float len = (float) Math.sqrt(mX * mX + mY * mY + mZ * mZ);
		if (len == 0) {
			angleAxis[0] = 0;
			angleAxis[1] = 0;
			angleAxis[2] = 0;
			angleAxis[3] = 1;
			return;
		}
		angleAxis[0] = (float) Math.toDegrees(2 * Math.atan2(len, mW));
		angleAxis[1] = mX / len;
		angleAxis[2] = mY / len;
		angleAxis[3] = mZ / len;
	}

	/** this = this * r: the rotation r is applied first. */
	void multiplyFromTheRight(float angle, float ax, float ay, float az) {
		multiply(this, new Quaternion(angle, ax, ay, az));
	}

	/** this = r * this: the rotation r is applied last. */
	void multiplyFromTheLeft(float angle, float ax, float ay, float az) {
		multiply(new Quaternion(angle, ax, ay, az), this);
	}

	private void multiply(Quaternion a, Quaternion b) {
		set(a.mW * b.mX + a.mX * b.mW + a.mY * b.mZ - a.mZ * b.mY,
			a.mW * b.mY - a.mX * b.mZ + a.mY * b.mW + a.mZ * b.mX,
			a.mW * b.mZ + a.mX * b.mY - a.mY * b.mX + a.mZ * b.mW,
			a.mW * b.mW - a.mX * b.mX - a.mY * b.mY - a.mZ * b.mZ);
	}
}
