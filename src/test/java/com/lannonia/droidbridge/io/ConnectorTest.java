package com.lannonia.droidbridge.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.UDPDatagramConnection;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.device.FakeCallStart;

/**
 * Connections a MIDlet opens through Connector once the program has started (ConnectionFactory.init),
 * against peers on 127.0.0.1. TLS runs on the JDK's own provider, whose default trust store is set
 * to the peers' certificate (one JVM per test class), and whose default HostnameVerifier, which
 * refuses every name, stands in for Android's, which matches the name against the certificate.
 */
@RunWith(MidpTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConnectorTest {

    /**
     * Password for both the PKCS12 store and its key; the trust store password property reuses it.
     */
    private static final String PASS = "secret";
    /**
     * Server-side context holding the generated key, built once in makeCertificate and shared by
     * every TLS peer in the class.
     */
    private static SSLContext sTls;
    /**
     * Set only by startHttp, so tests without an HTTP peer leave nothing for stopServer to stop.
     */
    private HttpServer mServer;

    @Rule
    public final FakeCallStart mStart = new FakeCallStart();

    /** A self-signed certificate for 127.0.0.1, made by the JDK's keytool: the peers' key and the trust store. */
    @BeforeClass
    public static void makeCertificate() throws Exception {
        File keyStore = File.createTempFile("peer", ".p12");
        // keytool refuses an existing empty file as a key store, so the unique name is kept but
        // the file is removed; deleteOnExit still cleans up what keytool writes there.
        keyStore.delete();
        keyStore.deleteOnExit();
        // Runs the keytool of the JVM that runs the tests; the SAN entry is what the hostname
        // verifier below matches, and inheritIO puts keytool's output in the test log.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "peer", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", PASS, "-keypass", PASS).inheritIO().start();
        // A nonzero exit means no key store was written, so the class stops here rather than
        // failing later on a missing file.
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        // The JDK's default SSL context reads these properties when it is first built, so they are
        // set before any client TLS connection in this JVM; pointing them at the key store makes
        // the self-signed certificate trusted.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            try {
                for (List<?> name : ((X509Certificate) session.getPeerCertificates()[0]).getSubjectAlternativeNames()) {
                    if (host.equals(name.get(1))) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            // Any failure while reading the certificate ends in refusal, including a certificate
            // with no SAN extension, where getSubjectAlternativeNames returns null and the loop
            // throws.
            return false;
        });
        sTls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the defaults; only the key managers
        // matter, since this context serves the peers' side.
        sTls.init(kmf.getKeyManagers(), null, null);
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            mServer.stop(0);
        }
    }

    /** An HTTP peer that answers "method:body" and echoes the X-Req header as X-Echo. */
    private String startHttp(HttpServer server) throws IOException {
        // Returns the URL without its scheme so the caller can prefix http: or https: for the same
        // handler; the port is read back because binding to 0 lets the system choose it.
        mServer = server;
        server.createContext("/", ex -> {
            // The reply is the method, a colon and the request body: a GET gives "GET:", and a
            // POST of "data" gives "POST:data", which is 9 bytes.
            byte[] body = (ex.getRequestMethod() + ":" + new String(readAll(ex.getRequestBody()), "UTF-8"))
                    .getBytes("UTF-8");
            // String.valueOf turns a missing X-Req header into the text "null", so the X-Echo
            // header is always present.
            ex.getResponseHeaders().add("X-Echo", String.valueOf(ex.getRequestHeaders().getFirst("X-Req")));
            ex.getResponseHeaders().add("Content-Type", "text/plain");
            // The body is never empty (at least "GET:"), so a fixed length is sent; a length of 0
            // would switch HttpServer to chunked encoding.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return "//127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        // Reads until read returns -1; a blocking read into a 256-byte buffer returns at least one
        // byte otherwise, so the loop ends only at end of stream.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void httpGetAndPost() throws Exception {
        String url = "http:" + startHttp(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));

        HttpConnection get = (HttpConnection) Connector.open(url);
        // The request property is set before getResponseCode, the first call here that needs the
        // response.
        get.setRequestProperty("X-Req", "hello");
        assertEquals(HttpConnection.HTTP_OK, get.getResponseCode());
        assertEquals("hello", get.getHeaderField("X-Echo"));
        // getType reports the Content-Type header the handler sets.
        assertEquals("text/plain", get.getType());
        assertEquals("GET:", new String(readAll(get.openInputStream()), "UTF-8"));
        get.close();

        // READ_WRITE is needed for openOutputStream; the body written before getResponseCode goes
        // out with the POST.
        HttpConnection post = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
        post.setRequestMethod(HttpConnection.POST);
        OutputStream out = post.openOutputStream();
        out.write("data".getBytes("UTF-8"));
        out.close();
        assertEquals(HttpConnection.HTTP_OK, post.getResponseCode());
        // 9 is the length of "POST:data", which the handler sends as a fixed Content-Length.
        assertEquals(9, post.getLength());
        assertEquals("POST:data", new String(readAll(post.openDataInputStream()), "UTF-8"));
        post.close();

        // the stream openers hand out a stream that still reads after they return
        assertEquals("GET:", new String(readAll(Connector.openInputStream(url)), "UTF-8"));
        // One byte read through the DataInputStream: the 'G' of "GET:".
        DataInputStream din = Connector.openDataInputStream(url);
        assertEquals('G', din.readByte());
        din.close();

        // a content length, then a header read by name before the stream
        HttpConnection sized = (HttpConnection) Connector.open(url);
        sized.setRequestProperty("X-Req", "sized");
        // Even with a Content-Length of 0 set by the MIDlet, reading X-Echo by name before any
        // stream must return the X-Req value that was sent.
        sized.setRequestProperty("Content-Length", "0");
        assertEquals("sized", sized.getHeaderField("X-Echo"));
        readAll(sized.openInputStream());
        sized.close();
    }

    @Test
    public void httpsWithSecurityInfo() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The HTTPS peer serves from sTls; the client accepts it through the trust store and the
        // verifier set in makeCertificate.
        server.setHttpsConfigurator(new HttpsConfigurator(sTls));
        HttpsConnection c = (HttpsConnection) Connector.open("https:" + startHttp(server));
        // asked before anything else: the connection opens for it
        SecurityInfo info = c.getSecurityInfo();
        // The suite name is the assertion message, so an unexpected suite shows up in the failure
        // report.
        assertTrue(info.getCipherSuite(), info.getCipherSuite().startsWith("TLS_"));
        assertNotNull(info.getProtocolName());
        assertEquals(HttpConnection.HTTP_OK, c.getResponseCode());
        assertEquals("GET:", new String(readAll(c.openInputStream()), "UTF-8"));
        c.close();
        // the suite stays known after close
        assertTrue(info.getCipherSuite(), info.getCipherSuite().startsWith("TLS_"));
    }

    @Test
    public void socketClientAndServer() throws Exception {
        // An empty host opens a server connection; port 0 lets the system pick a free port, which
        // is read back through getLocalPort.
        final ServerSocketConnection server = (ServerSocketConnection) Connector.open("socket://:0");
        int port = server.getLocalPort();
        assertTrue(port > 0);
        assertNotNull(server.getLocalAddress());
        // bound to all interfaces: an address of one of them, not the wildcard
        assertFalse(InetAddress.getByName(server.getLocalAddress()).isAnyLocalAddress());
        // The peer accepts one client, answers with the first byte plus one (41 gives 42) and
        // closes; an IOException there ends only the peer thread.
        Thread peer = new Thread(() -> {
            try {
                StreamConnection s = server.acceptAndOpen();
                InputStream in = s.openInputStream();
                OutputStream out = s.openOutputStream();
                out.write(in.read() + 1);
                out.flush();
                s.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        peer.start();

        SocketConnection client = (SocketConnection) Connector.open("socket://127.0.0.1:" + port);
        client.setSocketOption(SocketConnection.DELAY, 0);
        client.setSocketOption(SocketConnection.KEEPALIVE, 1);
        client.setSocketOption(SocketConnection.LINGER, 5);
        assertEquals(0, client.getSocketOption(SocketConnection.DELAY));
        assertEquals(1, client.getSocketOption(SocketConnection.KEEPALIVE));
        assertEquals(5, client.getSocketOption(SocketConnection.LINGER));
        assertEquals("127.0.0.1", client.getAddress());
        assertEquals(port, client.getPort());
        client.openOutputStream().write(41);
        assertEquals(42, client.openInputStream().read());
        client.close();
        // Waits at most 5 s for the peer thread, so a stuck peer cannot hang the test.
        peer.join(5000);
        server.close();
    }

    @Test
    public void sslClientAgainstTlsPeer() throws Exception {
        final ServerSocket tls = sTls.getServerSocketFactory().createServerSocket(0, 1,
                java.net.InetAddress.getByName("127.0.0.1"));
        // The peer doubles the first byte it reads, so the client's 21 comes back as 42.
        Thread peer = new Thread(() -> {
            try (Socket s = tls.accept()) {
                s.getOutputStream().write(s.getInputStream().read() * 2);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        peer.start();
        // The open succeeds only if the client accepts the self-signed certificate for 127.0.0.1.
        StreamConnection c = (StreamConnection) Connector.open("ssl://127.0.0.1:" + tls.getLocalPort());
        c.openOutputStream().write(21);
        assertEquals(42, c.openInputStream().read());
        c.close();
        peer.join(5000);
        tls.close();
    }

    @Test
    public void sslRefusesACertificateForAnotherHost() throws Exception {
        // the peer's certificate names 127.0.0.1 alone; localhost reaches the same peer
        final ServerSocket tls = sTls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("localhost"));
        // The peer's read fails when the client abandons the handshake; that exception is expected
        // and ignored.
        Thread peer = new Thread(() -> {
            try (Socket s = tls.accept()) {
                s.getInputStream().read();
            } catch (IOException expected) {
            }
        });
        peer.start();
        // Opening by the name localhost must fail with an IOException, because that name matches
        // no SAN entry of the certificate.
        expect(IOException.class, "ssl://localhost:" + tls.getLocalPort());
        peer.join(5000);
        tls.close();
    }

    @Test
    public void datagramSendAndReceive() throws Exception {
        // The server end has no host; it binds a system-chosen port and receives from any sender.
        UDPDatagramConnection server = (UDPDatagramConnection) Connector.open("datagram://:0");
        int port = server.getLocalPort();
        assertTrue(port > 0);
        UDPDatagramConnection client = (UDPDatagramConnection) Connector.open("datagram://127.0.0.1:" + port);

        // without an address the datagram goes to the one the connection was opened with
        Datagram out = client.newDatagram(64);
        // reset moves the write position to the start, so writeUTF fills the datagram from its
        // first byte.
        out.reset();
        out.writeUTF("ping");
        client.send(out);

        // A buffer of the maximum length can take any datagram the connection receives.
        Datagram in = server.newDatagram(server.getMaximumLength());
        server.receive(in);
        assertEquals("ping", in.readUTF());
        // The received datagram carries the sender's address as a datagram URL with the client's
        // local port, so it can be used for a reply.
        assertEquals("datagram://127.0.0.1:" + client.getLocalPort(), in.getAddress());

        byte[] reply = { 7, 8 };
        // The reply goes to in.getAddress(), which is the client's port; the 2-byte reply arrives
        // with length 2 and 8 at index 1.
        server.send(server.newDatagram(reply, reply.length, in.getAddress()));
        Datagram back = client.newDatagram(16);
        client.receive(back);
        assertEquals(2, back.getLength());
        assertEquals(8, back.getData()[1]);
        client.close();
        server.close();
    }

    @Test
    public void unknownSchemeAndBadUrlsThrowWhatAMIDletCatches() throws Exception {
        // A scheme with no handler raises ConnectionNotFoundException, the IOException subclass a
        // MIDlet catches for it.
        expect(ConnectionNotFoundException.class, "nosuch://127.0.0.1:1");
        // no Bluetooth manager here: not found instead of a null connection
        expect(ConnectionNotFoundException.class, "btspp://0123456789AB:1");
        // Socket URLs with no "//", no port, a non-numeric port or a port above 65535 raise
        // IllegalArgumentException, while bad ssl, datagram and http URLs below raise IOException.
        expect(IllegalArgumentException.class, "socket:127.0.0.1:80");
        expect(IllegalArgumentException.class, "socket://127.0.0.1");
        expect(IllegalArgumentException.class, "socket://127.0.0.1:http");
        expect(IllegalArgumentException.class, "socket://127.0.0.1:65536");
        expect(IOException.class, "ssl://:443");
        expect(IOException.class, "datagram:127.0.0.1:5");
        expect(IOException.class, "datagram://127.0.0.1:x");
        expect(IOException.class, "http://127.0.0.1:x/");
        try {
            // Mode 0 is none of READ, WRITE or READ_WRITE, so it is refused as an argument.
            Connector.open("datagram://:0", 0);
            fail("mode 0");
        } catch (IllegalArgumentException expected) {
        }
    }

    private static void expect(Class<? extends Exception> type, String url) {
        // fail throws an AssertionError, which is an Error and not an Exception, so it passes
        // through the catch and names the URL that opened; an exception of the wrong type fails
        // assertTrue with its text.
        try {
            Connector.open(url);
            fail(url);
        } catch (Exception e) {
            assertTrue(url + ": " + e, type.isInstance(e));
        }
    }

    @Test
    public void datagramBufferBounds() throws Exception {
        // Opened with timeouts enabled; only the buffer checks below use the connection.
        UDPDatagramConnection c = (UDPDatagramConnection) Connector.open("datagram://:0", Connector.READ_WRITE, true);
        int max = c.getMaximumLength();
        // Sizes below 0 or above getMaximumLength are refused; -1 and max + 1 are the nearest
        // values on each side.
        for (int size : new int[] { -1, max + 1 }) {
            try {
                c.newDatagram(size);
                fail("size " + size);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A length larger than the 4-byte array is refused.
            c.newDatagram(new byte[4], 5);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Datagram d = c.newDatagram(new byte[4], 4);
        d.reset();
        // writeShort(1) fills bytes 0 and 1; writeInt would need bytes 2 to 5 of a 4-byte buffer,
        // so it throws IOException.
        d.writeShort(1);
        try {
            d.writeInt(2);
            fail();
        } catch (IOException expected) {
        }
        d.reset();
        // After reset and a length of 2, the reads return the big-endian short written earlier, 0
        // and then 1, and a third read meets the end with EOFException.
        d.setLength(2);
        assertEquals(0, d.readByte());
        assertEquals(1, d.readByte());
        try {
            d.readByte();
            fail();
        } catch (EOFException expected) {
        }
        try {
            // A length beyond the 4-byte buffer is refused.
            d.setLength(5);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // data at an offset: skips, reads and writes count from it
        byte[] buf = { 9, 9, 1, 2, 3, 4 };
        // Offset 2 and length 4 cover {1, 2, 3, 4}: skipping 1 leaves 2, the next two bytes give
        // 0x0304, and skipBytes at the end returns 0.
        d.setData(buf, 2, 4);
        assertEquals(1, d.skipBytes(1));
        assertEquals(2, d.readByte());
        assertEquals(0x0304, d.readShort());
        assertEquals(0, d.skipBytes(1));
        // With length 0 at offset 2, writing one byte raises the length to 1.
        d.setData(buf, 2, 0);
        d.writeByte(5);
        assertEquals(1, d.getLength());
        c.close();
    }
}
