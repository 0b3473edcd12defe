/*
 * Pairs an index buffer with an appearance; the stream constructor reads two object indices, and
 * readDataLength returns the 8 bytes those two indices take.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** The index buffer and appearance of one part of a Mesh. */
class Submesh {
	IndexBuffer mIndexBuffer;
	Appearance mAppearance;

	Submesh(IndexBuffer indexBuffer, Appearance appearance) {
		mIndexBuffer = indexBuffer;
		mAppearance = appearance;
	}

	Submesh(BinaryInputStream bis, Vector<Object3D> objects) throws IOException {
		mIndexBuffer = (IndexBuffer) Object3D.resolveObject(objects, bis.readInt());
		mAppearance = (Appearance) Object3D.resolveObject(objects, bis.readInt());
	}

	static int readDataLength() {
		return 2 * 4;
	}
}
