/*
 * Reads a morphing mesh record after its Mesh part: a target count, then pairs of vertex buffer
 * index and float weight. The size check reserves 4 bytes for the count and 8 per pair;
 * mWeights[i] belongs to mMorphTargets[i].
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** A Mesh whose vertices blend between morph target vertex buffers. */
public class MorphingMesh extends Mesh {
	VertexBuffer[] mMorphTargets;
	float[] mWeights;

	MorphingMesh(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		int count = bis.readInt();
		if (count < 0 || 4L + 8L * count > dataLength)
			throw new IOException("Loading MorphingMesh error");
		mMorphTargets = new VertexBuffer[count];
		mWeights = new float[count];
		for (int i = 0; i < count; i++) {
			mMorphTargets[i] = (VertexBuffer) resolveObject(objects, bis.readInt());
			mWeights[i] = bis.readFloat();
		}
	}
}
