/*
 * A connection a MIDlet writes to.
 */
package javax.microedition.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection {

	/**
	 * openOutputStream writes raw bytes; openDataOutputStream writes typed values such as writeInt
	 * to the same connection.
	 */
	public OutputStream openOutputStream() throws IOException;

	public DataOutputStream openDataOutputStream() throws IOException;
}
