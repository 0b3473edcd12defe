/*
 * Maps world time onto an animation's sequence time using a speed and a reference point, and also
 * holds a blending weight and an active interval. The loading constructor reads speed, weight,
 * interval start and end, and the reference point, in that order, from a binary stream. It rejects
 * an interval whose start lies after its end. setSpeed re-anchors the reference point so the
 * position stays continuous when the speed changes.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

public class AnimationController extends Object3D {

	float mSpeed;
	float mWeight;
	int mActiveIntervalStart;
	int mActiveIntervalEnd;
	float mReferenceSequenceTime;
	int mReferenceWorldTime;

	public AnimationController() {
		mSpeed = 1.0f;
		mWeight = 1.0f;
	}

	AnimationController(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mSpeed = bis.readFloat();
		mWeight = bis.readFloat();
		mActiveIntervalStart = bis.readInt();
		mActiveIntervalEnd = bis.readInt();

		if (mActiveIntervalStart > mActiveIntervalEnd)
			throw new IOException("Loader: AnimationController loading error.");

		mReferenceSequenceTime = bis.readFloat();
		mReferenceWorldTime = bis.readInt();
	}

	public int getActiveIntervalEnd() {
		return mActiveIntervalEnd;
	}

	public int getActiveIntervalStart() {
		return mActiveIntervalStart;
	}

	public float getPosition(int worldTime) {
		// Linear mapping: with reference sequence time 10, speed 2 and reference world time 100,
		// world time 105 gives 10 + 2 * 5 = 20.
		return mReferenceSequenceTime + mSpeed * (worldTime - mReferenceWorldTime);
	}

	public int getRefWorldTime() {
		return mReferenceWorldTime;
	}

	public float getSpeed() {
		return mSpeed;
	}

	public float getWeight() {
		return mWeight;
	}

	public void setActiveInterval(int start, int end) throws java.lang.IllegalArgumentException {
		if (start >  end)
			throw new IllegalArgumentException("AnimationController setActiveInterval: illegal argument.");

		mActiveIntervalStart = start;
		mActiveIntervalEnd = end;
	}

	public void setPosition(float sequenceTime, int worldTime) {
		mReferenceSequenceTime = sequenceTime;
		mReferenceWorldTime = worldTime;
	}

	public void setSpeed(float speed, int worldTime) {
		// Re-anchor at the current position before changing speed, so getPosition(worldTime)
		// returns the same value just before and just after the change.
		mReferenceSequenceTime = getPosition(worldTime);
		mReferenceWorldTime = worldTime;
		mSpeed = speed;
	}

	public void setWeight(float weight) {
		mWeight = weight;
	}
}
