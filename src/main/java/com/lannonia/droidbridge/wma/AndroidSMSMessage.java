/*
 * Base SMS message holding the address URL, its parsed address and port, and a timestamp.
 * setAddress keeps the URL as given and parses it through AndroidSMSUtils.extractAddressAndPort.
 */
package com.lannonia.droidbridge.wma;

import java.util.Date;

import javax.wireless.messaging.Message;

public class AndroidSMSMessage implements Message {
    AndroidSMSMessage() {
    }

    @Override
    public String getAddress() {
        return this.addressURL;
    }

    @Override
    public Date getTimestamp() {
        // Stays null until setTimestamp is called, as happens for received messages.
        return this.timestamp;
    }

    @Override
    public void setAddress(String addr) {
        this.addressURL = addr;
        
        try
        {
            AndroidSMSUtils.AddressAndPort ap = AndroidSMSUtils.extractAddressAndPort(addr);
            this.address = ap.address;
            this.port = ap.port;
        }
        catch(IllegalArgumentException ex)
        {
            // Unlike connection URLs, message addresses can be set to null or invalid values.
            this.address = null;
            // On a parse failure getAddress still returns the raw input, while getRawAddress
            // returns null, which makes send reject the message.
            this.port = 0;
        }
            
    }

    void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    String getRawAddress()
    {
        return this.address;
    }

    short getPort()
    {
        return this.port;
    }
    
    protected String addressURL;
    protected String address;
    protected short port;
    protected Date timestamp;

}
