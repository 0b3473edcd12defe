/*
 * Reads one section of an M3G file into public fields that Loader inspects after each call. A
 * section consists of a one-byte compression scheme, a four-byte total length, a four-byte
 * uncompressed length, the payload and a four-byte checksum. load consumes all of these bytes,
 * leaving the stream at the next section. The payload buffer in objectSection is reused across
 * calls and can be longer than the data, so readers must bound it by uncompressedLength.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

class M3GSectionLoader {
    // compression scheme
    final int UNCOMPRESSED = 0;
    final int COMPRESSED = 1;
    
    // file section entities
    public int compressionScheme;
    public int totalSectionLength;
    public int uncompressedLength;
    public byte[] objectSection;
    public int checkSum;
 
    M3GSectionLoader() {
    }

    void load(BinaryInputStream biStream, boolean allowedCompress) throws IOException {
        compressionScheme = biStream.readUnsignedByte();
        switch (compressionScheme) {
        case UNCOMPRESSED:
            break;
        case COMPRESSED:
            // When allowedCompress is false, the COMPRESSED value falls through to the error, as
            // happens for the first section.
            if (allowedCompress) {
                break;
            } // fallthrough
        default:
            throw new IOException("Loader: wrong compresseion scheme value");
        }
        
        totalSectionLength = biStream.readInt();
        uncompressedLength = biStream.readInt();
        
        // 13 counts the scheme, both length fields and the checksum (1 + 4 + 4 + 4), so an
        // uncompressed section with totalSectionLength 55 carries 42 payload bytes.
        if (totalSectionLength < 13 || (compressionScheme == UNCOMPRESSED && totalSectionLength - 13 != uncompressedLength)) {
            throw new IOException("Loader: wrong section length value");
        }
        if (compressionScheme == UNCOMPRESSED) {
            objectSection = readSection(biStream, totalSectionLength - 13);
        } else {
            // inflate from the section's own bytes only, so the checksum and the next sections stay unread
            byte[] compressed = readSection(biStream, totalSectionLength - 13);
            objectSection = null; // the inflated data must not overwrite them
            if (uncompressedLength > 0) {
                InflaterInputStream inf = new InflaterInputStream(new ByteArrayInputStream(compressed, 0, totalSectionLength - 13));
                objectSection = readSection(inf, uncompressedLength);
            }
        }
        
        // Reading the checksum leaves the stream at the start of the next section.
        checkSum = biStream.readInt();    
    }

    /**
     * Reads until exactly length bytes are in the buffer, reusing objectSection when it is big
     * enough. Otherwise the buffer starts at no more than 8192 bytes and doubles, capped at
     * length; for example, 20000 grows 8192 to 16384 to 20000.
     */
    private byte[] readSection(InputStream in, int length) throws IOException {
        byte[] buf = objectSection;
        if (buf == null || buf.length < length) {
            buf = new byte[Math.min(length, 8192)];
        }
        int count = 0;
        while (count < length) {
            if (count == buf.length) {
                buf = Arrays.copyOf(buf, (int) Math.min((long) length, 2L * buf.length));
            }
            int readBytes = in.read(buf, count, Math.min(length, buf.length) - count);
            if (readBytes < 0) {
                // Loader sees this with compressionScheme already set, so it reports an unexpected
                // end of file.
                throw new EOFException("Loader: unexpected end of section");
            }
            count += readBytes;
        }
        return buf;
    }

}
