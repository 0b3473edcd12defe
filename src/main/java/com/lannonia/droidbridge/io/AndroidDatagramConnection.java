/*
 * Implements the MIDP UDP datagram connection over a java.net.DatagramSocket. The constructor
 * parses the connection name into a host and a port and then creates or obtains the socket. When
 * there is no host, a socket handed off by the push registry handler is reused, and receive serves
 * that handler's queued packets before it reads the socket. Buffer sizes read once at creation
 * limit the sizes that newDatagram accepts. newDatagram presets the connection's host as the
 * target, and send requires an AndroidDatagram that carries an address and a port.
 */
package com.lannonia.droidbridge.io;

import android.text.TextUtils;

import com.lannonia.droidbridge.pushregistry.IPushRegistryConnectionHandler;
import com.lannonia.droidbridge.pushregistry.PushRegistryManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.microedition.io.Datagram;
import javax.microedition.io.UDPDatagramConnection;

public class AndroidDatagramConnection implements UDPDatagramConnection {

    public static final String PROTOCOL = "datagram:";
    public static final String HOST_PREFIX = "//";

    private DatagramSocket mSocket;
    /**
     * Null when the name has no host part, which puts the connection in server mode: it may take a
     * push-registry socket or bind to mPort, and it reports only the receive buffer as its maximum
     * length.
     */
    private String mHost;
    /**
     * -1 when the name gives no port, or gives an empty one after the colon.
     */
    private int mPort;
    private int mReceiveBufferSize;
    private int mSendBufferSize;
    /**
     * Set only in server mode when the push registry has a handler for this name; receive clears
     * it once that handler has no more queued packets.
     */
    private IPushRegistryConnectionHandler mHandler;
    /**
     * The full connection name, kept as the key for the push-registry lookup.
     */
    private String mName;

    public AndroidDatagramConnection(String name) throws IOException {
        mName = name;
        // Skips the protocol prefix by its length alone, so the caller must pass a name that
        // already begins with it.
        String tmp = name.substring(PROTOCOL.length());

        if (!tmp.startsWith(HOST_PREFIX)) {
            throw new IOException("bad host name in: " + tmp);
        }

        String hostAndPort = tmp.substring(HOST_PREFIX.length());
        int portIndex = hostAndPort.indexOf(':');
        if (portIndex >= 0) {
            mHost = portIndex > 0 ? hostAndPort.substring(0, portIndex) : null;
            String portStr = hostAndPort.substring(portIndex + 1);
            if (TextUtils.isEmpty(portStr)) {
                mPort = -1;
            } else {
                try {
                    mPort = Integer.parseInt(hostAndPort.substring(portIndex + 1));
                } catch (NumberFormatException e) {
                    // A non-numeric port, as in "host:abc", becomes an IOException rather than
                    // escaping as a NumberFormatException.
                    throw new IOException("bad port number in: " + hostAndPort);
                }
            }
        } else {
            // Without a colon the rest is the host, trimmed; an empty or blank rest means no host.
            mHost = hostAndPort.trim();
            if (mHost.length() == 0) {
                mHost = null;
            }
            mPort = -1;
        }

        createSocket();
    }

    /**
     * Picks the socket in this order: a socket handed off by the push registry, then a socket
     * bound to the requested port in server mode, otherwise one on an ephemeral port chosen by the
     * system. The socket is not connected to any peer, since each send names its own target.
     */
    private void createSocket() throws IOException {

        if (mHost == null) {
            mHandler = PushRegistryManager.getInstance().getHandler(mName);
            if (mHandler != null) {
                mSocket = (DatagramSocket) mHandler.handOff();
            }
        }

        if (mSocket == null) {
            if (mHost == null && mPort != -1) {
                mSocket = new DatagramSocket(mPort);
            } else {
                mSocket = new DatagramSocket();
            }

        }
        // get the socket's buffer sizes
        mReceiveBufferSize = mSocket.getReceiveBufferSize();
        // Both sizes are read only once here, so later changes to the socket's buffers do not show
        // in getMaximumLength.
        mSendBufferSize = mSocket.getSendBufferSize();
    }

    @Override
    public String getLocalAddress() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }

        InetAddress addr = mSocket.getLocalAddress();
        if (addr == null) {
            throw new IOException("connection is closed");
        }

        // Returns a host name rather than a numeric address; getHostName may perform a reverse
        // name lookup.
        return addr.getHostName();
    }

    @Override
    public int getLocalPort() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }

        int port = mSocket.getLocalPort();
        if (port < 0) {
            throw new IOException("connection is closed");
        }

        return port;
    }

    @Override
    public int getMaximumLength() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        // In server mode only receiving matters, so the receive buffer alone limits the size;
        // otherwise the smaller buffer limits it, e.g. 65536 for receive and 8192 for send gives
        // 8192.
        return (mHost == null) ? mReceiveBufferSize : Math.min(
                mReceiveBufferSize, mSendBufferSize);
    }

    @Override
    public int getNominalLength() throws IOException {
        return getMaximumLength();
    }

    @Override
    public Datagram newDatagram(int size) throws IOException {
        // Size 0 is allowed; anything above getMaximumLength is rejected as an argument error
        // rather than as an IOException.
        if (size < 0 || size > getMaximumLength()) {
            throw new IllegalArgumentException("size is invalid");
        }

        AndroidDatagram result = new AndroidDatagram(size);
        // Presets the connection's own host as the target, so a client datagram can be sent
        // without calling setAddress.
        setHostFromThisConnection(result);
        return result;
    }

    @Override
    public Datagram newDatagram(int size, String addr) throws IOException {
        Datagram result = newDatagram(size);
        // The explicit address replaces the one preset from the connection.
        result.setAddress(addr);
        return result;
    }

    @Override
    public Datagram newDatagram(byte[] buf, int size) throws IOException {
        if (buf == null) {
            throw new IllegalArgumentException("buffer is null");
        }

        // The size must fit both the supplied buffer and the connection limit.
        if (size < 0 || size > buf.length || size > getMaximumLength()) {
            throw new IllegalArgumentException("size is invalid");
        }

        AndroidDatagram result = new AndroidDatagram(buf, size);
        setHostFromThisConnection(result);
        return result;
    }

    @Override
    public Datagram newDatagram(byte[] buf, int size, String addr)
            throws IOException {
        Datagram result = newDatagram(buf, size);
        result.setAddress(addr);
        return result;
    }

    @Override
    public void receive(Datagram dgram) throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }

        // Only datagrams made by this connection's newDatagram carry the address and pointer
        // fields that the steps below use.
        if (!(dgram instanceof AndroidDatagram)) {
            throw new IOException("invalid datagram");
        }

        AndroidDatagram adgram = (AndroidDatagram) dgram;

        // Packets queued by the push-registry handler are served before the socket is read; the
        // first null from the queue drops the handler, so later calls go straight to the socket.
        if (mHandler != null) {
            DatagramPacket packet = (DatagramPacket) mHandler.getQueuedData();
            if (packet != null) {
                copyFromPacket(adgram, packet);
                return;
            }
            mHandler = null;
        }

        // The packet wraps the datagram's own buffer at its offset and length, so the socket
        // writes bytes straight into it, and a longer incoming packet is cut to that length.
        DatagramPacket packet = new DatagramPacket(dgram.getData(),
                dgram.getOffset(), dgram.getLength());
        // Blocks until a packet arrives.
        mSocket.receive(packet);
        updateDatagramFromPacket(adgram, packet);
    }

    @Override
    public void send(Datagram dgram) throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }

        if (!(dgram instanceof AndroidDatagram)) {
            throw new IOException("invalid datagram");
        }

        AndroidDatagram adgram = (AndroidDatagram) dgram;
        InetAddress addr = adgram.getInetAddress();
        int port = adgram.getPort();

        // The address comes from setAddress, from the preset made in newDatagram, or from the
        // source of a received packet; a server-mode datagram has none until one of these sets it.
        if (addr == null) {
            throw new IOException("no address in datagram");
        }

        if (port < 0) {
            throw new IOException("invalid port");
        }

        DatagramPacket packet = new DatagramPacket(dgram.getData(),
                dgram.getOffset(), dgram.getLength(), addr, port);
        mSocket.send(packet);
    }

    @Override
    public void close() throws IOException {
        if (mSocket == null) {
            throw new IOException("no socket");
        }
        mSocket.close();
    }

    private void copyFromPacket(AndroidDatagram dgram, DatagramPacket packet) {
        // Copies at most the datagram's current length, so queued data never runs past the region
        // it was given.
        int toCopy = Math.min(dgram.getLength(), packet.getLength());
        System.arraycopy(packet.getData(), packet.getOffset(), dgram.getData(),
                dgram.getOffset(), toCopy);
        dgram.setLength(packet.getLength());
        dgram.setInetAddressAndPort(packet.getAddress(), packet.getPort());
    }

    private void updateDatagramFromPacket(AndroidDatagram adgram,
                                          DatagramPacket packet) {
        adgram.setLength(packet.getLength());
        adgram.setInetAddressAndPort(packet.getAddress(), packet.getPort());
        // Resets the read pointer to the start of the data, so the received bytes are read from
        // the beginning.
        adgram.setPointer(adgram.getOffset());
    }

    private void setHostFromThisConnection(AndroidDatagram dg)
            throws IOException {
        if (mHost != null) {
            String uri = "datagram://" + mHost;
            if (mPort > 0) {
                uri += ":" + mPort;
            }
            dg.setAddress(uri);
        }
    }
}
