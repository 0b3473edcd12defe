/*
 * A connection that sends and receives datagrams.
 */
package javax.microedition.io;

import java.io.IOException;

public interface DatagramConnection extends Connection {

	/**
	 * The two lengths a caller can use to size the buffers it passes to newDatagram.
	 */
	public int getMaximumLength() throws IOException;

	public int getNominalLength() throws IOException;

	public void send(Datagram dgram) throws IOException;

	/**
	 * receive fills the datagram the caller passes instead of returning a new one, so its buffer
	 * is reused.
	 */
	public void receive(Datagram dgram) throws IOException;

	public Datagram newDatagram(int size) throws IOException;

	public Datagram newDatagram(int size, String addr) throws IOException;

	public Datagram newDatagram(byte[] buf, int size) throws IOException;

	public Datagram newDatagram(byte[] buf, int size, String addr) throws IOException;
}
