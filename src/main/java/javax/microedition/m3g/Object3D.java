package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/** Base class of all objects that can be loaded from an M3G file. */
public abstract class Object3D {
	int mUserID;
	Vector<AnimationTrack> mAnimationTracks;
	Hashtable<Integer, byte[]> mUserParameters;

	Object3D() {
	}

	/** Reads the Object3D part of a record: user id, animation tracks and user parameters. */
	Object3D(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		mUserID = bis.readInt();
		int dataCnt = 8;
		int count = bis.readInt();
		if (count < 0 || dataCnt + 4L * count > dataLength)
			throw new IOException("Loading Object3D error");
		if (count > 0) {
			mAnimationTracks = new Vector<AnimationTrack>(count);
			for (int i = 0; i < count; i++)
				mAnimationTracks.add((AnimationTrack) resolveObject(objects, bis.readInt()));
			dataCnt += 4 * count;
		}
		count = bis.readInt();
		dataCnt += 4;
		if (count < 0 || dataCnt + 8L * count > dataLength)
			throw new IOException("Loading Object3D error");
		if (count > 0) {
			mUserParameters = new Hashtable<Integer, byte[]>(count);
			for (int i = 0; i < count; i++) {
				int id = bis.readInt();
				int len = bis.readInt();
				dataCnt += 8;
				if (len < 0 || (long) dataCnt + len > dataLength)
					throw new IOException("Loading Object3D user parameter error");
				byte[] value = new byte[len];
				bis.read(value, 0, len);
				mUserParameters.put(id, value);
				dataCnt += len;
			}
		}
	}

	/**
	 * Maps an object index of the file to an object loaded before; index 0 means none.
	 */
	static Object3D resolveObject(Vector<Object3D> objects, int index) throws IOException {
		if (index == 0)
			return null;
		if (index < 0 || index > objects.size())
			throw new IOException("Loader: invalid object reference " + index);
		return objects.elementAt(index - 1);
	}
}
