/*
 * Runs the SMS side of the wireless messaging API inside a started MIDlet, with the test playing
 * the network. startMIDlet builds FakeCallActivity and waits until SmsMIDlet.startApp has run.
 * send runs MessageConnection.send on its own thread and completes it by firing the sent
 * PendingIntents that the shadow SmsManager recorded. pdu, smsIntent and deliver build and
 * broadcast incoming SMS-DELIVER PDUs addressed to a port. reset, waitFor, startMIDlet, smsIntent
 * and deliver are public static so WmaPushTest can reuse them, and every wait idles the main
 * looper, where broadcasts and pending intents run.
 */
package com.lannonia.droidbridge.wma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.app.DroidBridge;
import com.minotra.fakecall.FakeCallActivity;

import host.ShadowBitmapSurfaceView;
import host.ShadowSmsDivider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * SMS through Connector.open("sms://...") as a running MIDlet makes the calls; the test is the
 * network: it fires the sent PendingIntents and delivers SMS-DELIVER PDUs.
 */
@RunWith(MidpTestRunner.class)
@Config(shadows = {ShadowBitmapSurfaceView.class, ShadowSmsDivider.class})
public class WmaTest {

    /** The MIDlet the runtime starts; the tests make its SMS calls. */
    public static class SmsMIDlet extends MIDlet {
        /**
         * Set in startApp and read by waitFor on the test thread; volatile makes the write visible
         * whichever thread runs startApp.
         */
        static volatile boolean started;

        protected void startApp() {
            started = true;
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    // Set by start and ended in tearDown; tests that never call start leave it null.
    private ActivityController<FakeCallActivity> controller;

    /** Starts the runtime with the test MIDlet, as FakeCallActivity does with the intent's extra. */
    public static ActivityController<FakeCallActivity> startMIDlet(Intent intent) throws Exception {
        // The Display singleton is cleared so each run begins with a new one, and the started flag
        // is cleared so the wait below sees this run's startApp.
        reset(Display.class, "INSTANCE");
        SmsMIDlet.started = false;
        // setup() takes the activity through create, start and resume; the MIDlet may start after
        // that, hence the wait.
        ActivityController<FakeCallActivity> c = Robolectric.buildActivity(FakeCallActivity.class, intent).setup();
        waitFor(() -> SmsMIDlet.started);
        return c;
    }

    private void start() throws Exception {
        reset(AndroidSMSReceiver.class, "sInstance");
        // The extra names the MIDlet class the runtime starts.
        controller = startMIDlet(new Intent(Intent.ACTION_MAIN)
                .putExtra("com.lannonia.db.MIDLET_CLASS_NAME", SmsMIDlet.class.getName()));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    public static void reset(Class<?> c, String field) throws Exception {
        // getDeclaredField also finds private fields; passing null as the target works because the
        // field is static.
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 5 s. The condition is always checked at least once, and idling the main
        // looper between checks lets main-thread work such as broadcasts and pending intents run.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** A GSM SMS-DELIVER PDU from +15551234 to a port: UCS-2 text or 8-bit data. */
    static byte[] pdu(boolean text, byte[] userData, int port) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0); // no service centre address
        o.write(0x44); // SMS-DELIVER, no more messages, with a user data header
        o.write(new byte[] {8, (byte) 0x91, 0x51, 0x55, 0x21, 0x43}, 0, 6); // 8 digits, international
        o.write(0); // protocol id
        o.write(text ? 0x08 : 0x04); // UCS-2 or 8-bit data
        o.write(new byte[] {0x52, 0x21, (byte) 0x81, 0x21, 0x43, 0, 0}, 0, 7); // 25-12-18 12:34:00
        // The port goes high byte first, then low byte: 50000 is 0xC350, giving 0xC3 and 0x50.
        byte[] udh = {6, 5, 4, (byte) (port >> 8), (byte) port, 0, 0}; // 16-bit destination port
        // The user data length counts octets for both UCS-2 and 8-bit data: "hello" in UCS-2 is 10
        // bytes, plus the 7-byte header, makes 17.
        o.write(udh.length + userData.length);
        o.write(udh, 0, udh.length);
        o.write(userData, 0, userData.length);
        return o.toByteArray();
    }

    /** The intent Android broadcasts for an SMS to a port. */
    public static Intent smsIntent(String text, byte[] data, int port) throws IOException {
        // UTF-16BE gives the UCS-2 bytes for text; when text is null, the data bytes go in
        // unchanged as 8-bit data.
        byte[] pdu = pdu(text != null, text != null ? text.getBytes("UTF-16BE") : data, port);
        // The data URI carries the port, which the receivers' filters match on, as the receive
        // test checks.
        return new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:" + port))
                .putExtra("pdus", new Object[] {pdu});
    }

    public static void deliver(String text, byte[] data, int port) throws IOException {
        // The broadcast is queued; idling the main looper runs the receivers before deliver
        // returns.
        RuntimeEnvironment.getApplication().sendBroadcast(smsIntent(text, data, port));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The MIDlet sends on its own thread (send blocks until the network reports); the test, as the
     * network, fires the sent intent of each part with resultCode and returns what was sent.
     */
    private static Object send(MessageConnection conn, Message msg, int resultCode) throws Throwable {
        // The shadow SmsManager keeps the last text and data sends; both are cleared so the wait
        // below sees only this send.
        final ShadowSmsManager network = shadowOf(SmsManager.getDefault());
        network.clearLastSentMultipartTextMessageParams();
        network.clearLastSentDataMessageParams();
        // send blocks until each part's result arrives, so it runs on another thread while this
        // thread plays the network.
        FutureTask<Void> sending = new FutureTask<Void>(() -> {
            conn.send(msg);
            return null;
        });
        new Thread(sending).start();
        waitFor(() -> network.getLastSentMultipartTextMessageParams() != null
                || network.getLastSentDataMessageParams() != null);
        ShadowSmsManager.TextMultipartParams text = network.getLastSentMultipartTextMessageParams();
        ShadowSmsManager.DataMessageParams data = network.getLastSentDataMessageParams();
        // A multipart text has one sent intent per part and a data message has one; each is fired
        // with the given result code.
        for (PendingIntent pi : text != null ? text.getSentIntents() : Collections.singletonList(data.getSentIntent())) {
            pi.send(RuntimeEnvironment.getApplication(), resultCode, null);
        }
        try {
            // An exception from send is unwrapped, so a failed send surfaces as its own
            // IOException.
            sending.get(5, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause();
        }
        // Returns the params of whichever kind of send was recorded.
        return text != null ? text : data;
    }

    @Test
    public void midletSendsTextPortTextAndBinarySms() throws Throwable {
        start();
        MessageConnection conn = (MessageConnection) Connector.open("sms://+15551234");
        TextMessage text = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
        // 200 'a' characters, too many for a single SMS.
        String longText = new String(new char[200]).replace('\0', 'a');
        text.setPayloadText(longText);
        ShadowSmsManager.TextMultipartParams sentText =
                (ShadowSmsManager.TextMultipartParams) send(conn, text, Activity.RESULT_OK);
        assertEquals("+15551234", sentText.getDestinationAddress());
        // The text is split into 153-character parts, so 200 gives parts of 153 and 47.
        assertEquals(Arrays.asList(longText.substring(0, 153), longText.substring(153)), sentText.getParts());

        // A port in the address turns a text message into a data SMS to that port, carrying the
        // text's UTF-8 bytes (3 bytes for "hé").
        TextMessage portText = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE, "sms://+15551234:5000");
        portText.setPayloadText("h\u00e9");
        ShadowSmsManager.DataMessageParams sent =
                (ShadowSmsManager.DataMessageParams) send(conn, portText, Activity.RESULT_OK);
        assertEquals("+15551234", sent.getDestinationAddress());
        assertEquals(5000, sent.getDestinationPort());
        assertArrayEquals("h\u00e9".getBytes("UTF-8"), sent.getData());

        BinaryMessage binary = (BinaryMessage) conn.newMessage(MessageConnection.BINARY_MESSAGE, "sms://+15551234:5001");
        binary.setPayloadData(new byte[] {1, 2, (byte) 0xff});
        sent = (ShadowSmsManager.DataMessageParams) send(conn, binary, Activity.RESULT_OK);
        assertEquals(5001, sent.getDestinationPort());
        assertArrayEquals(new byte[] {1, 2, (byte) 0xff}, sent.getData());

        try {
            // Reporting RESULT_ERROR_GENERIC_FAILURE for each part makes send throw IOException.
            send(conn, text, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
            fail("the network reported an error");
        } catch (IOException expected) {
        }
        conn.close();
    }

    @Test
    public void midletReceivesTextAndBinaryByReceiveAndListener() throws Exception {
        start();
        // a port above 32767: the receiver's filter takes that port and no other
        MessageConnection conn = (MessageConnection) Connector.open("sms://:50000");
        // No receiver registered so far may match port 50002, so the filter covers the one port
        // rather than a range.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertTrue(registered.intentFilter.matchData(null, "sms", Uri.parse("sms://localhost:50002")) < 0);
        }
        final AtomicInteger notified = new AtomicInteger();
        // The listener is called once for each arriving message, and receive then returns the
        // messages in arrival order.
        conn.setMessageListener(c -> notified.incrementAndGet());
        deliver("hello", null, 50000);
        deliver(null, new byte[] {7, 8, 9}, 50000);
        waitFor(() -> notified.get() == 2);
        TextMessage text = (TextMessage) conn.receive();
        assertEquals("hello", text.getPayloadText());
        // The sender's address comes from the PDU's originating address, in sms URL form without a
        // port.
        assertEquals("sms://+15551234", text.getAddress());
        assertTrue(text.getTimestamp().getTime() > 0);
        BinaryMessage binary = (BinaryMessage) conn.receive();
        assertArrayEquals(new byte[] {7, 8, 9}, binary.getPayloadData());
        conn.close();
    }

    @Test
    public void hostHandsInSmsForItsExternalPort() throws Exception {
        start();
        DroidBridge.registerExternalSMSReceiver(RuntimeEnvironment.getApplication(), (short) 6000);
        MessageConnection conn = (MessageConnection) Connector.open("sms://:6000");
        Intent sms = smsIntent("for the host", null, 6000);
        // The app registers no receiver for the external port, so a broadcast would reach nothing;
        // reportSMSReceived is how the host's intent reaches the open connection.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).isEmpty());
        DroidBridge.reportSMSReceived(RuntimeEnvironment.getApplication(), sms);
        assertEquals("for the host", ((TextMessage) conn.receive()).getPayloadText());
        conn.close();
    }

    @Test
    public void addressAndPortParsing() {
        // no runtime started here: parsing must not need one
        AndroidSMSUtils.AddressAndPort ap = AndroidSMSUtils.extractAddressAndPort("sms://+15551234:5000");
        assertEquals("+15551234", ap.address);
        assertEquals(5000, ap.port);
        ap = AndroidSMSUtils.extractAddressAndPort("sms://5551234");
        assertEquals("5551234", ap.address);
        // A URL without a port gives 0.
        assertEquals(0, ap.port);
        ap = AndroidSMSUtils.extractAddressAndPort("sms://:50000");
        assertNull(ap.address);
        // Masking with 0xffff reads 50000 whether the port is kept as a signed 16-bit value or as
        // a wider int.
        assertEquals(50000, ap.port & 0xffff);
        try {
            AndroidSMSUtils.extractAddressAndPort("http://host");
            fail("not an sms URL");
        } catch (IllegalArgumentException expected) {
        }
        // a message's address may be cleared
        AndroidSMSTextMessage m = new AndroidSMSTextMessage();
        m.setAddress("sms://+15551234:5000");
        // Clearing the address also clears the raw address and the port.
        m.setAddress(null);
        assertNull(m.getAddress());
        assertNull(m.getRawAddress());
        assertEquals(0, m.getPort());
    }

    @Test
    public void segmentCounts() throws Exception {
        start();
        MessageConnection conn = (MessageConnection) Connector.open("sms://+15551234");
        TextMessage text = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
        // 160 characters fit one segment; one more character needs two.
        text.setPayloadText(new String(new char[160]).replace('\0', 'a'));
        assertEquals(1, conn.numberOfSegments(text));
        text.setPayloadText(text.getPayloadText() + "a");
        assertEquals(2, conn.numberOfSegments(text));
        BinaryMessage binary = (BinaryMessage) conn.newMessage(MessageConnection.BINARY_MESSAGE);
        binary.setPayloadData(new byte[160]);
        assertEquals(1, conn.numberOfSegments(binary));
        binary.setAddress("sms://+15551234:5000");
        assertEquals(0, conn.numberOfSegments(binary)); // the port header leaves 152 bytes
        binary.setPayloadData(new byte[152]);
        assertEquals(1, conn.numberOfSegments(binary));
        conn.close();
    }

    @Test
    public void receivedMessagesQueuePerPortUntilReceived() throws Exception {
        start();
        MessageConnection a = (MessageConnection) Connector.open("sms://:5001");
        MessageConnection b = (MessageConnection) Connector.open("sms://:5002");
        try {
            // A port can be open on only one connection at a time.
            Connector.open("sms://:5001");
            fail("port opened twice");
        } catch (IOException expected) {
        }
        deliver("a1", null, 5001);
        deliver("b1", null, 5002);
        deliver("a2", null, 5001);
        final AtomicInteger pending = new AtomicInteger();
        waitFor(() -> { // setMessageListener tells of each message waiting on the port
            // The counter is reset on each poll because every setMessageListener call reports all
            // waiting messages again; the loop ends once a1 and a2 are both queued.
            pending.set(0);
            a.setMessageListener(c -> pending.incrementAndGet());
            return pending.get() == 2;
        });
        // Each port keeps its own queue in arrival order: a gets a1 and then a2, while b gets only
        // b1.
        assertEquals("a1", ((TextMessage) a.receive()).getPayloadText());
        assertEquals("a2", ((TextMessage) a.receive()).getPayloadText());
        assertEquals("b1", ((TextMessage) b.receive()).getPayloadText());
        a.close();
        b.close();
    }
}
