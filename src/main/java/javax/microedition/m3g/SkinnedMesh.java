/*
 * Reads a skinned mesh record after its Mesh part: a skeleton group index, then a bone count and
 * four ints per bone (node index, first vertex, vertex count, weight). The four bone arrays are
 * parallel, indexed by bone in file order.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** A Mesh whose vertices follow the nodes of a skeleton group. */
public class SkinnedMesh extends Mesh {
	Group mSkeleton;
	Node[] mBones;
	int[] mFirstVertex;
	int[] mVertexCount;
	int[] mWeight;

	SkinnedMesh(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mSkeleton = (Group) resolveObject(objects, bis.readInt());
		// The skeleton is required and must not already have a parent; this mesh then becomes its
		// parent.
		if (mSkeleton == null || mSkeleton.getParent() != null)
			throw new IOException("Loading SkinnedMesh: illegal skeleton");
		mSkeleton.setParent(this);
		int count = bis.readInt();
		if (count < 0 || 8L + 16L * count > dataLength)
			throw new IOException("Loading SkinnedMesh error");
		mBones = new Node[count];
		mFirstVertex = new int[count];
		mVertexCount = new int[count];
		mWeight = new int[count];
		for (int i = 0; i < count; i++) {
			mBones[i] = (Node) resolveObject(objects, bis.readInt());
			mFirstVertex[i] = bis.readInt();
			mVertexCount[i] = bis.readInt();
			mWeight[i] = bis.readInt();
		}
	}
}
