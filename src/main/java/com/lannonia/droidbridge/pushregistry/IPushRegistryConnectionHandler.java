package com.lannonia.droidbridge.pushregistry;

import java.io.IOException;

public interface IPushRegistryConnectionHandler {
	
	/**
	 * This will be called when the connection is registered. After 
	 * this call the connection is ready to listen for data.
	 * @param manager the current PushRegistry object
	 * @param connection description of the monitored connection
	 */
	public void setConnectionInfo(PushRegistryManager manager, PushRegistryConnection connection);
	
	/**
	 * Tells the handler to start listening for data. This method
	 * must only return when listening is started, when possible.
	 */
	public void startListen() throws IOException;

	/**
	 * This is called when MIDlet manager is about to handoff the connection
	 * to MIDlet. It should stop listening for messages.
	 */
	public void stopListen();

	/**
	 * This is called when MIDlet calls open on PUSH connection.
	 * The return object will be used as the return value of
	 * Connector.open call in the MIDlet context. After this call
	 * the connection will be removed from registry management and
	 * the handler will not be touched any more. Also the system
	 * does not keep any reference to the handler.
	 * @return open connection or null
	 */
	public Object handOff();
	
	/**
	 * This is called when MIDlet calls listConnections with available=true.
	 * The connection should return data received after the last call for this
	 * method, but if this information is not available the handler 
	 * can return all data it has in its queue.
	 * The return object should contain all received message objects. If
	 * the requesting MIDlet has support for the object type then it can
	 * process the objects.
	 * @return queued data or null
	 */
	public Object getQueuedData();
}
