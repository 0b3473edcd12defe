/*
 * Listens for TCP connections on a java.net.ServerSocket and wraps each accepted socket in an
 * AndroidSocketConnection. The listening socket is bound in the constructor. close releases it and
 * clears the field, so every later call fails with "no socket".
 */
package com.lannonia.droidbridge.io;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

public class AndroidServerSocketConnection implements ServerSocketConnection {

    private ServerSocket mSocket;

    public AndroidServerSocketConnection(String name, int port)
            throws IOException {
        int bindPort = port;
        // A negative port means none was given, so it becomes 0 and the system binds an ephemeral
        // port, which getLocalPort then reports.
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
        if (addr.isAnyLocalAddress()) {
            // bound to all interfaces: the IPv4 address of one that is up, which a peer can put in
            // "socket://host:port"; the wildcard only when there is none
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (ni.isUp() && a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getHostAddress();
                    }
                }
            }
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
        // Blocks until a client connects; each accepted socket gets its own connection object,
        // while this one keeps listening.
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
