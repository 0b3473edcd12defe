/*
 * A listening TCP socket ("socket://:port").
 */
package javax.microedition.io;

import java.io.IOException;

public interface ServerSocketConnection extends StreamConnectionNotifier {

	/**
	 * The address and port this socket listens on; either getter may throw IOException.
	 */
	public String getLocalAddress() throws IOException;

	public int getLocalPort() throws IOException;
}
