package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** The top-level Group of a scene, with its active camera and background. */
public class World extends Group {
	Camera mActiveCamera;
	Background mBackground;

	World(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mActiveCamera = (Camera) resolveObject(objects, bis.readInt());
		mBackground = (Background) resolveObject(objects, bis.readInt());
	}
}
