/*
 * A thin java.util.zip.Inflater subclass whose constructors, including the noWrap one, go straight
 * to the superclass.
 */
package com.garnera.iden.zip;

public class Inflater extends java.util.zip.Inflater {

    public Inflater() {
        super();
    }

    public Inflater(boolean noWrap) {
        super(noWrap);
    }
}
