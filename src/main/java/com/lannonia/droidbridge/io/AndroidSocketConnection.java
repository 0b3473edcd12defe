/*
 * Wraps a java.net.Socket as a MIDP SocketConnection. It either connects out to a host and port
 * within a timeout or adopts a socket already accepted by AndroidServerSocketConnection. Socket
 * options map the MIDP option constants onto java.net socket settings; DELAY is inverted relative
 * to TCP_NODELAY, and a LINGER of 0 means lingering is off. close clears the socket field, so
 * every accessor fails afterwards with "no socket".
 */
package com.lannonia.droidbridge.io;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.microedition.io.SocketConnection;

/**
 * {@link SocketConnection} backed by a {@link java.net.Socket}.
 */
public class AndroidSocketConnection implements SocketConnection {

    private static final String TAG = "AndroidSocketConnection";

    /**
     * Protected so that AndroidSSLSocketConnection can replace it with a TLS socket layered over
     * the connected one.
     */
    protected Socket mSocket;
    
    /**
     * Connect timeout in milliseconds; it is static and public, so a change applies to every
     * connection created after it.
     */
    public static int sSocketConnectTimeout = 30000;

    public AndroidSocketConnection(String name, String host, int port)
            throws IOException {
        Log.d(TAG, "connect socket, host: " + host + " port: " + port);
        // Resolves the host name, which may block on a lookup and fails with an
        // UnknownHostException, which is an IOException.
        InetAddress addr = InetAddress.getByName(host);
        mSocket = new Socket();
        InetSocketAddress saddr = new InetSocketAddress(addr, port);
        // Fails with a SocketTimeoutException if the connection is not made within
        // sSocketConnectTimeout.
        mSocket.connect(saddr, sSocketConnectTimeout);
        Log.d(TAG, "connected. host: " + host + " port: " + port + " socket: " + mSocket);
    }

    /**
     * Adopts a socket that is already connected, such as one from
     * AndroidServerSocketConnection.acceptAndOpen, without any connect step.
     */
    public AndroidSocketConnection(Socket socket) {
        mSocket = socket;
    }

    @Override
    public String getAddress() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        // Null while the socket is not connected, which is reported as "no connection".
        InetAddress addr = mSocket.getInetAddress();
        if (addr == null) {
            throw new IOException("no connection");
        }
        return addr.getHostAddress();
    }

    @Override
    public String getLocalAddress() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        InetAddress addr = mSocket.getLocalAddress();
        if (addr == null) {
            throw new IOException("no connection");
        }
        return addr.getHostAddress();
    }

    @Override
    public int getLocalPort() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        // getLocalPort gives -1 for an unbound socket.
        int port = mSocket.getLocalPort();
        if (port < 0) {
            throw new IOException("no connection");
        }
        return port;
    }

    @Override
    public int getPort() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        int port = mSocket.getPort();
        if (port < 0) {
            throw new IOException("no connection");
        }
        return port;
    }

    @Override
    public int getSocketOption(byte option) throws IllegalArgumentException,
            IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        int result;
        switch (option) {
        case KEEPALIVE:
            boolean res = mSocket.getKeepAlive();
            // The boolean maps to 1 for on and 0 for off.
            result = res ? 1 : 0;
            break;
        case LINGER:
            int linger = mSocket.getSoLinger();
            // getSoLinger gives -1 when lingering is off, which is reported as 0 to match
            // setSocketOption, where 0 turns it off; e.g. a linger set to 5 reads back as 5.
            result = linger < 0 ? 0 : linger;
            break;
        case RCVBUF:
            result = mSocket.getReceiveBufferSize();
            break;
        case SNDBUF:
            result = mSocket.getSendBufferSize();
            break;

        case DELAY:
            // 0 means the Nagle algorithm is disabled (TCP_NODELAY on)
            res = mSocket.getTcpNoDelay();
            result = res ? 0 : 1;
            break;

        default:
            // Unknown options are rejected with IllegalArgumentException, here and in
            // setSocketOption.
            throw new IllegalArgumentException("invalid socket option");
        }
        return result;
    }

    @Override
    public void setSocketOption(byte option, int value)
            throws IllegalArgumentException, IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        switch (option) {
        case KEEPALIVE:
            // Any nonzero value turns keep-alive on.
            mSocket.setKeepAlive(value != 0);
            break;
        case LINGER:
            if (value < 0) {
                throw new IllegalArgumentException("bad linger value");
            }
            if (value == 0) {
                mSocket.setSoLinger(false, 0);
            } else {
                mSocket.setSoLinger(true, value);
            }
            break;
        case RCVBUF:
            // The size is passed on as is; the platform treats it as a hint and may use a
            // different size.
            mSocket.setReceiveBufferSize(value);
            break;
        case SNDBUF:
            mSocket.setSendBufferSize(value);
            break;

        case DELAY:
            // 0 disables the Nagle algorithm (TCP_NODELAY on)
            mSocket.setTcpNoDelay(value == 0);
            break;

        default:
            throw new IllegalArgumentException("invalid socket option");
        }

    }

    @Override
    public DataInputStream openDataInputStream() throws IOException {
        InputStream in = openInputStream();
        DataInputStream result = new DataInputStream(in);
        return result;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        // Returns the socket's own stream; closing that stream also closes the socket.
        InputStream result = mSocket.getInputStream();
        Log.d(TAG, "openInputStream, mSocket: " + mSocket + " result: " + result);
        return result;
    }

    @Override
    public void close() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        Log.i(TAG, "close, mSocket: " + mSocket);
        // Closing the socket also closes any streams opened from it; clearing the field makes a
        // second close throw.
        mSocket.close();
        mSocket = null;
    }

    @Override
    public DataOutputStream openDataOutputStream() throws IOException {
        OutputStream out = openOutputStream();
        DataOutputStream result = new DataOutputStream(out);
        return result;
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        OutputStream result = mSocket.getOutputStream();
        Log.d(TAG, "openOutputStream, mSocket: " + mSocket + " result: " + result);
        return result;
    }
}
