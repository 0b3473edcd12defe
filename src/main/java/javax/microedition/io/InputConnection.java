/*
 * A connection a MIDlet reads from.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection {

	/**
	 * openInputStream reads raw bytes; openDataInputStream reads typed values such as readInt from
	 * the same connection.
	 */
	public InputStream openInputStream() throws IOException;

	public DataInputStream openDataInputStream() throws IOException;
}
