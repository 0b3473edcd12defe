/*
 * Holds triangle strips as either implicit indices (a start index counting upward) or an explicit
 * index list, plus one length per strip. Instances come from a binary stream, which reads an
 * encoding byte, the start index or index list, then the strip lengths, or from one of two public
 * constructors. The public constructors validate strip lengths through indexCount.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/** Defines a set of triangle strips that share a common vertex buffer */
public class TriangleStripArray extends IndexBuffer {
	/**
	 * Encodings 0, 1 and 2 fill mStartIndex; 0x80, 0x81 and 0x82 fill mIndices. The public
	 * constructors set only 0 or 0x80.
	 */
	int mEncoding;
	int mStartIndex;
	int[] mStripLengths;
	int[] mIndices;
	
	TriangleStripArray(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		mEncoding = bis.readUnsignedByte();
		// Counts the bytes this constructor reads, starting with 1 for the encoding byte.
		int dataCnt = 1;
		int len;
		switch (mEncoding) {
		case 0 /* implicit, INT start index */:
			mStartIndex = bis.readInt();
			dataCnt += 4;
			break;
		case 1 /* implicit, BYTE start index */:
			mStartIndex = bis.readUnsignedByte();
			dataCnt++;
			break;
		case 2 /* implicit, SHORT start index */:
			mStartIndex = bis.readShort();
			dataCnt += 2;
			break;
		case 0x80 /* INT */:
			len = bis.readInt();
			dataCnt += 4;
			if (len > 0) {
				// Needs 1 encoding byte, 4 count bytes and 4 bytes per index, so len 3 needs 17
				// bytes. The 4L keeps the product in long so that a large len cannot wrap around
				// to a small value.
				if (5 + 4L * len > dataLength)
					throw new IOException("Loading TriangleStripArray error");
				mIndices = new int[len];
				for (int i = 0; i < len; i++)
					mIndices[i] = bis.readInt();
				// Assigned rather than added because 5 + 4 * len already covers every byte read so
				// far.
				dataCnt = 5 + 4 * len;
			}
			break;
		case 0x81 /* BYTE */:
			len = bis.readInt();
			dataCnt += 4;
			if (len > 0) {
				mIndices = new int[len];
				for (int i = 0; i < len; i++)
					mIndices[i] = bis.readUnsignedByte();
				dataCnt = 5 + len;
			}
			break;
		case 0x82 /* SHORT */:
			len = bis.readInt();
			dataCnt += 4;
			if (len > 0) {
				// Same bound as the INT case but with 2 bytes per index, so len 3 needs 11 bytes.
				if (5 + 2L * len > dataLength)
					throw new IOException("Loading TriangleStripArray error");
				mIndices = new int[len];
				for (int i = 0; i < len; i++)
					mIndices[i] = bis.readShort();
				dataCnt = 5 + 2 * len;
			}
			break;
		default:
            throw new IOException("Loading TriangleStripArray encoding error");
		}
		// The strip-length count follows the index data for every encoding.
		len = bis.readInt();
		dataCnt += 4;
		if (len > 0) {
			// With the implicit BYTE encoding, dataCnt is 6 here, so two strips need 6 + 8 = 14
			// bytes.
			if (dataCnt + 4L * len > dataLength)
				throw new IOException("Loading TriangleStripArray error");
			mStripLengths = new int[len];
			for (int i = 0; i < len; i++)
				mStripLengths[i] = bis.readInt();
			dataCnt += 4 * len;
		}
	    if (dataCnt > dataLength)
	        throw new IOException("Loading TriangleStripArray error");
	}
	
    /**
     * With strips {3, 4}, count is 7, and a 10-element indices array is cut to its first 7
     * entries.
     */
    public TriangleStripArray(int[] indices, int[] stripLengths) {
        int count = indexCount(stripLengths);
        if (indices.length < count)
            throw new IllegalArgumentException("TriangleStripArray: too few indices");
        mEncoding = 0x80;
        mIndices = Arrays.copyOf(indices, count);
        mStripLengths = stripLengths.clone();
    }

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        // With strips {3, 4}, firstIndex 65530 gives 65537 and is rejected.
        if (firstIndex < 0 || firstIndex + indexCount(stripLengths) > 65536)
            throw new IllegalArgumentException("TriangleStripArray: illegal first index");
        mEncoding = 0;
        mStartIndex = firstIndex;
        mStripLengths = stripLengths.clone();
    }

    /** Returns the number of indices the strips use; each strip needs at least 3. */
    private static int indexCount(int[] stripLengths) {
        if (stripLengths.length == 0)
            throw new IllegalArgumentException("TriangleStripArray: no strips");
        int count = 0;
        // Each strip must be at least 3 long, and the sum is the number of indices used.
        for (int len : stripLengths) {
            if (len < 3)
                throw new IllegalArgumentException("TriangleStripArray: strip shorter than 3");
            count += len;
        }
        return count;
    }
}
