package com.lannonia.droidbridge.pushregistry;

import android.content.Context;

/**
 * Factory for push registry handlers
 */
public class PRConnectionHandlerFactory {
	
	private static final String DATAGRAM_PROTOCOL = "datagram";
	private static final String SMS_PROTOCOL = "sms";
	
	/**
	 * Creates handler for connection URL. returns null if the protocol is not supported
	 * @param context android context
	 * @param connectionURL push connection URL
	 * @return handler or null
	 */
	public static IPushRegistryConnectionHandler createHandler(Context context, String connectionURL) {
		
		IPushRegistryConnectionHandler result = null;
		String tokens[] = connectionURL.split(":", 3);
		if (tokens == null || tokens.length < 1) {
			return null;
		}
		String protocol = tokens[0];
		int port = 0;
		if (tokens.length > 2) {
			port = Integer.parseInt(tokens[2]);
		}
		
		if (protocol.equals(DATAGRAM_PROTOCOL)) {
			result = new DatagramConnectionHandler(port);
		} else if (protocol.equals(SMS_PROTOCOL)) {
			result = new SMSConnectionHandler(context, (short) port);
		}
		return result;
	}
}
