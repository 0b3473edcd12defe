package com.lannonia.droidbridge.io;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * {@link AndroidSocketConnection} whose connected socket is wrapped in TLS.
 */
public class AndroidSSLSocketConnection extends AndroidSocketConnection {

    public AndroidSSLSocketConnection(String name, String host, int port)
            throws IOException {
        super(name, host, port);

        // convert socket over to SSL
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new IOException("fail to create SSL socket");
        } catch (KeyManagementException e) {
            e.printStackTrace();
            throw new IOException("fail to create SSL socket");
        }

        SSLSocketFactory factory = sslContext.getSocketFactory();
        // autoClose=true: closing the SSL socket also closes the underlying socket
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(mSocket, host, port, true);
        // the handshake checks the chain; the platform's verifier checks it names this host
        sslSocket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("certificate does not match host " + host);
        }

        mSocket = sslSocket;
    }
}
