package com.lannonia.droidbridge.wma;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.gsm.SmsManager;
import android.telephony.gsm.SmsMessage;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.pushregistry.IPushRegistryConnectionHandler;
import com.lannonia.droidbridge.pushregistry.PushRegistryManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class AndroidSMSConnection implements MessageConnection
{
    // constructor
    public AndroidSMSConnection(String addressURL) throws IOException
    {
        this.addressURL = addressURL;
        AndroidSMSUtils.AddressAndPort ap = AndroidSMSUtils.extractAddressAndPort(addressURL);
        this.address = ap.address;
        this.port = ap.port;

        smsManager = SmsManager.getDefault();
        
        if (this.isServerConnection())
        {
            this.getSMSReceiver().registerPort((short)this.port, this, new AndroidSMSReceiver.IReceiveNotification()
            {
                public void notifyReceived(short port)
                {
                    if(AndroidSMSConnection.this.messageListener != null)
                        AndroidSMSConnection.this.messageListener.notifyIncomingMessage(AndroidSMSConnection.this);
                    
                    synchronized(AndroidSMSConnection.this.receiveSync)
                    {
                        if(AndroidSMSConnection.this.isReceiving)
                        {
                            AndroidSMSConnection.this.receiveSync.notifyAll();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void close() throws IOException
    {
        boolean aboutToClose;
        if(this.closed)
        {
            aboutToClose = false; // previously closed (can this even happen?)
        }
        else
        {
            // about to close
            aboutToClose = true;
        }

        synchronized(this)
        {
            if(!this.closed)
            {
                this.closed = true;
                AndroidSMSUtils.getInstance().closeMessageConnection(this);
                if (this.isServerConnection())
                    this.getSMSReceiver().unregisterPort((short)this.port);
                // a push registration of this port listens again once the MIDlet lets go of it
                IPushRegistryConnectionHandler push = PushRegistryManager.getInstance().getHandler(this.addressURL);
                if (push != null)
                    push.startListen();
            }
        }

        if(aboutToClose)
        {
            // notify threads (receive waiters) that we are about to close
            synchronized(this.receiveSync)
            {
                if(this.isReceiving)
                    this.receiveSync.notifyAll();
            }
        }
    }

    @Override
    public Message newMessage(String messageType) {
        return newMessage(messageType, null);
    }

    @Override
    public Message newMessage(String messageType, String address) 
    {
        AndroidSMSMessage result;
        if (messageType.equals("text"))
            result = new AndroidSMSTextMessage();
        else if (messageType.equals("binary"))
            result = new AndroidSMSBinaryMessage();
        else
            throw new IllegalArgumentException("Invalid message type");
        
        if (address != null)
            // Documentation does not specify what kind of address argument is to be specified here, i.e. 
            // is the "sms://" URI scheme allowed or not? For now, simply set the address to the argument
            // text and do no additional pre-processing.
            result.setAddress(address);
        else if (!isServerConnection())
            // if this is a client-type connection, set the address if none specified in the argument
            result.setAddress(this.addressURL);
            
        return result;
    }

    @Override
    public int numberOfSegments(Message msg) 
    {
        int segments = 0;
        if(msg instanceof AndroidSMSTextMessage)
        {
            AndroidSMSTextMessage textmsg = (AndroidSMSTextMessage)msg;
            int[] info = SmsMessage.calculateLength(textmsg.getPayloadText(), false);
            segments = info[0];
        }
        else if(msg instanceof AndroidSMSBinaryMessage)
        {
            AndroidSMSBinaryMessage binmsg = (AndroidSMSBinaryMessage)msg;
            byte[] data = binmsg.getPayloadData();
            if(data == null || data.length == 0)
                segments = 0;
            else
                segments = AndroidSMSUtils.numSegmentsForDataMessage(data.length, binmsg.getPort());
        }

        return segments;
    }

    @Override
    public Message receive() throws IOException, InterruptedIOException 
    {
        synchronized(this.receiveSync) // ensure that only a single receive call to run a time
        {
            if(!this.isServerConnection())
                throw new IOException("receive called on non-server connection");
    
            if(this.isReceiving)
                throw new IOException("receive called more than once");
    
            if(this.closed)
                throw new IOException("message connection is closed");
    
            for(;;) // keep looping continuously while waiting for a message to be received
            {
                AndroidSMSReceiver.ReceivedSMS rsms = this.getSMSReceiver().receive((short)this.port);
                if(rsms != null)
                    return this.getMessageFromReceivedSMS(rsms);
                
                try 
                {
                    this.isReceiving = true;
                    this.receiveSync.wait();
                }
                catch (InterruptedException e) 
                {
                    // ignore
                }
                finally
                {
                    this.isReceiving = false;
                }
                
                if(this.closed)
                {
                    /*
                     * Somebody woke us up from the wait() and this.closed is set.  We know that receive
                     * was called specifically for this instance of AndroidSMSConnection and it isn't
                     * closed yet (receive() won't even run while closed) so close() must have been called
                     * while we were waiting for a message.
                     */
                    throw new InterruptedIOException("closed during receive");
                }
            }
        }

    }

    private AndroidSMSReceiver getSMSReceiver()
    {
        MIDLetManager manager = MIDLetManager.getInstance();
        AndroidSMSReceiver result = AndroidSMSReceiver.getInstance(manager.getActivity());
        return result;

    }

    private Message getMessageFromReceivedSMS(AndroidSMSReceiver.ReceivedSMS rsms) throws IOException
    {
        AndroidSMSMessage result = null;
        
        if(rsms.text != null)
        {
            AndroidSMSTextMessage textMessage = new AndroidSMSTextMessage();
            textMessage.setPayloadText(rsms.text);
            result = textMessage;
        }
        
        if(rsms.data != null)
        {
            AndroidSMSBinaryMessage binaryMessage = new AndroidSMSBinaryMessage();
            binaryMessage.setPayloadData(rsms.data);
            result = binaryMessage;
        }
        
        if(result != null)
        {
            result.setAddress(rsms.address);
            result.setTimestamp(rsms.timestamp);
        }
        else
        {
            throw new IOException("invalid message received, neither text nor binary?");
        }
        
        return result;
    }
    
    @Override
    public void send(Message msg) throws IOException, InterruptedIOException {
        if(msg== null)
            throw new NullPointerException();
        
        if( !( msg instanceof AndroidSMSMessage ) )
            throw new IllegalArgumentException("Invalid message type");
        
        AndroidSMSMessage amsg = (AndroidSMSMessage)msg;
        
        short msgPort = amsg.getPort();
        String payloadText = null;
        byte [] payloadData=null;
        
        boolean isText;
        if(amsg instanceof AndroidSMSTextMessage)
        {
            isText = true;
            AndroidSMSTextMessage textmsg = (AndroidSMSTextMessage)amsg;
            
            payloadText = textmsg.getPayloadText();
            if(payloadText== null)
                throw new IllegalArgumentException("Message payload text is null");
            
        }
        else
        {
            isText = false;
            // if is is not an AndroidTextMessage, it must be an AndroidBinaryMessage since an abstract type 
            // cannot be instantiated by newMessage() or a user derived subclass of Message.
            AndroidSMSBinaryMessage binmsg = (AndroidSMSBinaryMessage)amsg;
            
            payloadData = binmsg.getPayloadData();
            if(payloadData == null || payloadData.length == 0)
                throw new IllegalArgumentException("Message payload data is null");
            
        }
        
        if(isText)
        {
            if(msgPort != 0)
            {
                // Treat a TextMessage with destination port set as a BinaryMessage containing UTF-8 data.

                // convert the text payload into UTF-8 encoded data
                byte[] data = payloadText.getBytes("UTF-8");
                
                // convert the message to a binary message
                isText = false;
                payloadText = null;
                payloadData = data;
            }
            else
            {
                // regular text message
                
                // construct address to send to and do validation
                String address = amsg.getRawAddress();
                if(address == null || address.length() == 0)
                    throw new IllegalArgumentException("Destination address is empty");            
        
                // Construct intents to be called when the SMS is actually sent, one intent
                // per outgoing SMS segment.
                ArrayList<String> parts = smsManager.divideMessage(payloadText);
                
                // Construct a SentIntentHandler to record which of the number of parts/segments of the total message have 
                // been sent.  Wait indefinitely until all segments are handled and all pending intents are fired.
                ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(parts.size());
                Object sync = new Object();
                SentIntentHandler handler = new SentIntentHandler(parts.size(), sync);
                synchronized(this)
                {
                    if(this.closed)
                        throw new IOException("Connection is closed");
                    
                    for(int i=0; i<parts.size(); i++)
                    {
                        PendingIntent pi = AndroidSMSUtils.getInstance().registerForSendNotification(this, handler);
                        sentIntents.add(pi);
                    }
                }
    
                // Send the SMS. On completion, fire the "sentIntent" 
                smsManager.sendMultipartTextMessage(address,    /* destinationAddress */
                        null,       /* scAddress*/
                        parts,
                        sentIntents,
                        null);      /* deliveryIntent */
   
                // wait for sentIntent to fire (or close to happen)
                synchronized(sync)
                {
                    while(!handler.finished)
                    {
                        try
                        {
                            sync.wait();
                        }
                        catch (InterruptedException e) 
                        {
                            // ignore
                        }
                    }
                }
        
                /*
                 * Calling close() won't cause a return above unless it was called at/near the exact 
                 * same time as all expected sentIntents were received.  The only real way we can
                 * tell if close() was called is that the close() method invoked the ISendNotification.notifySent()
                 * method on us.
                 */
                if(handler.resultCode != Activity.RESULT_OK)
                {
                    if(handler.resultCode == 0)
                    {
                        throw new InterruptedIOException("Connection closed during send");
                    }
                    else
                    {
                        throw new IOException("SMS send failed with result code: " + handler.resultCode);
                    }
                }
            }
        }

        if(!isText)
        {
            String address = amsg.getRawAddress();
            if(address == null || address.length() == 0)
                throw new IllegalArgumentException("Destination address is empty");
            
            int numSegments = AndroidSMSUtils.numSegmentsForDataMessage(payloadData.length, msgPort);
            if(numSegments != 1)
                throw new IllegalArgumentException("Message is too long");

            // Construct an intent which we will specify when sending a binary SMS message to be called when it is sent
            Object sync = new Object();
            SentIntentHandler handler = new SentIntentHandler(1, sync);

            // Construct an intent to be called when the sendDataMessage() call completes.
            PendingIntent pi;
            synchronized(this)
            {
                if(this.closed)
                    throw new IOException("Connection is closed");
                
                pi = AndroidSMSUtils.getInstance().registerForSendNotification(this, handler);
            }

            smsManager.sendDataMessage(
                    address,    /* destinationAddress */
                    null,       /* scAddress*/
                    msgPort,
                    payloadData,
                    pi, 
                    null);      /* deliveryIntent */

            synchronized(sync)
            {
                while(!handler.finished)
                {
                    try
                    {
                        sync.wait();
                    }
                    catch (InterruptedException e) 
                    {
                        // ignore
                    }
                }
            }
    
            /*
             * Calling close() won't cause a return above unless it was called at/near the exact 
             * same time as all expected sentIntents were received.  The only real way we can
             * tell if close() was called is that the close() method invoked the ISendNotification.notifySent()
             * method on us.
             */
            if(handler.resultCode != Activity.RESULT_OK)
            {
                if(handler.resultCode == 0)
                {
                    throw new InterruptedIOException("Connection closed during send");
                }
                else
                {
                    throw new IOException("SMS send failed with result code: " + handler.resultCode);
                }
            }
        }
    }

    @Override
    public void setMessageListener(MessageListener lstnr) throws IOException
    {
        if(!this.isServerConnection())
            throw new IOException("cannot set message listener on client connection");            
        
        int numPendingMessages = 0;
        // notify the new listener of all pending messages
        synchronized(this)
        {
            this.messageListener = lstnr;
            if(this.messageListener != null)
                numPendingMessages = this.getSMSReceiver().getNumPendingMessages((short)this.port);
        }
        
        for(int i=0; i<numPendingMessages; i++)
            this.messageListener.notifyIncomingMessage(this);
    }

    private boolean isServerConnection()
    {
        return (this.address == null || this.address.length() == 0);
    }
    
    private String addressURL;
    private String address;
    private int port;
    private SmsManager smsManager;
    private MessageListener messageListener;
    private boolean closed = false;
    private Object receiveSync = new Object();
    private boolean isReceiving = false;

    private class SentIntentHandler implements AndroidSMSUtils.ISendNotification
    {

        private int totalParts;
        private int nParts;
        public int resultCode;
        public boolean finished = false;
        private Object sync;
        
        public SentIntentHandler(int totalParts, Object sync)
        {
            this.totalParts = totalParts;
            this.resultCode = Activity.RESULT_OK;
            this.sync = sync;
        }
        
        public void notifySent(int resultCode)
        {
            // keep the first result that is not a success
            if(this.resultCode == Activity.RESULT_OK)
                this.resultCode = resultCode;
            
            this.nParts++;
            if(this.nParts == this.totalParts)
            {
                synchronized(this.sync)
                {
                    this.finished = true;
                    this.sync.notifyAll();
                }
            }
        }
        
    };
    
}
