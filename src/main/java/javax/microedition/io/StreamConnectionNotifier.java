/*
 * A connection that waits for peers and hands each one out as a StreamConnection.
 */
package javax.microedition.io;

import java.io.IOException;

public interface StreamConnectionNotifier extends Connection {

	public StreamConnection acceptAndOpen() throws IOException;
}
