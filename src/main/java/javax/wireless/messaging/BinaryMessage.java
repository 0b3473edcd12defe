/*
 * Declares a wireless message whose payload is a byte array, read and replaced as a whole.
 */
package javax.wireless.messaging;

public interface BinaryMessage extends Message {

	public byte[] getPayloadData();

	public void setPayloadData(byte[] data);
}
