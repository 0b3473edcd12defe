/*
 * Describes a camera's projection as one of three types: a generic 4x4 transform, or parallel or
 * perspective parameters from which a matrix is built. The loading constructor reads the type
 * byte, then either a full transform or four floats (fovy, aspect ratio, near, far). It validates
 * the floats with the same rules as setParallel and setPerspective before building the matrix.
 * getProjection reports the type, plus either the stored parameters or the matrix written into the
 * caller's Transform.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

public class Camera extends Node {

	final static int GENERIC = 48;
	final static int PARALLEL = 49;
	final static int PERSPECTIVE = 50;

	int mProjectionType;
	Transform mTransform;
	float mFovy;
	float mAspectRatio;
	float mNear;
	float mFar;


	public Camera() {
		mProjectionType = GENERIC;
		mTransform = new Transform();
	}

	Camera(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);

		mProjectionType = bis.readUnsignedByte();
		int dataCnt;
		// Counts the bytes consumed, starting with the one-byte projection type, to compare
		// against dataLength at the end.
		dataCnt = 1;

		switch(mProjectionType) {
			case GENERIC:
				mTransform = new Transform(bis);
				dataCnt += mTransform.readDataLength();
				break;

			case PERSPECTIVE:
			case PARALLEL:
				mTransform = new Transform();
				mFovy = bis.readFloat();
				mAspectRatio = bis.readFloat();
				mNear = bis.readFloat();
				mFar = bis.readFloat();
				// Four floats of four bytes each.
				dataCnt += 16;
				if(mProjectionType == PARALLEL) {
					// Parallel accepts any near and far as long as they differ, because d = far -
					// near is a divisor; perspective also requires both to be positive and fovy to
					// be below 180 degrees.
					if(mFovy <= 0 || mAspectRatio <= 0 || mNear == mFar)
						throw new IOException("Loading Camera: parallel matrix error");
					else
						calculateParallelMatrix();
				} else if(mFovy <= 0 ||  mFovy >= 180 || mAspectRatio <= 0 || mNear <= 0 ||  mFar <= 0 || mNear == mFar)
					throw new IOException("Loading Camera: perspective matrix error");
				else
					calculatePerspectiveMatrix();

				break;
			default:
				throw new IOException("Loading Camera: ProjectionType error");
		}

		if(dataCnt > dataLength)
			throw new IOException("Loading Camera error");
	}

	public int getProjection(float[] params) throws java.lang.IllegalArgumentException {
		// A null array is allowed, and then only the projection type is returned.
		if(params == null)
			return mProjectionType;
		if(params.length != 4)
			throw new IllegalArgumentException("Camera.getProjection: illegal params number");
		else {
			params[0] = mFovy;
			params[1] = mAspectRatio;
			params[2] = mNear;
			params[3] = mFar;
		}
		return mProjectionType;
	}

	public int getProjection(Transform transform) throws java.lang.ArithmeticException {
		if(transform != null)
			transform.set(mTransform.get());
		return mProjectionType;
	}

	public void setGeneric(Transform transform) throws java.lang.NullPointerException {
		if(transform == null)
			throw new NullPointerException("Camera.setGeneric parameter is null");
		else {
			mProjectionType = GENERIC;
			mTransform.set(transform.get());
		}
	}

	public void setParallel(float fovy, float aspectRatio, float near, float far) throws java.lang.IllegalArgumentException {
		if(fovy <= 0)
			throw new IllegalArgumentException("Camera.setParallel invalid height");
		if(aspectRatio <= 0)
			throw new IllegalArgumentException("Camera.setParallel invalid aspectRatio");
		if(near == far)
			throw new IllegalArgumentException("Camera.setParallel invalid near/far");

		mProjectionType = PARALLEL;
		mFovy = fovy;
		mAspectRatio = aspectRatio;
		mNear = near;
		mFar = far;
		calculateParallelMatrix();
	}

	private void calculateParallelMatrix() {
		float[] matrix = mTransform.get();
		float w, h, d;
		// For a parallel projection fovy is used as the view height, not an angle: height 2 with
		// aspect ratio 1.5 gives w = 3, so matrix[0] = 2/3 and matrix[5] = 1.
		h = mFovy;
		w = mAspectRatio * h;
		d = mFar - mNear;

		for(int i = 0; i < 16; i++)
			matrix[i] = 0;

		matrix[0] = 2.0f / w;
		matrix[5] = 2.0f / h;
		matrix[10] = -2.0f / d;
		matrix[11] = -(mFar + mNear) / d;
		matrix[15] = 1;
	}

	public void setPerspective(float fovy, float aspectRatio, float near, float far) throws java.lang.IllegalArgumentException {
		if(fovy <= 0 || fovy >= 180)
			throw new IllegalArgumentException("Camera.setPerspective fovy is invalid");
		if(aspectRatio <= 0)
			throw new IllegalArgumentException("Camera.setPerspective aspectRatio is invalid");
		if(near <= 0 || far <= 0 || near == far)
			throw new IllegalArgumentException("Camera.setPerspective near and far are invalid");

		mProjectionType = PERSPECTIVE;
		mFovy = fovy;
		mAspectRatio = aspectRatio;
		mNear = near;
		mFar = far;
		calculatePerspectiveMatrix();
	}

	private void calculatePerspectiveMatrix() {
		float[] matrix = mTransform.get();
		float w, h, d;
		// fovy is given in degrees
		h = (float)Math.tan(Math.toRadians(mFovy / 2.0f));
		// Example: fovy 90 gives h = tan 45° = 1; aspect 2 gives w = 2, so matrix[0] = 0.5; near 1
		// and far 3 give d = 2, so matrix[10] = -2 and matrix[11] = -3.
		w = mAspectRatio * h;
		d = mFar - mNear;

		for(int i = 0; i < 16; i++)
			matrix[i] = 0;

		matrix[0] = 1.0f / w;
		matrix[5] = 1.0f / h;
		matrix[10] = -(mNear + mFar) / d;
		matrix[11] = -2.0f * mNear * mFar / d;
		matrix[14] = -1;
	}
}
