package com.lannonia.droidbridge.pushregistry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.launcher.PushRegistryService;
import com.lannonia.droidbridge.wma.AndroidSMSReceiver;
import com.lannonia.droidbridge.wma.WmaTest;
import com.minotra.fakecall.FakeCallActivity;

import host.ShadowBitmapSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.PushRegistry;
import javax.microedition.io.UDPDatagramConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The push registry as a host app runs it: its service starts the registry, which listens on the
 * JAD's and the MIDlet's push connections and launches the app when data arrives.
 */
@RunWith(MidpTestRunner.class)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class WmaPushTest {

    private static final String MIDLET = WmaTest.SmsMIDlet.class.getName();

    /** The host app's push service: it reaches the runtime directly, as FakeCallActivity does. */
    public static class HostPushService extends PushRegistryService {
        static AssetManager suite;

        @Override
        protected void startPushRegistryService(Intent intent, int startId) {
            DroidBridge.startPushRegistryService(this, intent, startId);
        }

        /** The suite's assets, whose JAD names push connections. */
        @Override
        public AssetManager getAssets() {
            return suite;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<FakeCallActivity> controller;
    private int startId;

    @Before
    public void setUp() throws Exception {
        WmaTest.reset(PushRegistryManager.class, "INSTANCE");
        WmaTest.reset(AndroidSMSReceiver.class, "sInstance");
        WmaTest.reset(MIDLetManager.class, "sInstance");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** An asset set holding only assets/db.jad. */
    private static AssetManager suiteWithJad(String jad) throws Exception {
        File apk = File.createTempFile("suite", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/db.jad"));
            zip.write(jad.getBytes("UTF-8"));
        }
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return assets;
    }

    /** Android hands the intent to the service. */
    private void runService(Intent intent) {
        Robolectric.buildService(HostPushService.class, intent).create().startCommand(0, ++startId);
    }

    private Intent nextLaunch() throws Exception {
        final AtomicReference<Intent> launch = new AtomicReference<Intent>();
        WmaTest.waitFor(() -> {
            launch.set(shadowOf(app).getNextStartedActivity());
            return launch.get() != null;
        });
        assertEquals(FakeCallActivity.class.getName(), launch.get().getComponent().getClassName());
        assertEquals(MIDLET, launch.get().getStringExtra("com.lannonia.db.MIDLET_CLASS_NAME"));
        return launch.get();
    }

    @Test
    public void pushDataLaunchesTheMIDletWhichReadsIt() throws Exception {
        int udpPort;
        try (DatagramSocket free = new DatagramSocket(0)) {
            udpPort = free.getLocalPort();
        }
        String datagramUrl = "datagram://:" + udpPort;
        HostPushService.suite = suiteWithJad("MIDlet-1: Push, , " + MIDLET + "\nMIDlet-Push-1: " + datagramUrl
                + ", " + MIDLET + ", *\n");
        DroidBridge.setPushRegistryServiceClass(HostPushService.class);
        runService(new Intent(app, HostPushService.class));
        PushRegistry.registerConnection("sms://:50001", MIDLET, "+1555*");
        runService(shadowOf(app).getNextStartedService());
        assertEquals(new HashSet<String>(Arrays.asList(datagramUrl, "sms://:50001")),
                new HashSet<String>(Arrays.asList(PushRegistry.listConnections(false))));
        assertEquals(MIDLET, PushRegistry.getMIDlet("sms://:50001"));
        assertEquals("+1555*", PushRegistry.getFilter("sms://:50001"));
        assertEquals(0, PushRegistry.listConnections(true).length);

        try (DatagramSocket peer = new DatagramSocket()) {
            peer.send(new DatagramPacket("ping".getBytes(), 4, InetAddress.getByName("127.0.0.1"), udpPort));
        }
        Intent launch = nextLaunch();
        WmaTest.deliver("pushed", null, 50001);
        nextLaunch();
        assertEquals(2, PushRegistry.listConnections(true).length);

        controller = WmaTest.startMIDlet(launch);
        UDPDatagramConnection datagrams = (UDPDatagramConnection) Connector.open(datagramUrl);
        Datagram datagram = datagrams.newDatagram(64);
        datagrams.receive(datagram);
        assertEquals("ping", new String(datagram.getData(), 0, datagram.getLength()));
        datagrams.close();
        MessageConnection sms = (MessageConnection) Connector.open("sms://:50001");
        assertEquals("pushed", ((TextMessage) sms.receive()).getPayloadText());
        sms.close();
        // the registration outlives the MIDlet's connection
        WmaTest.deliver("again", null, 50001);
        nextLaunch();

        assertFalse(PushRegistry.unregisterConnection(datagramUrl));
        assertTrue(PushRegistry.unregisterConnection("sms://:50001"));
        runService(shadowOf(app).getNextStartedService());
        assertArrayEquals(new String[] {datagramUrl}, PushRegistry.listConnections(false));
        assertNull(PushRegistry.getMIDlet("sms://:50001"));
        assertTrue(shadowOf(app).getReceiversForIntent(WmaTest.smsIntent("late", null, 50001)).isEmpty());
    }

    @Test
    public void registeringWithNothingStartedStartsNoService() throws Exception {
        DroidBridge.setPushRegistryServiceClass(HostPushService.class);
        PushRegistry.registerConnection("sms://:5000", MIDLET, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, PushRegistry.listConnections(false).length);
    }
}
