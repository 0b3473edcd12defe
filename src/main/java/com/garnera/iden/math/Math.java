/*
 * Wraps operators and java.lang.Math functions for boxed Float values. Each method first rejects
 * any null argument with IllegalArgumentException. It then unboxes with floatValue, applies the
 * operation and boxes the result into a new Float. Functions that java.lang.Math computes in
 * double widen the float argument, and the Float(double) constructor narrows the result back to
 * float precision. No state is kept.
 */
package com.garnera.iden.math;

public class Math {

	/**
	 * PI and E are decimal strings, not numbers, so a caller must parse them to a Float before
	 * using them here, and parsing drops the digits a float cannot hold.
	 */
	public final static String PI = "3.14159265358979323846"; // pi
	public final static String E = "2.7182818284590452354"; // e

	/**
	 * Float addition does not throw on overflow: adding two values near Float.MAX_VALUE yields
	 * Infinity.
	 */
	public static Float add(Float float1, Float float2)
			throws IllegalArgumentException {

		if (float1 == null || float2 == null)
			throw new IllegalArgumentException();
		else
			return new Float(float1.floatValue() + float2.floatValue());

	}
	
	/**
	 * Float division by zero throws nothing, so ArithmeticException is never raised here: 1f/0f
	 * gives Infinity and 0f/0f gives NaN.
	 */
	public static Float divide(Float float1, Float float2)
				throws IllegalArgumentException, ArithmeticException {

			if (float1 == null || float2 == null)
				throw new IllegalArgumentException();
			else
				return new Float(float1.floatValue() / float2.floatValue());
		}
	public static Float multiply(Float float1, Float float2)
			throws IllegalArgumentException {

		if (float1 == null || float2 == null)
			throw new IllegalArgumentException();
		else
			return new Float(float1.floatValue() * float2.floatValue());
	}

	public static Float subtract(Float float1, Float float2)
			throws IllegalArgumentException {

		if (float1 == null || float2 == null)
			throw new IllegalArgumentException();
		else
			return new Float(float1.floatValue() - float2.floatValue());
	}

	public static Float abs(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.abs(arg1.floatValue()));
	}

	/**
	 * Arguments outside -1 to 1 give NaN rather than an exception, and the result is in radians
	 * from 0 to pi.
	 */
	public static Float acos(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.acos(arg1.floatValue()));
	}

	public static Float asin(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.asin(arg1.floatValue()));
	}

	public static Float atan(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.atan(arg1.floatValue()));
	}

	/**
	 * arg1 is the y coordinate and arg2 the x coordinate, so atan2(1, 1) gives about 0.785 (pi/4),
	 * while atan2(1, -1) gives about 2.356.
	 */
	public static Float atan2(Float arg1, Float arg2)
			throws IllegalArgumentException {
		if (arg1 == null || arg2 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.atan2(arg1.floatValue(), arg2
					.floatValue()));
	}

	/**
	 * Rounds toward positive infinity: ceil(-1.5) gives -1.0, and ceil(1.2) gives 2.0.
	 */
	public static Float ceil(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.ceil(arg1.floatValue()));
	}

	public static Float cos(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.cos(arg1.floatValue()));
	}

	public static Float exp(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.exp(arg1.floatValue()));
	}

	public static Float floor(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.floor(arg1.floatValue()));
	}

	/**
	 * The quotient is rounded to the nearest integer, not truncated: IEEEremainder(5, 3) is 5 -
	 * 2*3 = -1, whereas 5 % 3 gives 2.
	 */
	public static Float IEEEremainder(Float arg1, Float arg2)
			throws IllegalArgumentException {
		if (arg1 == null || arg2 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.IEEEremainder(arg1.floatValue(),
					arg2.floatValue()));

	}

	/**
	 * Natural logarithm: log(0) gives -Infinity and a negative argument gives NaN.
	 */
	public static Float log(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.log(arg1.floatValue()));
	}

	public static Float max(Float arg1, Float arg2)
			throws IllegalArgumentException {
		if (arg1 == null || arg2 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.max(arg1.floatValue(), arg2
					.floatValue()));
	}

	public static Float min(Float arg1, Float arg2)
			throws IllegalArgumentException {
		if (arg1 == null || arg2 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.min(arg1.floatValue(), arg2
					.floatValue()));
	}

	/**
	 * The int exponent is widened to double, so pow(2, 10) gives 1024, and pow(2, -1) gives 0.5.
	 */
	public static Float pow(Float arg1, int exponent)
			throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.pow(arg1.floatValue(), exponent));
	}

	/**
	 * java.lang.Math.round(float) returns an int, which widens to float for the constructor.
	 * Halves round up: round(2.5) gives 3, and round(-2.5) gives -2.
	 */
	public static Float round(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.round(arg1.floatValue()));
	}

	public static Float sin(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.sin(arg1.floatValue()));
	}

	/**
	 * A negative argument gives NaN, not an exception.
	 */
	public static Float sqrt(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.sqrt(arg1.floatValue()));
	}

	public static Float tan(Float arg1) throws IllegalArgumentException {
		if (arg1 == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.tan(arg1.floatValue()));
	}

	/**
	 * Conversion runs in double and then narrows, so toDegrees(3.14159) gives about 180 at float
	 * precision.
	 */
	public static Float toDegrees(Float angrad) throws IllegalArgumentException {
		if (angrad == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.toDegrees(angrad.floatValue()));
	}

	public static Float toRadians(Float angdeg) throws IllegalArgumentException {
		if (angdeg == null)
			throw new IllegalArgumentException();
		else
			return new Float(java.lang.Math.toRadians(angdeg.floatValue()));
	}

}
