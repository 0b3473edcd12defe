/*
 * Registry record for one push URL: target MIDlet, filter, handler and received-data flag.
 */
package com.lannonia.droidbridge.pushregistry;

public class PushRegistryConnection {

	public String connectionURL;
	public String midletClassName;
	public String filter;
	public IPushRegistryConnectionHandler handler;
	public boolean gotData;
	public boolean isDynamic;
}
