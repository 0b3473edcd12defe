/*
 * Checks this package's zip readers against data written by java.util.zip. The first test writes a
 * two-entry deflated archive and reads it back entry by entry: each entry must return its name and
 * text, and the stream must end with a null entry. The second test writes a raw deflate stream
 * with no zlib header and requires it to inflate to the original bytes through
 * InflaterInputStream, built once with two arguments and once with three.
 */
package com.garnera.iden.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipInputStreamTest {

    @Test
    public void readsEveryEntryToTheEnd() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (String name : new String[] { "a.txt", "b.txt" }) {
            ZipEntry entry = new ZipEntry(name);
            // DEFLATED entries make the reader inflate each entry's data rather than copy it.
            entry.setMethod(ZipEntry.DEFLATED);
            out.putNextEntry(entry);
            out.write(("text of " + name).getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();

        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        for (String name : new String[] { "a.txt", "b.txt" }) {
            ZipEntry entry = in.getNextEntry();
            assertEquals(name, entry.getName());
            // Each entry's text is well under 64 bytes, so a single read is expected to return it
            // whole.
            byte[] buf = new byte[64];
            int n = in.read(buf, 0, buf.length);
            assertEquals("text of " + name, new String(buf, 0, n, "UTF-8"));
        }
        // After the last entry the reader must report no further entry.
        assertNull(in.getNextEntry());
        in.close();
    }

    @Test
    public void readsARawDeflateStreamThroughTheGivenInflater() throws Exception {
        byte[] text = "raw deflate, with no zlib header".getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The true argument makes the Deflater omit the zlib header and checksum, so the data is
        // raw deflate and the reader's Inflater must also be built with nowrap true.
        DeflaterOutputStream out = new DeflaterOutputStream(bytes, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
        out.write(text);
        out.close();

        byte[] raw = bytes.toByteArray();
        for (InflaterInputStream in : new InflaterInputStream[] {
                new InflaterInputStream(new ByteArrayInputStream(raw), new Inflater(true)),
                new InflaterInputStream(new ByteArrayInputStream(raw), new Inflater(true), 16) }) {
            byte[] read = new byte[text.length];
            // readFully keeps reading until the array is full, so the check does not depend on how
            // many bytes each read call returns.
            new DataInputStream(in).readFully(read);
            assertEquals(new String(text, "UTF-8"), new String(read, "UTF-8"));
        }
    }
}
