package com.lannonia.droidbridge.io;

import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;
import javax.microedition.pki.Certificate;
import javax.net.ssl.HttpsURLConnection;

public class AndroidHttpsConnection extends AndroidHttpConnection implements
        HttpsConnection {

    private static final String TAG = "AndroidHttpsConnection";

    private class MySecurityInfo implements SecurityInfo {

        // read while connected, so that it is still known after close
        private final String mCipherSuite = ((HttpsURLConnection) mConnection).getCipherSuite();

        @Override
        public String getCipherSuite() {
            Log.i(TAG, "getCipherSuite");
            return mCipherSuite;
        }

        @Override
        public String getProtocolName() {
            Log.i(TAG, "SecurityInfo.getProtocolInfo");
            // XXX: figure out a way to grab this from the connection
            return "SSL";
        }

        @Override
        public String getProtocolVersion() {
            Log.i(TAG, "SecurityInfo.getProtocolVersion");
            // XXX: figure out a way to grab this from the connection
            return "2.0";
        }

        @Override
        public Certificate getServerCertificate() {
            Log.i(TAG, "SecurityInfo.getServerCertificate");
            // XXX: return null for now
            return null;
        }
    }

    public AndroidHttpsConnection(URL url) throws MalformedURLException,
            IOException {
        super(url);
    }

    public AndroidHttpsConnection(String url) throws IOException {
        super(url);
    }

    @Override
    public SecurityInfo getSecurityInfo() throws IOException {
        // connects: the handshake must be done before the cipher suite can be read
        getResponseCode();
        MySecurityInfo result = new MySecurityInfo();
        return result;
    }

    @Override
    protected boolean isHttpsConnection() {
        return true;
    }
}
