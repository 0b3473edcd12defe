/*
 * Opens a UDP channel bound to the given port and watches it on a background thread with a
 * selector, calling the manager's notifyIncomingData once a datagram becomes readable.
 * setConnectionInfo must run before data arrives, because the listener reads mManager and
 * mConnection when it fires. A token object, guarded by the instance lock, ties the listener
 * thread to the current listening session: shutDown clears it and wakes and closes the selector,
 * so the thread exits at its next check. handOff keeps the channel open, back in blocking mode,
 * and returns its socket; stopListen closes it.
 */
package com.lannonia.droidbridge.pushregistry;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * Implementation of push registry handler for datagram protocol
 */
public class DatagramConnectionHandler implements IPushRegistryConnectionHandler {

	private static final String TAG = "DatagramConnectionHandler";
	private static final String LISTENER_THREAD_NAME = "DatagramConnectionListener";
	
	private DatagramChannel mChannel;
	private Selector mSelector;
	private DatagramSocket mSocket;
	int mPort;
	private Object mToken;
	private PushRegistryManager mManager;
	private PushRegistryConnection mConnection;
	private boolean mStartListenCalled;

	/**
	 * Constructor
	 * @param port datagram port
	 */
	public DatagramConnectionHandler(int port) {
		this.mPort = port;
	}

	public void setConnectionInfo(PushRegistryManager manager,
			PushRegistryConnection connection) {
		this.mManager = manager;
		this.mConnection = connection;
	}

	public synchronized void startListen() throws IOException {
		if (mStartListenCalled) {
			return;
		}
		try {
			// Set before anything can fail, so a failed bind is not retried by later calls.
			this.mStartListenCalled = true;
			this.mChannel = DatagramChannel.open();
			this.mSocket = mChannel.socket();
			InetSocketAddress address = new InetSocketAddress(this.mPort);
			this.mSocket.bind(address);
			this.mSelector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "cannot create socket: will not listen");
			shutDown(true);
			throw new IOException("error in startListen");
		}
		// Each start gets a fresh token; the thread compares by identity, so clearing mToken stops
		// it.
		final Object token = new Object();
		mToken = token;
		Thread t = new Thread(new Runnable() {

			public void run() {
				listenForData(token);
			}
			
		}, LISTENER_THREAD_NAME);
		t.start();
	}
	
	private synchronized void shutDown(boolean forHandoff) {
		this.mToken  = null;
		if (mSelector != null) {
			try {
				this.mSelector.wakeup();
				this.mSelector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.mSelector = null;
		}
		if (! forHandoff) {
			if (mChannel != null) {
				try {
					this.mChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				this.mChannel = null;
			}
			this.mSocket = null;
		} else {
			if (mChannel != null) {
				try {
					// DatagramSocket.receive throws IllegalBlockingModeException on a non-blocking
					// channel, so blocking mode is restored before the socket is handed to the
					// MIDlet.
					mChannel.configureBlocking(true);
				} catch (IOException e) {
					Log.w(TAG, "cannot set channel to blocking mode. It may cause problem with datagram socket");
				}
				
			}
		}
	}

	/**
	 * Nothing is buffered here; the datagram stays unread in the channel.
	 */
	public Object getQueuedData() {
		return null;
	}

	/**
	 * @return the datagram socket
	 */
	public synchronized Object handOff() {
		shutDown(true);
		return this.mSocket;
	}

	public synchronized void stopListen() {
		shutDown(false);
	}
	
	private void listenForData(Object token) {
		Selector selector;
		try {
			while (true) {
				synchronized (this) {
					if (token != mToken) {
						return;
					}
					// A channel must be non-blocking before it can be registered with a selector.
					mChannel.configureBlocking(false);
					mChannel.register(mSelector, SelectionKey.OP_READ);
					selector = mSelector;
				}
				//if no key
				int num = selector.selectNow();
				//wait for key
				if (num == 0) {
					// Blocks until readable, or until shutDown wakes or closes the selector; a
					// closed selector ends in the ClosedSelectorException handler.
					num = selector.select();
				}
				//if key
				synchronized (this) {
					//no longer listen
					if (token != mToken) {
						return;
					}
					// Zero means a wakeup without data, so the loop checks the token again and
					// selects again.
					if (num > 0) {
						//got it
						mManager.notifyIncomingData(mConnection);
						// Only the first arrival is reported, and the packet is left unread for
						// whoever receives the handed-off socket.
						return;
					}
				}
			}
		} catch (ClosedSelectorException e) {
			Log.i(TAG, "selector was closed, exiting listener thread");
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "IOException, stopped listening");
		}
	}
}
