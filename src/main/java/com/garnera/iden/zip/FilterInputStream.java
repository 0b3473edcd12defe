/*
 * A subclass under this package name that only passes the wrapped stream to
 * java.io.FilterInputStream.
 */
package com.garnera.iden.zip;

import java.io.InputStream;

public class FilterInputStream extends java.io.FilterInputStream {

    protected FilterInputStream(InputStream is) {
        super(is);
    }
}
