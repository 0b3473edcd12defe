/*
 * Contract for objects that RecordStoreSaver writes out and reads back as one record.
 */
package sk.minotra.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface RecordSerializable {

	public void readFrom(DataInputStream dis) throws IOException;

	public void writeTo(DataOutputStream dos) throws IOException;
}
