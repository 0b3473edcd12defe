/*
 * Gives a java.util.zip.ZipInputStream the iDEN ZipInputStream type. The superclass is also built
 * over the raw stream, but each overridden method delegates to ziStream. getNextEntry copies every
 * entry into the iDEN ZipEntry type, and returns null at the end of the archive.
 */
package com.garnera.iden.zip;

import java.io.IOException;
import java.io.InputStream;

public class ZipInputStream extends InflaterInputStream {

	protected java.util.zip.ZipInputStream ziStream;

	public ZipInputStream(InputStream inputStream) {
		super(inputStream);
        // ziStream reads from the same underlying stream the superclass was given, so both wrap
        // one source.
        ziStream = new java.util.zip.ZipInputStream(inputStream);
	}

	public int available() throws IOException {
		return ziStream.available();
	}

	public void close() throws IOException {
		ziStream.close();
	}
	
	public void closeEntry() throws IOException {
		ziStream.closeEntry();
	}
	
	public ZipEntry getNextEntry() throws IOException {
		java.util.zip.ZipEntry entry = ziStream.getNextEntry();
		return (entry == null) ? null : new ZipEntry(entry);
	}
	
	public int	read(byte[] b, int off, int len) throws IOException {
		return ziStream.read(b, off, len);
	}

	public long	skip(long n) throws IOException {
		return ziStream.skip(n);
	}

}
