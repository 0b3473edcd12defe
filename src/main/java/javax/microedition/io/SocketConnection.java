/*
 * A TCP client socket ("socket://host:port") with its socket options.
 */
package javax.microedition.io;

import java.io.IOException;

public interface SocketConnection extends StreamConnection {

	/**
	 * Option keys, byte codes 0 to 4, passed as the option argument of setSocketOption and
	 * getSocketOption.
	 */
	public static final byte DELAY = 0;
	public static final byte LINGER = 1;
	public static final byte KEEPALIVE = 2;
	public static final byte RCVBUF = 3;
	public static final byte SNDBUF = 4;

	/**
	 * The throws clause lets an unknown key or value be rejected with IllegalArgumentException.
	 */
	public void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException;

	public int getSocketOption(byte option) throws IllegalArgumentException, IOException;

	/**
	 * Local address and port give this end; getAddress and getPort give the remote end.
	 */
	public String getLocalAddress() throws IOException;

	public int getLocalPort() throws IOException;

	public String getAddress() throws IOException;

	public int getPort() throws IOException;
}
