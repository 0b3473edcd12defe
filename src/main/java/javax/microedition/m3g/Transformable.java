package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/**
 * Represents 3D objects that carry a transformation.
 */
public abstract class Transformable extends Object3D {
	Vector3D mTranslation;
	Vector3D mScale;
	Quaternion mOrientation;
	
	Transform mTransform;
	
	/**
	 * Constructs a Transformable object with zero translation, unit scale and an identity general
	 * transform.
	 */
	public Transformable() {
		mTranslation = new Vector3D(0, 0, 0);
		mScale = new Vector3D(1, 1, 1);
		mOrientation = new Quaternion(0, 0, 0, 0);
		mTransform = new Transform();
	}

	Transformable(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		int dataCnt = 1;
		boolean hasComponentTransform = bis.readBoolean();
		if (hasComponentTransform) {
			mTranslation = new Vector3D(bis);
			mScale = new Vector3D(bis);
			mOrientation = new Quaternion(bis);
			dataCnt += mTranslation.readDataLength() + mScale.readDataLength() + mOrientation.readDataLength();
		} else {
			mTranslation = new Vector3D(0, 0, 0);
			mScale = new Vector3D(1, 1, 1);
			mOrientation = new Quaternion(0, 0, 0, 0);
		}
		boolean hasGeneralTransform = bis.readBoolean();
		dataCnt++;
		if (hasGeneralTransform) {
			mTransform = new Transform(bis);
			dataCnt += mTransform.readDataLength();
		} else
			mTransform = new Transform();

		if (dataCnt > dataLength)
			throw new IOException("Loading Transformable error");
	}

	/**
	 * Returns the composite transformation of this object. It is constructed from the translation,
	 * orientation, scale and general transform in following order:
	 *  <ol> 
	 *  <li>Translation (applied last) </li>
	 *  <li>Orientation (representing a rotation about the origin) </li>
	 *  <li>Scale (representing a scale about the origin) </li> 
	 *  <li>General Transform (applied first)</li>
	   </ol>
	 * 
	 * @param transform
	 *            an existing Transform object for the result
	 * @throws NullPointerException
	 *             if transform is null
	 */
	public void getCompositeTransform(Transform transform) throws NullPointerException {
		if (transform == null)
			throw new NullPointerException("getCompositeTransform: null argument");
		transform.setIdentity();
		transform.postTranslate(mTranslation.mX, mTranslation.mY, mTranslation.mZ);
		transform.postRotateQuat(mOrientation.mX, mOrientation.mY, mOrientation.mZ, mOrientation.mW);
		transform.postScale(mScale.mX, mScale.mY, mScale.mZ);
		transform.postMultiply(mTransform);
	}

	/**
	 * Returns the orientation of this Transformable object in the form of a rotation angle and an axis
	 * of rotation.
	 * 
	 * @param angleAxis a four-element array into which the return value is written
	 */
	public void getOrientation(float[] angleAxis) throws IllegalArgumentException, NullPointerException {
		mOrientation.getAngleAxis(angleAxis);
	}

	/**
	 * Returns the scaling factors for this Transformable object.
	 * 
	 * @param xyz a three-element array into which the return value is written
	 * 
	 * @throws NullPointerException
	 *             if xyz is null
	 * @throws IllegalArgumentException
	 *             if xyz is too short to accommodate the result
	 */
	public void getScale(float[] xyz) throws IllegalArgumentException, NullPointerException {
		if (xyz == null)
			throw new NullPointerException("getScale: null array parameter");
		if (xyz.length < 3)
			throw new IllegalArgumentException("getScale: illegal array parameter");
		xyz[0] = mScale.mX;
		xyz[1] = mScale.mY;
		xyz[2] = mScale.mZ;
	}

	/**
	 * Gets the transformation matrix of this Transformable object.
	 * 
	 * @param transform
	 *            an existing Transform object for the output of the method
	 * @throws NullPointerException
	 *             if transform is null
	 */
	public void getTransform(Transform transform) throws NullPointerException {
		if (transform == null)
			throw new NullPointerException("getTransform: null argument");
		transform.set(mTransform.get());
	}

	/**
	 * Returns the translation components of this Transformable object.
	 * 
	 * @param xyz a three-element array into which the return value is written
	 * 
	 * @throws NullPointerException
	 *             if xyz is null
	 * @throws IllegalArgumentException
	 *             if xyz is too short to accommodate the result
	 */
	public void getTranslation(float[] xyz) throws IllegalArgumentException, NullPointerException {
		if (xyz == null)
			throw new NullPointerException("getScale: null array parameter");
		if (xyz.length < 3)
			throw new IllegalArgumentException("getScale: illegal array parameter");
		xyz[0] = mTranslation.mX;
		xyz[1] = mTranslation.mY;
		xyz[2] = mTranslation.mZ;
	}

	/**
	 * Post-multiplies the orientation of this Transformable component with a <code>rotate</code>
	 * transformation. The axis of rotation is specified by (ax, ay, az), and the rotation angle (in degrees)
	 * by angle.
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
	 *             if (ax, ay, az) is the zero vector and <var>angle</var> is not zero.
	 */
	public void postRotate(float angle, float ax, float ay, float az) throws IllegalArgumentException {
		if ((angle != 0) && (ax == 0) && (ay == 0) && (az == 0))
			throw new IllegalArgumentException("postRotate: illegal parameters");
		mOrientation.multiplyFromTheRight(angle, ax, ay, az);
	}

	/**
	 * Pre-multiplies the orientation of this Transformable object with a <code>rotate</code>
	 * transformation. The axis of rotation is specified by (ax, ay, az), and the rotation angle (in degrees)
	 * by angle.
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
	 *             if (ax, ay, az) is the zero vector and <var>angle</var> is not zero.
	 */
	public void preRotate(float angle, float ax, float ay, float az) throws IllegalArgumentException {
		if ((angle != 0) && (ax == 0) && (ay == 0) && (az == 0))
			throw new IllegalArgumentException("postRotate: illegal parameters");
		mOrientation.multiplyFromTheLeft(angle, ax, ay, az);
	}

	/**
	 * Multiplies the scaling components of this Transformable object by the given factors, separately
	 * for each coordinate direction.
	 * 
	 * @param sx the x scale factor
	 * @param sy the y scale factor
	 * @param sz the z scale factor
	 */
	public void scale(float sx, float sy, float sz) {
		mScale.mX *= sx;
	    mScale.mY *= sy;
	    mScale.mZ *= sz;
	}

	/**
	 * Sets the orientation of this Transformable object. The axis of rotation is specified by (ax, ay, az),
	 * and the rotation angle (in degrees) by angle.
	 *  
	 *  @param angle
	 *            the rotation angle in degrees.
	 * @param ax
	 *            the x component of the axis of rotation.
	 * @param ay
	 *            the y component of the axis of rotation.
	 * @param az
	 *            the z component of the axis of rotation.
	 */
	public void setOrientation(float angle, float ax, float ay, float az) {
		mOrientation.setAxis(angle, ax, ay, az);
	}

	/**
	 * Sets the scaling factors of this Transformable object, separately for each coordinate direction.
	 *
	 * @param sx the x scale factor
	 * @param sy the y scale factor
	 * @param sz the z scale factor
	 */
	public void setScale(float sx, float sy, float sz) {
		mScale.mX = sx;
	    mScale.mY = sy;
	    mScale.mZ = sz;
	}

	/**
	 * Sets the general transformation of this Transformable object. This method does not affect the component
	 * transformations; instead, it simply sets and overrides the transformation previously set, if any.
	 * 
	 * @param transform - the new transformation
	 */
	public void setTransform(Transform transform) {
		if (transform == null)
			mTransform.setIdentity();
		else
			mTransform.set(transform.get());
	}

	/**
	 * Sets the translation components of this Transformable object.
	 * 
	 * @param tx
	 *            the x component of the translation.
	 * @param ty
	 *            the y component of the translation.
	 * @param tz
	 *            the z component of the translation.
	 */
	public void setTranslation(float tx, float ty, float tz) {
		mTranslation.mX = tx;
		mTranslation.mY = ty;
		mTranslation.mZ = tz;
	}

	/**
	 * Adds the given vector to the translation components of this Transformable object. The components
	 * of the added vector are specified by (tx, ty, tz).
	 * 
	 * @param tx
	 *            the x component of the translation.
	 * @param ty
	 *            the y component of the translation.
	 * @param tz
	 *            the z component of the translation.
	 */
	public void translate(float tx, float ty, float tz) {
		mTranslation.mX += tx;
		mTranslation.mY += ty;
		mTranslation.mZ += tz;
	}

}
