package com.lannonia.droidbridge.common;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read, so that getCurrentPosition() is the absolute position
 * in a stream that starts at position 0.
 */
public class PositionedInputStream extends FilterInputStream {

	private int mPosition;

	public PositionedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int value = super.read();
		if (value >= 0) {
			mPosition++;
		}
		return value;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int readCount = super.read(buffer, byteOffset, byteCount);
		if (readCount > 0) {
			mPosition += readCount;
		}
		return readCount;
	}

	public int getCurrentPosition() {
		return mPosition;
	}
}
