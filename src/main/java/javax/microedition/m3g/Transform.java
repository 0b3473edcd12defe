package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;

/**
 * An affine transformation. The Transform component is used as a general storage type for affine transformations.
 * The transform is stored internally as a 4 x 4 matrix of 16 elements in row-major order:
 * <pre> 
 * [m0  m1  m2  m3 ] [X]
 * [m4  m5  m6  m7 ] [Y]
 * [m8  m9  m10 m11] [Z]
 * [m12 m13 m14 m15] [W]
 * </pre>
 */
public class Transform {
	float mElements[];
	
	/**
	 * Constructs an identity transform.
	 */
	public Transform() {
		mElements = new float[16];
		setIdentity();
	}

	/**
	 * Constructs a Transform object that is an exact copy of another Transform object.
	 * @param transform exact copy of this transform.
	 */
	public Transform(Transform transform) {
		mElements = transform.get().clone();
	}

	Transform(BinaryInputStream bis) throws IOException {
		mElements = new float[16];
		for (int i = 0; i < 16; i++) {
			mElements[i] = bis.readFloat();
		}
	}

	int readDataLength() {
		return 16 * 4;
	}

	/**
	 * Retrieves the current content of a Transform object as a 4 x 4 matrix of floating-point numbers
	 * in row-major order.
	 * 
	 * @param matrix the array into which the elements of this Transform are copied, must be
	 * non-null and long enough to accommodate all of the data to be returned, otherwise an
	 * IllegalArgumentException is thrown
	 *
	 * @throws IllegalArgumentException
     *             if the array is null or shorter than 16 elements.
	 */
	public void get(float[] matrix) throws IllegalArgumentException {
		if (matrix == null || matrix.length < 16)
			throw new IllegalArgumentException("Matrix getElements: illegal array to fill");
		for (int i = 0; i < mElements.length; i++)
			matrix[i] = mElements[i];
	}

	/**
	 * Inverts this Transform matrix in place.
	 * 
	 * @throws ArithmeticException
	 *             if the determinant is zero.
	 */
	public void invert() throws ArithmeticException {
		// TODO Verify this code
		float temp[] = mElements.clone();
		float k = temp[0] * temp[5] * temp[10] * temp[15] + temp[0] * temp[6] * temp[11] * temp[13]
				+ temp[0] * temp[7] * temp[9] * temp[14] + temp[1] * temp[4] * temp[11] * temp[14]
				+ temp[1] * temp[6] * temp[8] * temp[15] + temp[1] * temp[7] * temp[10] * temp[12]
				+ temp[2] * temp[4] * temp[9] * temp[15] + temp[2] * temp[5] * temp[11] * temp[12]
				+ temp[2] * temp[7] * temp[8] * temp[13] + temp[3] * temp[4] * temp[10] * temp[13]
				+ temp[3] * temp[5] * temp[8] * temp[14] + temp[3] * temp[6] * temp[9] * temp[12]
				- temp[0] * temp[5] * temp[11] * temp[14] - temp[0] * temp[6] * temp[9] * temp[15]
				- temp[0] * temp[7] * temp[10] * temp[13] - temp[1] * temp[4] * temp[10] * temp[15]
				- temp[1] * temp[6] * temp[11] * temp[12] - temp[1] * temp[7] * temp[8] * temp[14]
				- temp[2] * temp[4] * temp[11] * temp[13] - temp[2] * temp[5] * temp[8] * temp[15]
				- temp[2] * temp[7] * temp[9] * temp[12] - temp[3] * temp[4] * temp[9] * temp[14]
				- temp[3] * temp[5] * temp[10] * temp[12] - temp[3] * temp[6] * temp[8] * temp[13];
		if (k == 0)
			throw new ArithmeticException("Can't invert this matrix.");
		float inv_k = 1 / k;
		mElements[0] = (temp[5] * temp[10] * temp[15] + temp[6] * temp[11] * temp[13] + temp[7] * temp[9]
				* temp[14] - temp[5] * temp[11] * temp[14] - temp[6] * temp[9] * temp[15] - temp[7] * temp[10]
				* temp[13])
				* inv_k;
		mElements[1] = (temp[1] * temp[11] * temp[14] + temp[2] * temp[9] * temp[15] + temp[3] * temp[10]
				* temp[13] - temp[1] * temp[10] * temp[15] - temp[2] * temp[11] * temp[13] - temp[3] * temp[9]
				* temp[14])
				* inv_k;
		mElements[2] = (temp[1] * temp[6] * temp[15] + temp[2] * temp[7] * temp[13] + temp[3] * temp[5]
				* temp[14] - temp[1] * temp[7] * temp[14] - temp[2] * temp[5] * temp[15] - temp[3] * temp[6]
				* temp[13])
				* inv_k;
		mElements[3] = (temp[1] * temp[7] * temp[10] + temp[2] * temp[5] * temp[11] + temp[3] * temp[6]
				* temp[9] - temp[1] * temp[6] * temp[11] - temp[2] * temp[7] * temp[9] - temp[3] * temp[5]
				* temp[10])
				* inv_k;
		mElements[4] = (temp[4] * temp[11] * temp[14] + temp[6] * temp[8] * temp[15] + temp[7] * temp[10]
				* temp[12] - temp[4] * temp[10] * temp[15] - temp[6] * temp[11] * temp[12] - temp[7] * temp[8]
				* temp[14])
				* inv_k;
		mElements[5] = (temp[0] * temp[10] * temp[15] + temp[2] * temp[11] * temp[12] + temp[3] * temp[8]
				* temp[14] - temp[0] * temp[11] * temp[14] - temp[2] * temp[8] * temp[15] - temp[3] * temp[10]
				* temp[12])
				* inv_k;
		mElements[6] = (temp[0] * temp[7] * temp[14] + temp[2] * temp[4] * temp[15] + temp[3] * temp[6]
				* temp[12] - temp[0] * temp[6] * temp[15] - temp[2] * temp[7] * temp[12] - temp[3] * temp[4]
				* temp[14])
				* inv_k;
		mElements[7] = (temp[0] * temp[6] * temp[11] + temp[2] * temp[7] * temp[8] + temp[3] * temp[4]
				* temp[10] - temp[0] * temp[7] * temp[10] - temp[2] * temp[4] * temp[11] - temp[3] * temp[6]
				* temp[8])
				* inv_k;
		mElements[8] = (temp[4] * temp[9] * temp[15] + temp[5] * temp[11] * temp[12] + temp[7] * temp[8]
				* temp[13] - temp[4] * temp[11] * temp[13] - temp[5] * temp[8] * temp[15] - temp[7] * temp[9]
				* temp[12])
				* inv_k;
		mElements[9] = (temp[0] * temp[11] * temp[13] + temp[1] * temp[8] * temp[15] + temp[3] * temp[9]
				* temp[12] - temp[0] * temp[9] * temp[15] - temp[1] * temp[11] * temp[12] - temp[3] * temp[8]
				* temp[13])
				* inv_k;
		mElements[10] = (temp[0] * temp[5] * temp[15] + temp[1] * temp[7] * temp[12] + temp[3] * temp[4]
				* temp[13] - temp[0] * temp[7] * temp[13] - temp[1] * temp[4] * temp[15] - temp[3] * temp[5]
				* temp[12])
				* inv_k;
		mElements[11] = (temp[0] * temp[7] * temp[9] + temp[1] * temp[4] * temp[11] + temp[3] * temp[5]
				* temp[8] - temp[0] * temp[5] * temp[11] - temp[1] * temp[7] * temp[8] - temp[3] * temp[4]
				* temp[9])
				* inv_k;
		mElements[12] = (temp[4] * temp[10] * temp[13] + temp[5] * temp[8] * temp[14] + temp[6] * temp[9]
				* temp[12] - temp[4] * temp[9] * temp[14] - temp[5] * temp[10] * temp[12] - temp[6] * temp[8]
				* temp[13])
				* inv_k;
		mElements[13] = (temp[0] * temp[9] * temp[14] + temp[1] * temp[10] * temp[12] + temp[2] * temp[8]
				* temp[13] - temp[0] * temp[10] * temp[13] - temp[1] * temp[8] * temp[14] - temp[2] * temp[9]
				* temp[12])
				* inv_k;
		mElements[14] = (temp[0] * temp[6] * temp[13] + temp[1] * temp[4] * temp[14] + temp[2] * temp[5]
				* temp[12] - temp[0] * temp[5] * temp[14] - temp[1] * temp[6] * temp[12] - temp[2] * temp[4]
				* temp[13])
				* inv_k;
		mElements[15] = (temp[0] * temp[5] * temp[10] + temp[1] * temp[6] * temp[8] + temp[2] * temp[4]
				* temp[9] - temp[0] * temp[6] * temp[9] - temp[1] * temp[4] * temp[10] - temp[2] * temp[5]
				* temp[8])
				* inv_k;
	}

	/**
	 * Transposes this Transform matrix in place.
	 */
	public void transpose() {
		// TODO Verify this code
		float temp[] = mElements.clone();
		mElements[0] = temp[0];
		mElements[1] = temp[4];
		mElements[2] = temp[8];
		mElements[3] = temp[12];

		mElements[4] = temp[1];
		mElements[5] = temp[5];
		mElements[6] = temp[9];
		mElements[7] = temp[13];

		mElements[8] = temp[2];
		mElements[9] = temp[6];
		mElements[10] = temp[10];
		mElements[11] = temp[14];

		mElements[12] = temp[3];
		mElements[13] = temp[7];
		mElements[14] = temp[11];
		mElements[15] = temp[15];
	}

	/**
	 * Multiplies this Transform matrix by another one from the right. This is equivalent to accumulating a
	 * new transformation on top of this one. Given two Transform matrices M0 and M1, postMultiple(M1) will
	 * result in the matrix M0 = M0 x M1. If <var>transform</var> is null, a NullPointerException is thrown
	 * and this Transform matrix is left unchanged.
	 * 
	 * @param transform the Transform matrix to multiply this matrix by
	 * 
	 */
	public void postMultiply(Transform transform) throws NullPointerException {
		if (transform == null)
			throw new NullPointerException("postMultiply: transform is null");
		float m1[] = transform.get().clone();
		float m2[] = mElements.clone();
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				mElements[i * 4 + j] = 0;
				for (int k = 0; k < 4; k++)
					mElements[i * 4 + j] += m2[i * 4 + k] * m1[k * 4 + j];
			}
	}

	/**
	 * Post-multiplies this Transform matrix by a rotation transformation. This is equivalent to
	 * accumulating a new rotation on top of this transformation. The axis of rotation is specified by
	 * (<var>ax</var>, <var>ay</var>, <var>az</var>), and the rotation angle <code>angle</code> is specified
	 * in degrees.
	 * 
	 * @param angle
	 *            the rotation angle in degrees.
	 * @param ax
	 *            the x component of the axis of rotation.
	 * @param ay
	 *            the y component of the axis of rotation.
	 * @param az
	 *            the z component of the axis of rotation.
	 * @throws IllegalArgumentException
	 *             if (ax, ay, az) is the zero vector.
	 */
	public void postRotate(float angle, float ax, float ay, float az) throws IllegalArgumentException {
		if ((ax == 0) && (ay == 0) && (az == 0))
			throw new IllegalArgumentException("Transform postRotate: illegal rotation axis");
		float len2 = ax * ax + ay * ay + az * az;
		if (len2 != 1) {
			float len = (float) Math.sqrt(len2);
			ax /= len;
			ay /= len;
			az /= len;
		}
		// TODO: Is there a measure between zero and Float.MIN_VALUE?
		Transform rotate = new Transform();
		float[] rotElems = rotate.get();
		float f = (float) (Math.PI * 2.0 * angle / 360.0);
		float c = (float) Math.cos(f);
		float s = (float) Math.sin(f);
		rotElems[0] = ax * ax * (1 - c) + c;
		rotElems[1] = ax * ay * (1 - c) - az * s;
		rotElems[2] = ax * az * (1 - c) + ay * s;
		rotElems[3] = 0;
		rotElems[4] = ay * ax * (1 - c) + az * s;
		rotElems[5] = ay * ay * (1 - c) + c;
		rotElems[6] = ay * az * (1 - c) - ax * s;
		rotElems[7] = 0;
		rotElems[8] = ax * az * (1 - c) - ay * s;
		rotElems[9] = ay * az * (1 - c) + ax * s;
		rotElems[10] = az * az * (1 - c) + c;
		rotElems[11] = 0;
		rotElems[12] = 0;
		rotElems[13] = 0;
		rotElems[14] = 0;
		rotElems[15] = 1;
		postMultiply(rotate);
	}

	/**
	 * Post-multiplies this Transform matrix by a quaternion rotation transformation. This is equivalent to
	 * accumulating a new rotation on top of this transformation. The quaternion is converted to an angle
	 * and axis, which are then applied as with postRotate.
	 * 
	 * @param qx
	 *            the X component of the quaternion.
	 * @param qy
	 *            the Y component of the quaternion.
	 * @param qz
	 *            the Z component of the quaternion.
	 * @param qw
	 *            the W component of the quaternion.
	 */
	public void postRotateQuat(float qx, float qy, float qz, float qw) {
		Quaternion q = new Quaternion();
		q.set(qx, qy, qz, qw);
		float[] angleAxis = new float[4];
		q.getAngleAxis(angleAxis);
		Transform rotate = new Transform();
		rotate.postRotate(angleAxis[0], angleAxis[1], angleAxis[2], angleAxis[3]);
		postMultiply(rotate);
	}

	/**
	 * Post-multiplies this Transform matrix by a scaling transformation. This is equivalent to accumulating
	 * a new scale on top of this transformation. The scale factors for each axis are specified by
	 * <var>sx</var>, <var>sy</var>, and <var>sz</var>.
	 * 
	 * @param sx
	 *            the x scale factor.
	 * @param sy
	 *            the y scale factor.
	 * @param sz
	 *            the z scale factor.
	 */
	public void postScale(float sx, float sy, float sz) {
		Transform scale = new Transform();
		float[] scalElems = scale.get();
		scalElems[0] = sx;
		scalElems[5] = sy;
		scalElems[10] = sz;
		postMultiply(scale);
	}

	/**
	 * Post-multiplies this Transform matrix by a translation transformation. This is equivalent to
	 * accumulating a new translation on top this transformation.
	 * 
	 * @param tx
	 *            the x component of the translation.
	 * @param ty
	 *            the y component of the translation.
	 * @param tz
	 *            the z component of the translation.
	 */
	public void postTranslate(float tx, float ty, float tz) {
		Transform trans = new Transform();
		float[] transElems = trans.get();
		transElems[3] = tx;
		transElems[7] = ty;
		transElems[11] = tz;
		postMultiply(trans);
	}

	/**
	 * Sets this transformation from the first 16 elements of the given array, in row-major order.
	 * 
	 * @throws IllegalArgumentException
     *             if the array is null or shorter than 16 elements.
	 */
	public void set(float[] matrix) throws IllegalArgumentException {
		if (matrix == null || matrix.length < 16)
			throw new IllegalArgumentException("Matrix getElements: illegal array to fill");
		for (int i = 0; i < mElements.length; i++)
			mElements[i] = matrix[i];
	}

	float[] get() {
		return mElements;
	}

	/**
	 * Sets the transformation matrix to the identity.
	 *
	 */
	public void setIdentity() {
		for (int i = 0; i < 16; i++)
			mElements[i] = 0;
		mElements[0] = 1;
		mElements[5] = 1;
		mElements[10] = 1;
		mElements[15] = 1;
	}

	Vector3D multiply(Vector3D v) {
		// TODO Verify this code
		Vector3D res = new Vector3D(0, 0, 0, 0);
		float resElem[] = res.asArray();
		float vElem[] = v.asArray();
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				resElem[i] += mElements[i * 4 + j] * vElem[j];
		res.set(resElem);
		return res;
	}

	/**
	 * Transforms an array of 4-component vectors (x, y, z, w) by this Transform matrix. Transformed
	 * vectors will overwrite the original vectors.
	 * 
	 * @param vectors
	 *            the float array of vectors (x, y, z, w).
	 * 
	 * @throws IllegalArgumentException
	 *             if the length of vectors is not a multiple of 4
	 * @throws NullPointerException
	 *             if vectors is null
	 */
	public void transform(float[] vectors) throws NullPointerException, IllegalArgumentException {
		if (vectors == null)
			throw new NullPointerException("Transform transform: vectors is null");
		if (vectors.length % 4 != 0)
			throw new IllegalArgumentException("Transform transform: illegal length of vectors array");
		float[] tmp = new float[4];
		for (int curr = 0; curr < vectors.length; curr += 4) {
			for (int i = 0; i < 4; i++) {
				tmp[i] = vectors[curr + i];
				vectors[curr + i] = 0;
			}
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < 4; j++)
					vectors[curr + i] += mElements[i * 4 + j] * tmp[j];
		}
	}

	/**
	 * Transforms the vertices of a VertexArray by this matrix. The result is written into <var>out</var>
	 * as 4-component vectors starting from position 0.
	 * 
	 * @param in
	 *            the input VertexArray
	 * @param out
	 *            the float array receiving the transformed result
	 * @param W
	 *            calculate with w==1 or w==0
	 * @throws IllegalArgumentException
	 *             if <var>in</var> is 4-component or <var>out</var> is too short
	 * @throws NullPointerException
	 *             if <var>in</var> or <var>out</var> is null
	 */
	public void transform(VertexArray in, float[] out, boolean W) throws NullPointerException, IllegalArgumentException {
		if ((in == null) || (out == null))
			throw new NullPointerException("Transform transform: array is null");
		int numVertices = in.getVertexCount();
		int numOut = numVertices * 4;
		if ((in.getComponentCount() == 4) || (out.length < numOut))
			throw new IllegalArgumentException("Transform transform: illegal parameter");
		for (int i = 0; i < numOut; i++)
			out[i] = 0;
		float[] quadruple = new float[4];
		quadruple[2] = 0;
		quadruple[3] = 0;
		if (W)
			quadruple[3] = 1;
		for (int curr = 0, count = 0; curr < numVertices; curr++, count += 4) {
			in.getVertex(curr, quadruple);
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < 4; j++)
					out[count + i] += mElements[i * 4 + j] * quadruple[j];
		}
	}

}
