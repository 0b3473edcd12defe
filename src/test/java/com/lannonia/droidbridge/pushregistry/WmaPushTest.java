/*
 * Exercises the push registry end to end. A generated suite APK supplies the JAD's static push
 * entries, WmaTest.startMIDlet starts the runtime, and runService hands each intent sent to
 * PushRegistryService to a newly built service; the tests call it after each start, register and
 * unregister before checking the registry. Incoming SMS and UDP data then make the service start
 * FakeCallActivity for the MIDlet, which nextLaunch polls for. setUp clears three static
 * singletons by reflection so that registrations from one test do not carry into the next.
 */
package com.lannonia.droidbridge.pushregistry;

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
import com.lannonia.droidbridge.wma.AndroidSMSReceiver;
import com.lannonia.droidbridge.wma.WmaTest;
import com.minotra.fakecall.FakeCallActivity;
import com.minotra.fakecall.PushRegistryService;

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
 * The push registry as FakeCallActivity runs it: the activity starts the APK's push service, which
 * listens on the JAD's and the MIDlet's push connections and launches the app when data arrives.
 */
@RunWith(MidpTestRunner.class)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class WmaPushTest {

    /**
     * The MIDlet every push entry names, and the class name each launch intent must carry.
     */
    private static final String MIDLET = WmaTest.SmsMIDlet.class.getName();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<FakeCallActivity> controller;
    /**
     * Increases on every runService call, so each startCommand gets a new start id.
     */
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
            // pause, stop and destroy is the order in which Android ends an activity; a test that
            // has already destroyed its activity sets controller to null.
            controller.pause().stop().destroy();
        }
    }

    /** The suite's db.jad, in an asset set that comes before the APK's. */
    private void suiteWithJad(String jad) throws Exception {
        // The APK is a plain zip that holds only assets/db.jad.
        File apk = File.createTempFile("suite", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/db.jad"));
            zip.write(jad.getBytes("UTF-8"));
        }
        // addAssetPath is not public API, so it is reached by reflection; after this, the app's
        // asset manager also finds db.jad.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), apk.getPath());
    }

    /** Android hands the next intent that started the service to it. */
    private void runService() {
        // getNextStartedService removes the intent it returns, so each call handles one start
        // request, and a null intent here fails the test.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PushRegistryService.class.getName(), intent.getComponent().getClassName());
        // The service is created and given the intent, as Android does after startService.
        Robolectric.buildService(PushRegistryService.class, intent).create().startCommand(0, ++startId);
    }

    private Intent nextLaunch() throws Exception {
        final AtomicReference<Intent> launch = new AtomicReference<Intent>();
        // Polls, idling the main looper in between, until the service has started an activity.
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
        // Binds port 0 to learn a free UDP port, then releases it so the push service can listen
        // there.
        try (DatagramSocket free = new DatagramSocket(0)) {
            udpPort = free.getLocalPort();
        }
        String datagramUrl = "datagram://:" + udpPort;
        suiteWithJad("MIDlet-1: Push, , " + MIDLET + "\nMIDlet-Push-1: sms://:5000, " + MIDLET
                + ", *\nMIDlet-Push-2: " + datagramUrl + ", " + MIDLET + ", 127.0.0.1\n");
        controller = WmaTest.startMIDlet(new Intent(Intent.ACTION_MAIN));
        runService();
        assertEquals(new HashSet<String>(Arrays.asList("sms://:5000", datagramUrl)),
                new HashSet<String>(Arrays.asList(PushRegistry.listConnections(false))));
        assertEquals(MIDLET, PushRegistry.getMIDlet("sms://:5000"));
        assertEquals("127.0.0.1", PushRegistry.getFilter(datagramUrl));

        // A dynamic registration with a sender filter; it joins the two JAD entries once the
        // service has run.
        PushRegistry.registerConnection("sms://:50001", MIDLET, "+1555*");
        runService();
        assertEquals(3, PushRegistry.listConnections(false).length);
        assertEquals("+1555*", PushRegistry.getFilter("sms://:50001"));
        // The JAD entry cannot be unregistered (false), while the dynamic one can.
        assertFalse(PushRegistry.unregisterConnection("sms://:5000"));
        assertTrue(PushRegistry.unregisterConnection("sms://:50001"));
        runService();
        assertNull(PushRegistry.getMIDlet("sms://:50001"));
        assertEquals(2, PushRegistry.listConnections(false).length);
        // listConnections(true) lists only connections with data waiting, and none have any yet.
        assertEquals(0, PushRegistry.listConnections(true).length);

        // the MIDlet exits; the service goes on listening
        controller.pause().stop().destroy();
        controller = null;
        // With the MIDlet gone, an SMS to port 5000 makes the service launch FakeCallActivity for
        // it.
        WmaTest.deliver("pushed", null, 5000);
        Intent launch = nextLaunch();
        try (DatagramSocket peer = new DatagramSocket()) {
            peer.send(new DatagramPacket("ping".getBytes(), 4, InetAddress.getByName("127.0.0.1"), udpPort));
        }
        nextLaunch();
        // Both connections now hold data waiting for the MIDlet.
        assertEquals(2, PushRegistry.listConnections(true).length);

        // Started from the launch intent, the MIDlet reads the queued SMS and datagram through its
        // own Connector.open calls.
        controller = WmaTest.startMIDlet(launch);
        MessageConnection sms = (MessageConnection) Connector.open("sms://:5000");
        assertEquals("pushed", ((TextMessage) sms.receive()).getPayloadText());
        sms.close();
        UDPDatagramConnection datagrams = (UDPDatagramConnection) Connector.open(datagramUrl);
        Datagram datagram = datagrams.newDatagram(64);
        datagrams.receive(datagram);
        assertEquals("ping", new String(datagram.getData(), 0, datagram.getLength()));
        datagrams.close();
        // the registration outlives the MIDlet's connection
        WmaTest.deliver("again", null, 5000);
        nextLaunch();
    }

    @Test
    public void registeringWithNothingStartedStartsNoService() throws Exception {
        // Only the service class is set and no activity has started, so registering starts no
        // service and lists nothing.
        DroidBridge.setPushRegistryServiceClass(PushRegistryService.class);
        PushRegistry.registerConnection("sms://:5000", MIDLET, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, PushRegistry.listConnections(false).length);
    }
}
