/*
 * A thin java.util.zip.InflaterInputStream subclass. Each constructor hands what it is given to
 * the superclass, which supplies a default inflater and buffer where none is given.
 */
package com.garnera.iden.zip;

import java.io.InputStream;

public class InflaterInputStream extends java.util.zip.InflaterInputStream {

    public InflaterInputStream(InputStream is) {
        super(is);
    }

    public InflaterInputStream(InputStream is, Inflater infl) {
        super(is, infl);
    }

    public InflaterInputStream(InputStream is, Inflater infl, int size) {
        super(is, infl, size);
    }
}
