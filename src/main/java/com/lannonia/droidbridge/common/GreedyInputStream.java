package com.lannonia.droidbridge.common;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose read fills the whole request unless the stream ends.
 */
public class GreedyInputStream extends FilterInputStream {

    public GreedyInputStream(InputStream in) {
        super(in);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int read = in.read(b, off + total, len - total);
            if (read < 0) {
                return (total == 0) ? -1 : total;
            }
            total += read;
        }
        return total;
    }
}
