package com.lannonia.droidbridge.wma;

import javax.wireless.messaging.BinaryMessage;

/**
 * An SMS message with a byte payload. The array is stored and returned exactly as passed, without
 * copying, and may be null.
 */
public class AndroidSMSBinaryMessage extends AndroidSMSMessage implements BinaryMessage
{
    private byte[] payloadData;

    AndroidSMSBinaryMessage()
    {
    }

    // from BinaryMessage

    @Override
    public byte[] getPayloadData()
    {
        return payloadData;
    }

    @Override
    public void setPayloadData(byte[] data)
    {
        payloadData = data;
    }

}
