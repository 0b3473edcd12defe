/*
 * An Enumeration-shaped tokenizer whose constructors keep nothing, so every instance reports no
 * elements and gives back fixed results whatever string or delimiter it was built with. A loop
 * such as while (t.hasMoreElements()) runs zero times. Unlike java.util.StringTokenizer, calling
 * nextToken or nextElement past the end never throws.
 */
package com.garnera.iden.util;

import java.util.Enumeration;

/**
 * Placeholder for the iDEN <code>StringTokenizer</code> class; no tokenizing
 * is performed.
 */
public class StringTokenizer implements Enumeration<Object> {

    /**
     * Initialize a new StringTokenizer
     *
     * @param str The string to be tokenized.
     */
    public StringTokenizer(String str) {
    }

    /**
     * Initialize a new StringTokenizer
     *
     * @param str The string to be tokenized.
     * @param delim The delimiter character.
     */
    public StringTokenizer(String str, char delim) {
    }

    /**
     * Always returns false.
     */
    public boolean hasMoreElements() {
        return false;
    }

    /**
     * Always returns null.
     */
    public Object nextElement() {
        return null;
    }

    /**
     * Always returns an empty string.
     */
    public String nextToken() {
        return "";
    }

}
