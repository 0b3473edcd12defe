/*
 * A java.util.zip.ZipEntry subclass that renumbers the compression method. setMethod turns the
 * iDEN __DEFLATED code into the standard DEFLATED code before it goes to super.setMethod.
 */
package com.garnera.iden.zip;

public class ZipEntry extends java.util.zip.ZipEntry {

    public static final int __DEFLATED = 10;
    
	public ZipEntry(ZipEntry e) {
		super(e);
	}
	
	public ZipEntry(String name) {
		super(name);
	}
	
	public ZipEntry(java.util.zip.ZipEntry e) {
		super(e);
	}

	public void setMethod(int method) {
	    if(method == ZipEntry.__DEFLATED)
	        super.setMethod(java.util.zip.ZipEntry.DEFLATED);
        else
            super.setMethod(method);
	}

}
