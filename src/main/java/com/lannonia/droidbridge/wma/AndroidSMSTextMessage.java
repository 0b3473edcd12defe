package com.lannonia.droidbridge.wma;

import javax.wireless.messaging.TextMessage;

/**
 * Class to expose a text based SMS message as a TextMessage object to WMA code
 */
public class AndroidSMSTextMessage extends AndroidSMSMessage implements TextMessage {
	private String payloadText;

	AndroidSMSTextMessage() {
	}

	@Override
	public String getPayloadText() {
		return payloadText;
	}

	@Override
	public void setPayloadText(String data) {
		payloadText = data;
	}
}
