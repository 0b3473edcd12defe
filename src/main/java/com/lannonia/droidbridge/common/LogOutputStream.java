/*
 * Wraps an output stream and logs each write after passing it on to the wrapped stream.
 */
package com.lannonia.droidbridge.common;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogOutputStream extends FilterOutputStream {
	
	private static final int MAX_LOG_BYTES_PER_WRITE = 80;
	private static final String TAG = "LogOutputStream";
	
	
	public LogOutputStream(OutputStream out) {
		super(out);
	}


	@Override
	public void write(int oneByte) throws IOException {
		super.write(oneByte);
	    Log.v(TAG, "write: " + oneByte + " stream: " + out);
	}
    
    
    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        try {
            // FilterOutputStream's array write calls write(int) for each byte, so every byte is
            // also logged on its own before the summary below.
            super.write(buffer, offset, count);
        } catch (IOException ioe) {
            // On failure the stack trace is printed and the exception rethrown, so no summary is
            // logged.
            ioe.printStackTrace();
            throw (ioe);
        }
        // Only the first 80 bytes appear in the summary.
        int len = Math.min(count, MAX_LOG_BYTES_PER_WRITE);
        String s = new String (buffer, offset, len, "ISO-8859-1");
        Log.v(TAG, "write: " + s + " stream: " + out);
    }

}
