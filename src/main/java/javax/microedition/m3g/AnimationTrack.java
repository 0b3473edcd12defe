/*
 * Reads an animation track record after its Object3D part: a keyframe sequence index and a
 * controller index, resolved against the objects loaded so far, then the animated property as an
 * int. An index of 0 leaves that reference null.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** Binds a KeyframeSequence and an AnimationController to a property of an object. */
public class AnimationTrack extends Object3D {
	KeyframeSequence mKeyframeSequence;
	AnimationController mController;
	int mProperty;

	AnimationTrack(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mKeyframeSequence = (KeyframeSequence) resolveObject(objects, bis.readInt());
		mController = (AnimationController) resolveObject(objects, bis.readInt());
		mProperty = bis.readInt();
	}
}
