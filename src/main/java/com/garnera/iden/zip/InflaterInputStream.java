/*
 * A thin java.util.zip.InflaterInputStream subclass. Every constructor hands only the stream to
 * the superclass, which supplies its own inflater and buffer.
 */
package com.garnera.iden.zip;

import java.io.InputStream;

public class InflaterInputStream extends java.util.zip.InflaterInputStream {

    public InflaterInputStream(InputStream is) {
        super(is);
    }

    public InflaterInputStream(InputStream is, Inflater infl) {
        super(is);
    }

    public InflaterInputStream(InputStream is, Inflater infl, int size) {
        super(is);
    }
}
