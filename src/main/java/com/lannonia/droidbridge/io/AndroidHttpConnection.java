package com.lannonia.droidbridge.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.microedition.io.HttpConnection;

public class AndroidHttpConnection implements HttpConnection {

    protected URL mURL;
    protected HttpURLConnection mConnection;
    private boolean mConnected;
    private int mContentLength = -1;

    public AndroidHttpConnection(URL url) throws IOException {
        mURL = url;

        HttpURLConnection.setFollowRedirects(false);
        mConnection = (HttpURLConnection) url.openConnection();
        if (mConnection == null) {
            throw new IOException("fail to create connection");
        }

        // turn on both input and output by default
        mConnection.setDoInput(true);
        mConnection.setDoOutput(true);

    }

    public AndroidHttpConnection(String url) throws MalformedURLException,
            IOException {
        this(new URL(url));
    }

    @Override
    public long getDate() throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass false because we're not going to write anything to the
        // URL connection.
        handleAboutToConnect(false);

        return mConnection.getDate();
    }

    @Override
    public long getExpiration() throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass false because we're not going to write anything to the
        // URL connection.
        handleAboutToConnect(false);

        return mConnection.getExpiration();
    }

    @Override
    public String getFile() {
        return mURL.getFile();
    }

    @Override
    public String getHeaderField(String name) throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass false because we're not going to write anything to the
        // URL connection.
        handleAboutToConnect(false);

        return mConnection.getHeaderField(name);
    }

    @Override
    public String getHeaderField(int index) throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass false because we're not going to write anything to the
        // URL connection.
        handleAboutToConnect(false);

        return mConnection.getHeaderField(index);
    }

    @Override
    public long getHeaderFieldDate(String name, long def) throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass false because we're not going to write anything to the
        // URL connection.
        handleAboutToConnect(false);

        return mConnection.getHeaderFieldDate(name, def);
    }

    @Override
    public int getHeaderFieldInt(String name, int def) throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass false because we're not going to write anything to the
        // URL connection.
        handleAboutToConnect(false);

        return mConnection.getHeaderFieldInt(name, def);
    }

    @Override
    public String getHeaderFieldKey(int index) throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass false because we're not going to write anything to the
        // URL connection.
        handleAboutToConnect(false);

        return mConnection.getHeaderFieldKey(index);
    }

    @Override
    public String getHost() {
        return mURL.getHost();
    }

    @Override
    public long getLastModified() throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass false because we're not going to write anything to the
        // URL connection.
        handleAboutToConnect(false);

        return mConnection.getLastModified();
    }

    @Override
    public int getPort() {
        return mURL.getPort();
    }

    @Override
    public String getProtocol() {
        return mURL.getProtocol();
    }

    @Override
    public String getQuery() {
        return mURL.getQuery();
    }

    @Override
    public String getRef() {
        return mURL.getRef();
    }

    @Override
    public String getRequestMethod() {
        if (mConnection == null) {
            throw new IllegalStateException("connection is closed");
        }

        return mConnection.getRequestMethod();
    }

    @Override
    public String getRequestProperty(String key) {
        if (mConnection == null) {
            throw new IllegalStateException("connection is closed");
        }

        return mConnection.getRequestProperty(key);
    }

    @Override
    public int getResponseCode() throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass false because we're not going to write anything to the
        // URL connection.
        handleAboutToConnect(false);

        return mConnection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass false because we're not going to write anything to the
        // URL connection.
        handleAboutToConnect(false);

        return mConnection.getResponseMessage();
    }

    @Override
    public String getURL() {
        return mURL.toString();
    }

    @Override
    public void setRequestMethod(String method) throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        mConnection.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String key, String value) throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }
        if (key == null) {
            throw new NullPointerException("key is null");
        }

        if (key.equalsIgnoreCase("content-length")) {
            // the content length is only remembered here and applied
            // in handleAboutToConnect()
            if (value != null) {
                try {
                    mContentLength = Integer.parseInt(value);
                } catch (NumberFormatException ignore) {
                    // ignored; the previous content length is kept
                }
            }
        } else {
            internalSetRequestProperty(key, value);
        }
    }

    @Override
    public String getEncoding() {
        if (mConnection == null) {
            throw new IllegalStateException("connection is closed");
        }

        // need to call handleAboutToConnect() to ensure that connection is made
        // so that we can determine encoding
        try {
            handleAboutToConnect(false /*write*/);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return mConnection.getContentEncoding();
    }

    @Override
    public long getLength() {
        if (mConnection == null) {
            throw new IllegalStateException("connection is closed");
        }

        // need to call handleAboutToConnect() to ensure that connection is made
        // so that we can determine length
        try {
            handleAboutToConnect(false /*write*/);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        return mConnection.getContentLength();
    }

    @Override
    public String getType() {
        if (mConnection == null) {
            throw new IllegalStateException("connection is closed");
        }

        // need to call handleAboutToConnect() to ensure that connection is made
        // so that we can determine type
        try {
            handleAboutToConnect(false /*write*/);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return mConnection.getContentType();
    }

    @Override
    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    @Override
    public InputStream openInputStream() throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass false because we're not going to write anything to the
        // URL connection.
        handleAboutToConnect(false);

        return mConnection.getInputStream();
    }

    @Override
    public void close() throws IOException {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    @Override
    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        if (mConnection == null) {
            throw new IOException("connection is closed");
        }

        // pass true because we're going to write instead of read
        handleAboutToConnect(true);

        return mConnection.getOutputStream();
    }

    protected boolean isHttpsConnection() {
        return false;
    }

    // called once before the connection is first used.
    // this lets us set various properties, like the Content-Length if necessary.
    private void handleAboutToConnect(boolean write) throws IOException {
        if (!mConnected) {
            mConnected = true;
            if (mContentLength >= 0) {
                if (write) {
                    if (!ConnectionFactory.sHttpContentLengthHack) {
                        internalSetRequestProperty("Content-Length", "" + mContentLength);
                    }
                } else {
                    if (isHttpsConnection()) {
                        // for HTTPS, send the Content-Length header and open and
                        // close the output stream without writing a body
                        internalSetRequestProperty("Content-Length", "" + mContentLength);
                        OutputStream os = mConnection.getOutputStream();
                        os.close();
                    } else {
                        mConnection.setFixedLengthStreamingMode(mContentLength);
                    }
                }
            }
        }
    }

    private void internalSetRequestProperty(String key, String value) {
        mConnection.setRequestProperty(key, value);
    }
}
