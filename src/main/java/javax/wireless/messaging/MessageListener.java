/*
 * Callback told, through its connection, that a message has arrived and is waiting to be received.
 */
package javax.wireless.messaging;

public interface MessageListener {

	public void notifyIncomingMessage(MessageConnection conn);
}
