/*
 * Reads a polygon mode record after its Object3D part: culling, shading and winding as unsigned
 * bytes, then three boolean flags for two-sided lighting, local camera lighting and perspective
 * correction, stored without range checks.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** Culling, shading and winding of the polygons of a submesh. */
public class PolygonMode extends Object3D {
	int mCulling;
	int mShading;
	int mWinding;
	boolean mTwoSidedLightingEnabled;
	boolean mLocalCameraLightingEnabled;
	boolean mPerspectiveCorrectionEnabled;

	PolygonMode(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mCulling = bis.readUnsignedByte();
		mShading = bis.readUnsignedByte();
		mWinding = bis.readUnsignedByte();
		mTwoSidedLightingEnabled = bis.readBoolean();
		mLocalCameraLightingEnabled = bis.readBoolean();
		mPerspectiveCorrectionEnabled = bis.readBoolean();
	}
}
