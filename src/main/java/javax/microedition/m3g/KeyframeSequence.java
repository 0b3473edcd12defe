/*
 * Reads a keyframe sequence record after its Object3D part: interpolation, repeat mode and
 * encoding bytes, then duration, valid range, component count and keyframe count, then
 * per-component bias and scale when encoded, then each keyframe's time and values. Every value is
 * decoded to a float while loading, so mKeyframes[k] holds the components of keyframe k and
 * mKeyframeTimes[k] its time.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

/** Keyframes (time and value vector) that an AnimationTrack plays. */
public class KeyframeSequence extends Object3D {
	int mInterpolation;
	int mRepeatMode;
	int mDuration;
	int mValidRangeFirst;
	int mValidRangeLast;
	int mComponentCount;
	int[] mKeyframeTimes;
	float[][] mKeyframes;

	KeyframeSequence(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mInterpolation = bis.readUnsignedByte();
		mRepeatMode = bis.readUnsignedByte();
		int encoding = bis.readUnsignedByte();
		mDuration = bis.readInt();
		mValidRangeFirst = bis.readInt();
		mValidRangeLast = bis.readInt();
		mComponentCount = bis.readInt();
		int keyframeCount = bis.readInt();
		// encoding 0 stores floats; 1 and 2 store bytes or shorts scaled into [bias, bias + scale]
		int valueSize = (encoding == 0) ? 4 : encoding;
		// The size check adds 23 header bytes (three bytes, five ints), 8 per component for bias
		// and scale when encoded, and per keyframe 4 time bytes plus one value per component; with
		// 2 components, encoding 1 and 3 keyframes that is 23 + 16 + 3 * (4 + 2) = 57, computed in
		// long so it cannot overflow.
		if (encoding > 2 || mComponentCount <= 0 || keyframeCount < 0
				|| 23L + (encoding == 0 ? 0 : 8L * mComponentCount) + keyframeCount * (4L + (long) valueSize * mComponentCount) > dataLength)
			throw new IOException("Loading KeyframeSequence error");
		float[] bias = new float[mComponentCount];
		float[] scale = new float[mComponentCount];
		if (encoding != 0) {
			for (int i = 0; i < mComponentCount; i++)
				bias[i] = bis.readFloat();
			for (int i = 0; i < mComponentCount; i++)
				scale[i] = bis.readFloat();
		}
		mKeyframeTimes = new int[keyframeCount];
		mKeyframes = new float[keyframeCount][mComponentCount];
		for (int k = 0; k < keyframeCount; k++) {
			mKeyframeTimes[k] = bis.readInt();
			for (int i = 0; i < mComponentCount; i++) {
				if (encoding == 0)
					mKeyframes[k][i] = bis.readFloat();
				else if (encoding == 1)
					mKeyframes[k][i] = bias[i] + scale[i] * bis.readUnsignedByte() / 255f;
				else
					mKeyframes[k][i] = bias[i] + scale[i] * bis.readShort() / 65535f;
			}
		}
	}
}
