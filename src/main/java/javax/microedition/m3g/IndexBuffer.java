package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** Base class of the ways to connect vertices into primitives. */
public abstract class IndexBuffer extends Object3D {

	IndexBuffer() {
	}

	IndexBuffer(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
	}
}
