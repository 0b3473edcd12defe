package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** An array of vertex attributes (positions, normals, colors or texture coordinates). */
public class VertexArray extends Object3D {
	int mComponentSize;
	int mComponentCount;
	int mVertexCount;
	short[] mValues;

	VertexArray(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mComponentSize = bis.readUnsignedByte();
		mComponentCount = bis.readUnsignedByte();
		int encoding = bis.readUnsignedByte();
		mVertexCount = bis.readShort();
		int valueCount = mVertexCount * mComponentCount;
		if (mComponentSize < 1 || mComponentSize > 2 || mComponentCount < 2 || mComponentCount > 4
				|| encoding > 1 || 5L + valueCount * mComponentSize > dataLength)
			throw new IOException("Loading VertexArray error");
		mValues = new short[valueCount];
		for (int i = 0; i < valueCount; i++) {
			int value = (mComponentSize == 1) ? bis.readByte() : bis.readShort();
			// delta encoding: each component adds to the same component of the previous vertex
			if (encoding == 1 && i >= mComponentCount)
				value += mValues[i - mComponentCount];
			mValues[i] = (mComponentSize == 1) ? (byte) value : (short) value;
		}
	}

	public int getComponentCount() {
		return mComponentCount;
	}

	public int getVertexCount() {
		return mVertexCount;
	}

	/** Copies the components of one vertex into the first elements of xyzw. */
	void getVertex(int index, float[] xyzw) {
		for (int i = 0; i < mComponentCount; i++)
			xyzw[i] = mValues[index * mComponentCount + i];
	}
}
