/*
 * Reads a vertex buffer record after its Object3D part: a default RGBA color, the position array
 * with three bias floats and a scale, the normal and color arrays, then any number of texture
 * coordinate arrays, each with three bias floats and a scale. An index of 0 leaves that array
 * reference null.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** Holds the vertex arrays of a Mesh with their scale and bias. */
public class VertexBuffer extends Object3D {
	ColorRGBA mDefaultColor;
	VertexArray mPositions;
	float[] mPositionBias = new float[3];
	float mPositionScale;
	VertexArray mNormals;
	VertexArray mColors;
	VertexArray[] mTexCoords;
	float[][] mTexCoordBias;
	float[] mTexCoordScale;

	VertexBuffer(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mDefaultColor = new ColorRGBA(bis, true);
		mPositions = (VertexArray) resolveObject(objects, bis.readInt());
		for (int i = 0; i < 3; i++)
			mPositionBias[i] = bis.readFloat();
		mPositionScale = bis.readFloat();
		mNormals = (VertexArray) resolveObject(objects, bis.readInt());
		mColors = (VertexArray) resolveObject(objects, bis.readInt());
		int count = bis.readInt();
		// Each texture coordinate set takes 20 bytes (one index and four floats), and 36 bytes are
		// reserved for the fields read before them.
		if (count < 0 || 36L + 20L * count > dataLength)
			throw new IOException("Loading VertexBuffer error");
		mTexCoords = new VertexArray[count];
		mTexCoordBias = new float[count][3];
		mTexCoordScale = new float[count];
		for (int i = 0; i < count; i++) {
			mTexCoords[i] = (VertexArray) resolveObject(objects, bis.readInt());
			for (int j = 0; j < 3; j++)
				mTexCoordBias[i][j] = bis.readFloat();
			mTexCoordScale[i] = bis.readFloat();
		}
	}
}
