/*
 * Wraps an input stream and writes a verbose log entry for every read, including end of stream.
 * Data and results pass through unchanged.
 */
package com.lannonia.droidbridge.common;

import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LogInputStream extends FilterInputStream {
	
	private static final String TAG = "LogInputStream";
	private static final int MAX_LOG_BYTES_PER_READ = 80;
	
	
	public LogInputStream(InputStream in) {
		super(in);
	}


	@Override
	public int read() throws IOException {
		int value = super.read();
		if (value < 0) {
			Log.v(TAG, "end of stream: " + in);
		} else {
			Log.v(TAG, "read: " + value + " stream: " + in);
		}
		return value;
	}
    
    
    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount)
        throws IOException {
        
        int readCount = super.read(buffer, byteOffset, byteCount);
        if (readCount < 0) {
            Log.v(TAG, "end of stream: " + in);
        } else {
            // Logs at most the first 80 bytes read, decoded as ISO-8859-1 so each byte maps to one
            // character. A 200-byte read shows 80 characters plus the requested and actual counts.
            int count = Math.min(readCount, MAX_LOG_BYTES_PER_READ);
            String s = new String (buffer, byteOffset, count, "ISO-8859-1");
            Log.v(TAG, "read: " + s + " stream: " + in + "count: " + byteCount + 
                  " result: " + readCount);
        }
        return readCount;
    }

}
