package com.lannonia.droidbridge.io;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

public class AndroidServerSocketConnection implements ServerSocketConnection {

    private ServerSocket mSocket;

    public AndroidServerSocketConnection(String name, int port)
            throws IOException {
        int bindPort = port;
        if (port < 0) {
            bindPort = 0; // pick any old port
        }

        mSocket = new ServerSocket(bindPort);
    }

    @Override
    public String getLocalAddress() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        InetAddress addr = mSocket.getInetAddress();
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
        int result = mSocket.getLocalPort();
        if (result < 0) {
            throw new IOException("no connection");
        }
        return result;
    }

    @Override
    public StreamConnection acceptAndOpen() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        Socket socket = mSocket.accept();
        if (socket == null) {
            throw new IOException("null returned from accept");
        }
        AndroidSocketConnection connection = new AndroidSocketConnection(
                socket);
        return connection;
    }

    @Override
    public void close() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        mSocket.close();
        mSocket = null;
    }
}
