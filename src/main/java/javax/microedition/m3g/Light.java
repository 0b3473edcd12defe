/*
 * Reads a light record after its Node part, in file order: three attenuation floats, a ColorRGB
 * read from the stream, a mode byte, then intensity, spot angle and spot exponent, each stored as
 * read without a range check.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** A light source node. */
public class Light extends Node {
	float mAttenuationConstant;
	float mAttenuationLinear;
	float mAttenuationQuadratic;
	ColorRGB mColor;
	int mMode;
	float mIntensity;
	float mSpotAngle;
	float mSpotExponent;

	Light(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mAttenuationConstant = bis.readFloat();
		mAttenuationLinear = bis.readFloat();
		mAttenuationQuadratic = bis.readFloat();
		mColor = new ColorRGB(bis);
		mMode = bis.readUnsignedByte();
		mIntensity = bis.readFloat();
		mSpotAngle = bis.readFloat();
		mSpotExponent = bis.readFloat();
	}
}
