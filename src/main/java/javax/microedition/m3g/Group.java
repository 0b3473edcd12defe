/*
 * Reads a group record after its Node part: a child count, then one object index per child. Each
 * child must already be loaded and have no parent; it gets this group as parent and is appended in
 * file order.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** A scene graph node holding an ordered set of child nodes. */
public class Group extends Node {
	Vector<Node> mChildren = new Vector<Node>();

	Group(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		int count = bis.readInt();
		if (count < 0 || 4L + 4L * count > dataLength)
			throw new IOException("Loading Group error");
		for (int i = 0; i < count; i++) {
			Node child = (Node) resolveObject(objects, bis.readInt());
			if (child == null || child.getParent() != null)
				throw new IOException("Loading Group: illegal child");
			child.setParent(this);
			mChildren.add(child);
		}
	}
}
