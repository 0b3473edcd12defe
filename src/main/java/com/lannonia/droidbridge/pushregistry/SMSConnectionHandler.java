/*
 * Watches an SMS port by registering a callback with the shared AndroidSMSReceiver, and forwards
 * each received message to the manager's notifyIncomingData.
 */
package com.lannonia.droidbridge.pushregistry;

import android.content.Context;

import com.lannonia.droidbridge.wma.AndroidSMSReceiver;

import java.io.IOException;

/**
 * Implementation of push registry handler for SMS protocol
 */
public class SMSConnectionHandler implements IPushRegistryConnectionHandler {
	
	private Context mContext;
	private boolean mIsListening;
	private short mPort;
	private PushRegistryManager mManager;
	private PushRegistryConnection mConnection;

	public SMSConnectionHandler(Context context, short port) {
		this.mContext = context;
		this.mPort = port;
	}

	public void setConnectionInfo(PushRegistryManager manager,
			PushRegistryConnection connection) {
		this.mManager = manager;
		this.mConnection = connection;
	}

	public synchronized void startListen() throws IOException {
		AndroidSMSReceiver smsReceiver = AndroidSMSReceiver.getInstance(mContext);
		// The callback reads mManager and mConnection when a message arrives, so setConnectionInfo
		// must have been called first.
		smsReceiver.registerPort(mPort, null, new AndroidSMSReceiver.IReceiveNotification() {
			
			public void notifyReceived(short port) {
				mManager.notifyIncomingData(mConnection);
			}
		});
		this.mIsListening = true;
	}

	/**
	 * Unregisters only after a successful startListen, so calling it again does nothing.
	 */
	public synchronized void stopListen() {
		if (mIsListening) {
			AndroidSMSReceiver smsReceiver = AndroidSMSReceiver.getInstance(mContext);
			smsReceiver.unregisterPort(mPort);
			this.mIsListening = false;
		}
	}

	/**
	 * Nothing is handed over, and the port stays registered until stopListen.
	 */
	public Object handOff() {
		// don't handoff
		return null;
	}

	public Object getQueuedData() {
		// don't return anything
		return null;
	}
}
