/*
 * Drives the MIDlet media API on a running host activity, under Robolectric's shadows of the
 * platform's media player, recorder and camera. Each test's MIDlet calls run on their own thread
 * through asMidlet, which keeps idling the main looper so that work posted to the UI thread can
 * finish. The host media player is fed through a file-descriptor transform that records the bytes
 * of each source in played, and a media info provider gives every source mediaMillis as its
 * length. Listener events go to events, and a test advances the host clock until the event it
 * wants appears. startTheProgram and endTheProgram start and stop the activity around each test
 * and clear the static Display, so every test begins with a fresh program.
 */
package javax.microedition.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.android.media.MediaFileSniffer;
import com.lannonia.droidbridge.device.android.media.ToneSequenceParser;
import com.minotra.fakecall.FakeCallActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import host.ShadowBitmapSurfaceView;

/** MMAPI as a MIDlet calls it, on the running program; the host's media answers come from data made here. */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class ManagerTest {

	/**
	 * The RecordingMic shadow writes exactly these bytes as the recording, so a recording test can
	 * compare the MIDlet's stream with them.
	 */
	private static final byte[] AMR = "#!AMR\n<frames made by the test>".getBytes();

	private ActivityController<FakeCallActivity> controller;
	/**
	 * Sources are stored in the order the host opened them, so played.get(0) is the first player's
	 * media. The list is synchronized because the transform runs where the host opens the media
	 * while the test thread reads it.
	 */
	private final List<byte[]> played = Collections.synchronizedList(new ArrayList<byte[]>());
	private final List<ShadowMediaPlayer> mediaPlayers = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
	/**
	 * Listeners fire off the test thread, so the list is synchronized for the reads in awaitEvent.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final PlayerListener listener = new PlayerListener() {
		public void playerUpdate(Player player, String event, Object eventData) {
			events.add(event);
		}
	};
	/**
	 * The one length every host media player reports, in milliseconds. A test must set it before
	 * its players are created.
	 */
	private int mediaMillis = 1000;

	interface Job {
		void run() throws Exception;
	}

	@Before
	public void startTheProgram() {
		// the host's media player learns each source's bytes and length from what the test made
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				InputStream in = new FileInputStream(fd);
				for (int b; (b = in.read()) >= 0;) {
					out.write(b);
				}
				played.add(out.toByteArray());
			} catch (IOException e) {
				// An IOException here fails the test right away with an AssertionError.
				throw new AssertionError(e);
			}
			return "source" + played.size();
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mediaMillis, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(shadow));
		// Cleared so that tellsTheSupportedContentTypesAndProtocols shows it is the program's
		// start that sets it again.
		System.clearProperty("microedition.media.version");
		controller = Robolectric.buildActivity(FakeCallActivity.class).setup();
		// The MIDlet's start is posted to the main looper, so the looper is run empty before the
		// check that the manager exists.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(MIDLetManager.getInstance());
	}

	@After
	public void endTheProgram() throws Exception {
		try {
			// Pause, stop and destroy follow the order of the activity lifecycle.
			controller.pause().stop().destroy();
		} finally {
			// one Display per process: let the next start make its own
			Field f = Display.class.getDeclaredField("INSTANCE");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** runs the calls on a thread of their own, as a MIDlet does, while the UI thread keeps running */
	private void asMidlet(Job job) throws Throwable {
		// A one-slot array lets the lambda pass out whatever it threw, assertion errors included.
		final Throwable[] failure = new Throwable[1];
		Thread thread = new Thread(() -> {
			try {
				job.run();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		thread.start();
		// MIDlet calls that wait on the UI thread would hang if the looper were not idled. The
		// loop idles it and waits up to 5 ms on the thread each round, for at most 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (thread.isAlive() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			thread.join(5);
		}
		assertFalse("the MIDlet's call does not return", thread.isAlive());
		if (failure[0] != null) {
			// The failure from the MIDlet thread is thrown again on the test thread, so JUnit
			// reports it.
			throw failure[0];
		}
	}

	/** lets host time pass until the event reached the listener */
	private void awaitEvent(String event, long stepMillis) throws InterruptedException {
		// This takes up to 200 rounds, each moving the host clock on by stepMillis and sleeping 5
		// ms for the player threads. With step 0 only tasks already due run.
		for (int i = 0; i < 200 && !events.contains(event); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			Thread.sleep(5);
		}
		assertTrue(event + " in " + events, events.contains(event));
	}

	private static Canvas midletCanvas() throws InterruptedException {
		// This waits up to 100 rounds of 20 ms of host time. If no Canvas is shown by then, the
		// cast on return throws ClassCastException.
		for (int i = 0; i < 100 && !(Display.getInstance().getCurrent() instanceof Canvas); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
		return (Canvas) Display.getInstance().getCurrent();
	}

	private static byte[] wav(int millis) {
		// Mono 8-bit samples at 8000 Hz take 8 bytes per millisecond, so 1000 ms gives 8000 data
		// bytes and an 8044-byte file.
		int samples = millis * 8;
		byte[] b = new byte[44 + samples];
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write("RIFF".getBytes(), 0, 4);
		writeInt(header, 36 + samples);
		header.write("WAVEfmt ".getBytes(), 0, 8);
		writeInt(header, 16);
		writeInt(header, 1 | (1 << 16)); // PCM, mono
		writeInt(header, 8000);
		writeInt(header, 8000);
		writeInt(header, 1 | (8 << 16)); // block align 1, 8 bits
		header.write("data".getBytes(), 0, 4);
		writeInt(header, samples);
		System.arraycopy(header.toByteArray(), 0, b, 0, 44);
		// Unsigned 8-bit PCM is centred on 128, so the data is silence.
		Arrays.fill(b, 44, b.length, (byte) 128);
		return b;
	}

	/**
	 * The int is written little-endian, low byte first, since write(int) keeps only the low 8 bits
	 * of its argument.
	 */
	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	@Test
	public void playsAWavStreamWithLoopsVolumeAndEvents() throws Throwable {
		final byte[] wav = wav(1000);
		final Player[] p = new Player[1];
		asMidlet(() -> {
			p[0] = Manager.createPlayer(new ByteArrayInputStream(wav), "audio/x-wav");
			p[0].addPlayerListener(listener);
			p[0].realize();
			p[0].prefetch();
			VolumeControl vc = (VolumeControl) p[0].getControl("VolumeControl");
			assertEquals(40, vc.setLevel(40));
			vc.setMute(true);
			assertTrue(vc.isMuted());
			p[0].setLoopCount(2);
			p[0].start();
		});
		// The host got the MIDlet's stream byte for byte.
		assertArrayEquals(wav, played.get(0));
		ShadowMediaPlayer host = mediaPlayers.get(0);
		// Mute was set before start, so the host player starts at volume 0.
		assertEquals(0f, host.getLeftVolume(), 0f);
		awaitEvent(PlayerListener.STARTED, 0);
		// After 1500 ms of a 1000 ms clip played twice, the second pass is still running, so there
		// is no END_OF_MEDIA yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Thread.sleep(50);
		assertEquals(Player.STARTED, p[0].getState());
		assertFalse(events.contains(PlayerListener.END_OF_MEDIA));
		awaitEvent(PlayerListener.END_OF_MEDIA, 100);
		// At the end of the last loop the player falls back to PREFETCHED.
		assertEquals(Player.PREFETCHED, p[0].getState());
		// the next start plays both loops again
		asMidlet(() -> p[0].start());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Thread.sleep(50);
		assertEquals(Player.STARTED, p[0].getState());
		// Another 1500 ms into the restart there is still only the first END_OF_MEDIA, so the loop
		// count of 2 holds for the new start.
		assertEquals(1, Collections.frequency(events, PlayerListener.END_OF_MEDIA));
		asMidlet(() -> {
			((VolumeControl) p[0].getControl("VolumeControl")).setMute(false);
			p[0].start();
			p[0].stop();
			p[0].close();
		});
		awaitEvent(PlayerListener.STOPPED, 0);
		// Unmuting brings back the level set earlier, 40, which the host gets as 0.4.
		assertEquals(0.4f, host.getLeftVolume(), 0.001f);
		assertTrue(events.contains(PlayerListener.VOLUME_CHANGED));
		assertEquals(Player.CLOSED, p[0].getState());
	}

	@Test
	public void playsASingleToneThatClosesItself() throws Throwable {
		// The host's tone lasts 200 ms, so it reaches its end within the polling below.
		mediaMillis = 200;
		// C4 + 12 is one octave higher, note 72; 200 is the length in ms and 50 the volume.
		asMidlet(() -> Manager.playTone(ToneControl.C4 + 12, 200, 50));
		byte[] midi = played.get(0);
		assertEquals("MThd", new String(midi, 0, 4));
		// note on, C5, velocity 63 of 127 for volume 50
		assertTrue(indexOf(midi, new byte[] { (byte) 0x90, 72, 63 }) > 0);
		ShadowMediaPlayer host = mediaPlayers.get(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, host.getState());
		// This polls up to 100 times, 50 ms of host time each. END means the host player was
		// released without the MIDlet closing anything.
		for (int i = 0; i < 100 && host.getState() != ShadowMediaPlayer.State.END; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		assertEquals(ShadowMediaPlayer.State.END, host.getState());
	}

	@Test
	public void playsAToneSequenceWithTheListenersAndMuteSetBefore() throws Throwable {
		// At tempo 30 (120 beats a minute) and 64 units to a whole note, 16 units last 500 ms and
		// 8 last 250 ms.
		final byte[] sequence = { ToneControl.VERSION, 1, ToneControl.TEMPO, 30, ToneControl.C4, 16, ToneControl.SILENCE, 8 };
		final Player[] p = new Player[1];
		asMidlet(() -> {
			p[0] = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
			p[0].realize();
			p[0].addPlayerListener(listener);
			((VolumeControl) p[0].getControl("VolumeControl")).setMute(true);
			((ToneControl) p[0].getControl("ToneControl")).setSequence(sequence);
			p[0].start();
		});
		// 500 + 250 ms gives 750000 microseconds.
		assertEquals(750000, p[0].getDuration());
		assertEquals("MThd", new String(played.get(0), 0, 4));
		// The mute was set while the player was only realized, and the host player still starts at
		// volume 0.
		assertEquals(0f, mediaPlayers.get(0).getLeftVolume(), 0f);
		awaitEvent(PlayerListener.STARTED, 0);
	}

	@Test
	public void mediaLongerThanHalfAnHourTellsItsTimes() throws Throwable {
		// The wav player's host also reports this length, 40 minutes, which is where its
		// END_OF_MEDIA time below comes from.
		mediaMillis = 40 * 60 * 1000;
		final Object[] endTime = new Object[1];
		// five times 127 whole-ish notes of almost 4 s: 42 minutes
		final byte[] sequence = new byte[2 + 5 * 4];
		sequence[0] = ToneControl.VERSION;
		sequence[1] = 1;
		for (int i = 2; i < sequence.length; i += 4) {
			System.arraycopy(new byte[] { ToneControl.REPEAT, 127, ToneControl.C4, 127 }, 0, sequence, i, 4);
		}
		final Player[] p = new Player[2];
		asMidlet(() -> {
			p[0] = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
			p[0].realize();
			((ToneControl) p[0].getControl("ToneControl")).setSequence(sequence);
			p[1] = Manager.createPlayer(new ByteArrayInputStream(wav(100)), "audio/x-wav");
			p[1].addPlayerListener((player, event, data) -> {
				if (PlayerListener.END_OF_MEDIA.equals(event)) {
					endTime[0] = data;
				}
			});
			p[1].addPlayerListener(listener);
			p[1].start();
		});
		ToneSequenceParser parser = new ToneSequenceParser();
		parser.convertToneSequence(sequence);
		// The parser gives milliseconds and getDuration gives microseconds; 42 minutes of
		// microseconds is more than Integer.MAX_VALUE (about 35.8 minutes), so it must be a long.
		assertEquals(parser.getTotalLength() * 1000L, p[0].getDuration());
		assertTrue(p[0].getDuration() > Integer.MAX_VALUE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40));
		awaitEvent(PlayerListener.END_OF_MEDIA, 0);
		// The END_OF_MEDIA data is the media time in microseconds as a Long: 40 minutes is
		// 2400000000.
		assertEquals(Long.valueOf(2400000000L), endTime[0]);
	}

	@Test
	public void realizeFailsWhenTheMediaCannotBeCopied() throws Throwable {
		File cache = MIDLetManager.getInstance().getActivity().getCacheDir();
		asMidlet(() -> {
			Player broken = Manager.createPlayer(new InputStream() {
				public int read() throws IOException {
					throw new IOException("the MIDlet's stream fails");
				}
			}, "audio/x-wav");
			expectMediaException(() -> broken.realize());
			// The failed realize leaves the player UNREALIZED, and it can still be closed.
			assertEquals(Player.UNREALIZED, broken.getState());
			broken.close();
		});
		// the cache folder is no folder: no temporary file can be made there
		for (File f : cache.listFiles()) {
			f.delete();
		}
		// The cache folder is replaced by an empty file of the same name; this fails the test if
		// that cannot be done.
		assertTrue(cache.delete() && cache.createNewFile());
		try {
			asMidlet(() -> expectMediaException(() -> Manager.createPlayer(new ByteArrayInputStream(wav(100)), "audio/x-wav").start()));
		} finally {
			// The folder is put back even when the check fails, so later tests can make temporary
			// files.
			cache.delete();
			cache.mkdirs();
		}
	}

	/** the host's microphone writes the test's AMR data into the recorder's file */
	@Implements(MediaRecorder.class)
	public static class RecordingMic extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// After the shadow's own stop the output path is known, and the AMR bytes are written
			// there as the recording.
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(AMR);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	@Config(shadows = RecordingMic.class)
	public void recordsAudioIntoTheMidletsStreamTwice() throws Throwable {
		final ByteArrayOutputStream first = new ByteArrayOutputStream();
		final ByteArrayOutputStream second = new ByteArrayOutputStream();
		asMidlet(() -> {
			Player p = Manager.createPlayer("capture://audio");
			p.realize();
			RecordControl rc = (RecordControl) p.getControl("RecordControl");
			rc.setRecordStream(first);
			rc.startRecord();
			p.start();
			// The first take ends with stopRecord before commit. The second is committed while
			// still recording, and both streams must get the same data.
			rc.stopRecord();
			rc.commit();
			rc.setRecordStream(second);
			rc.startRecord();
			rc.commit();
			p.close();
		});
		assertArrayEquals(AMR, first.toByteArray());
		assertArrayEquals(AMR, second.toByteArray());
	}

	@Test
	@Config(shadows = RecordingMic.class)
	public void recordsAgainAfterStopRecordAndDeallocate() throws Throwable {
		final ByteArrayOutputStream second = new ByteArrayOutputStream();
		asMidlet(() -> {
			Player p = Manager.createPlayer("capture://audio");
			p.realize();
			RecordControl rc = (RecordControl) p.getControl("RecordControl");
			rc.setRecordStream(new ByteArrayOutputStream());
			rc.startRecord();
			p.start();
			p.stop();
			// ends the paused recording: the stream may change
			rc.stopRecord();
			rc.setRecordStream(second);
			// The stream set above still gets the data after deallocate and a new start.
			p.deallocate();
			rc.startRecord();
			p.start();
			rc.commit();
			p.close();
		});
		assertArrayEquals(AMR, second.toByteArray());
	}

	@Test
	public void playsAVideoOnTheMidletsCanvas() throws Throwable {
		final Canvas canvas = midletCanvas();
		// A lone 16-byte ftyp box of brand isom; with no content type given the player must sniff
		// video/mp4 from it.
		final byte[] mp4 = { 0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 0 };
		final Player[] p = new Player[1];
		asMidlet(() -> {
			p[0] = Manager.createPlayer(new ByteArrayInputStream(mp4), null);
			p[0].realize();
			assertEquals("video/mp4", p[0].getContentType());
			VideoControl vc = (VideoControl) p[0].getControl("VideoControl");
			vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
			vc.setDisplayLocation(8, 16);
			vc.setDisplaySize(64, 48);
			vc.setVisible(true);
			p[0].start();
			assertEquals(8, vc.getDisplayX());
			assertEquals(16, vc.getDisplayY());
			assertEquals(64, vc.getDisplayWidth());
			assertEquals(48, vc.getDisplayHeight());
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(mp4, played.get(0));
		assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayers.get(0).getState());
		assertEquals(Player.STARTED, p[0].getState());
		// another screen takes the video's surface; back on the canvas the video plays on
		Display.getInstance().setCurrent(new Form("Other"));
		shadowOf(Looper.getMainLooper()).idle();
		Display.getInstance().setCurrent(canvas);
		shadowOf(Looper.getMainLooper()).idle();
		// Coming back to the canvas opens the media again, so the host got a second source with
		// the same bytes and its newest player plays.
		assertEquals(2, played.size());
		assertArrayEquals(mp4, played.get(1));
		assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayers.get(mediaPlayers.size() - 1).getState());
	}

	/** an ISO box: its size, its type, then the parts of its content */
	private static byte[] box(String type, byte[]... parts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		// The size includes the 8 bytes of the size and type fields themselves.
		int size = 8;
		for (byte[] part : parts) {
			size += part.length;
		}
		data.writeInt(size);
		data.writeBytes(type);
		for (byte[] part : parts) {
			data.write(part);
		}
		return out.toByteArray();
	}

	@Test
	public void givesTheSourceSizeOfA3gppVideo() throws Throwable {
		// the sample description: version and flags, one entry, then the 176x144 mp4v entry
		byte[] mp4v = box("mp4v", new byte[24], new byte[] { 0, (byte) 176, 0, (byte) 144 }, new byte[50]);
		byte[] stbl = box("stbl", box("stsd", new byte[] { 0, 0, 0, 0, 0, 0, 0, 1 }, mp4v));
		byte[] moov = box("moov", box("trak", box("mdia", box("minf", box("vmhd", new byte[12]), stbl))));
		ByteArrayOutputStream video = new ByteArrayOutputStream();
		video.write(box("ftyp", "3gp4".getBytes(), new byte[4]));
		video.write(moov);
		asMidlet(() -> {
			Player p = Manager.createPlayer(new ByteArrayInputStream(video.toByteArray()), null);
			p.realize();
			assertEquals("video/3gpp", p.getContentType());
			VideoControl vc = (VideoControl) p.getControl("VideoControl");
			assertEquals(176, vc.getSourceWidth());
			assertEquals(144, vc.getSourceHeight());
			p.close();
		});
		// a buffered stream skips no further than what it holds at a time
		InputStream buffered = new BufferedInputStream(new ByteArrayInputStream(video.toByteArray()), 12);
		assertEquals(moov.length - 8, MediaFileSniffer.findBox(buffered, "moov").available());
	}

	/** the host's camera takes the test's 40x30 picture */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/**
		 * Written in the camera shadow and read by the test thread, hence volatile.
		 */
		static volatile boolean previewing;

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			previewing = isPreviewing();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The picture is a 40x30 landscape JPEG, handed straight to the jpeg callback.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	@Test
	@Config(shadows = PictureCamera.class)
	public void showsTheCameraViewfinderAndTakesASnapshot() throws Throwable {
		final byte[][] snapshot = new byte[1][];
		final Player p = startViewfinder();
		asMidlet(() -> {
			snapshot[0] = ((VideoControl) p.getControl("VideoControl")).getSnapshot(null);
			p.close();
		});
		// The flag was read when the picture was taken, so the preview was running then.
		assertTrue("the viewfinder runs", PictureCamera.previewing);
		Bitmap picture = BitmapFactory.decodeByteArray(snapshot[0], 0, snapshot[0].length);
		// turned upright: the camera's landscape picture comes back as portrait
		assertEquals(30, picture.getWidth());
		assertEquals(40, picture.getHeight());
	}

	/** the host's camera fails to take a picture */
	@Implements(Camera.class)
	public static class FailingCamera extends ShadowCamera {
		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Every call fails, so both snapshots in the test below must each fail.
			throw new RuntimeException("takePicture failed");
		}
	}

	@Test
	@Config(shadows = FailingCamera.class)
	public void aFailedSnapshotLetsThePlayerStopAndClose() throws Throwable {
		final Player p = startViewfinder();
		asMidlet(() -> {
			VideoControl vc = (VideoControl) p.getControl("VideoControl");
			// The second try shows that a failed snapshot leaves the control usable and able to
			// fail again.
			expectMediaException(() -> vc.getSnapshot(null));
			expectMediaException(() -> vc.getSnapshot(null));
			p.close();
		});
		assertEquals(Player.CLOSED, p.getState());
	}

	/** A started camera player whose viewfinder shows on the MIDlet's canvas. */
	private Player startViewfinder() throws Throwable {
		final Canvas canvas = midletCanvas();
		final Player[] p = new Player[1];
		asMidlet(() -> {
			p[0] = Manager.createPlayer("capture://video");
			p[0].realize();
			((VideoControl) p[0].getControl("VideoControl")).initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
			p[0].start();
		});
		// the viewfinder's surface comes up on the canvas
		shadowOf(Looper.getMainLooper()).idle();
		return p[0];
	}

	@Test
	public void tellsTheSupportedContentTypesAndProtocols() {
		// the start set the MMAPI properties
		assertEquals("1.2", System.getProperty("microedition.media.version"));
		assertEquals("encoding=amr", System.getProperty("audio.encodings"));
		List<String> types = Arrays.asList(Manager.getSupportedContentTypes(null));
		assertTrue(types.containsAll(Arrays.asList("audio/x-wav", "audio/midi", "audio/x-midi", "audio/amr", "video/mp4")));
		assertTrue(Arrays.asList(Manager.getSupportedProtocols(null)).containsAll(Arrays.asList("capture", "file")));
		// Only the file protocol is given for wav. A type or protocol that is not supported gives
		// an empty array, not null.
		assertArrayEquals(new String[] { "file" }, Manager.getSupportedProtocols("audio/x-wav"));
		assertEquals(0, Manager.getSupportedProtocols("text/plain").length);
		assertEquals(0, Manager.getSupportedContentTypes("http").length);
	}

	@Test
	public void playerStatesFollowTheirOrder() throws Throwable {
		asMidlet(() -> {
			Player p = Manager.createPlayer(new ByteArrayInputStream(wav(500)), "audio/x-wav");
			assertEquals(Player.UNREALIZED, p.getState());
			expectIllegalState(() -> p.getControl("VolumeControl"));
			// A loop count of 0 is refused even before realize.
			expectIllegalArgument(() -> p.setLoopCount(0));
			p.realize();
			assertEquals(Player.REALIZED, p.getState());
			p.start();
			assertEquals(Player.STARTED, p.getState());
			// The loop count cannot change while the player is started.
			expectIllegalState(() -> p.setLoopCount(2));
			p.stop();
			assertEquals(Player.PREFETCHED, p.getState());
			p.deallocate();
			assertEquals(Player.REALIZED, p.getState());
			p.close();
			assertEquals(Player.CLOSED, p.getState());
			// A closed player refuses every further state change.
			expectIllegalState(() -> p.realize());
		});
	}

	@Test
	public void contentTypesAreSniffedMappedOrRefused() throws Throwable {
		asMidlet(() -> {
			Player sniffed = Manager.createPlayer(new ByteArrayInputStream(wav(100)), null);
			sniffed.realize();
			assertEquals("audio/x-wav", sniffed.getContentType());
			byte[] midi = new ToneSequenceParser().convertToneSequence(new byte[] { ToneControl.VERSION, 1, ToneControl.C4, 8 });
			// audio/sp-midi is taken as a MIDI type, so the player realizes.
			Player alias = Manager.createPlayer(new ByteArrayInputStream(midi), "audio/sp-midi");
			alias.realize();
			assertEquals(Player.REALIZED, alias.getState());
			try {
				Manager.createPlayer(new ByteArrayInputStream(midi), "text/plain");
				fail("an unsupported type makes a player");
			} catch (MediaException expected) {
			}
			// A null stream is an IllegalArgumentException, not a MediaException.
			expectIllegalArgument(() -> Manager.createPlayer((InputStream) null, "audio/x-wav"));
		});
	}

	@Test
	public void toneSequencesPlayBlocksRepeatsAndSilences() {
		byte[] sequence = { ToneControl.VERSION, 1, ToneControl.TEMPO, 30,
				ToneControl.BLOCK_START, 0, ToneControl.C4, 16, ToneControl.SILENCE, 16, ToneControl.BLOCK_END, 0,
				ToneControl.PLAY_BLOCK, 0, ToneControl.REPEAT, 3, ToneControl.C4, 8, ToneControl.PLAY_BLOCK, 0,
				ToneControl.SILENCE, 16, ToneControl.SILENCE, 16, ToneControl.C4, 16 };
		ToneSequenceParser parser = new ToneSequenceParser();
		byte[] midi = parser.convertToneSequence(sequence);
		// the block twice (2 x 1000 ms), three eighths (750 ms), two silences and a quarter (1500 ms)
		assertEquals(4250, parser.getTotalLength());
		// the block's closing silence and the two after it add up: 384 ticks before the last note
		assertTrue(indexOf(midi, new byte[] { (byte) 0x83, 0, 60, 127 }) > 0);
		// The bad cases are a sequence that does not start with VERSION, a PLAY_BLOCK of a block
		// never defined, and a BLOCK_END whose number differs from its BLOCK_START.
		for (byte[] bad : new byte[][] { { ToneControl.TEMPO, 30 }, { ToneControl.VERSION, 1, ToneControl.PLAY_BLOCK, 5 },
				{ ToneControl.VERSION, 1, ToneControl.BLOCK_START, 1, ToneControl.C4, 8, ToneControl.BLOCK_END, 2 } }) {
			try {
				new ToneSequenceParser().convertToneSequence(bad);
				fail("accepted " + Arrays.toString(bad));
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void locatorsAreParsedAndBadOnesRefused() throws Throwable {
		asMidlet(() -> {
			// The pcm encoding passes createPlayer and is refused only at realize.
			Player pcm = Manager.createPlayer("capture://audio?encoding=pcm");
			try {
				pcm.realize();
				fail("records pcm");
			} catch (MediaException expected) {
			}
			for (String bad : new String[] { "nonsense", "capture://audio?rate=8000", "capture://video?encoding=jpeg&width=160",
					"capture://video?width=wide&height=1", "device://radio", "http://" }) {
				try {
					Manager.createPlayer(bad);
					fail("made a player for " + bad);
				} catch (MediaException expected) {
				}
			}
		});
	}

	/**
	 * Each offset is compared with a copied slice, and the result is -1 when the part is absent.
	 * The callers test > 0, and that works because every file here starts with its MThd header.
	 */
	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}

	private static void expectIllegalState(Job job) throws Exception {
		try {
			job.run();
			// fail throws an AssertionError, which the catch below does not take, so a job that
			// throws nothing fails the test; any other exception goes up to the caller.
			fail("no IllegalStateException");
		} catch (IllegalStateException expected) {
		}
	}

	private static void expectMediaException(Job job) throws Exception {
		try {
			job.run();
			fail("no MediaException");
		} catch (MediaException expected) {
		}
	}

	private static void expectIllegalArgument(Job job) throws Exception {
		try {
			job.run();
			fail("no IllegalArgumentException");
		} catch (IllegalArgumentException expected) {
		}
	}
}
