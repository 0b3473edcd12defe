/*
 * Entry point for media: creates players from a locator or a stream, plays single MIDI tones and
 * reports supported content types and protocols, mostly by handing off to AndroidMediaManager. A
 * stream player has its type sniffed when none is given, is checked against the supported list,
 * and becomes a video player for video/ types and an audio player otherwise.
 */
package javax.microedition.media;

import com.lannonia.droidbridge.device.android.media.AndroidAudioPlayer;
import com.lannonia.droidbridge.device.android.media.AndroidMediaManager;
import com.lannonia.droidbridge.device.android.media.AndroidVideoPlayer;
import com.lannonia.droidbridge.device.android.media.MediaFileSniffer;
import com.lannonia.droidbridge.device.android.media.MidiToneGenerator;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The access point to the media players: creates them from a locator or a
 * stream, plays single tones and tells what is supported.
 */
public final class Manager {

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final TimeBase SYSTEM_TIME_BASE = new TimeBase() {
		public long getTime() {
			// Milliseconds times 1000 gives the time in microseconds.
			return System.currentTimeMillis() * 1000L;
		}
	};

	private Manager() {
	}

	public static String[] getSupportedContentTypes(String protocol) {
		return AndroidMediaManager.getSupportedContentTypes(protocol);
	}

	public static String[] getSupportedProtocols(String contentType) {
		return AndroidMediaManager.getSupportedProtocols(contentType);
	}

	// device://tone, capture://audio and capture://video
	public static Player createPlayer(String locator) throws IOException, MediaException {
		return AndroidMediaManager.createPlayer(locator);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("null stream");
		}
		if (type == null) {
			// The sniffer is handed a stream that supports mark, wrapped when needed, and the
			// player then receives that same stream.
			if (!stream.markSupported()) {
				stream = new BufferedInputStream(stream);
			}
			type = MediaFileSniffer.sniffContentType(stream);
			if (type == null) {
				throw new MediaException("cannot tell the content type");
			}
		}
		// Given and sniffed types alike must appear in the list returned for a null protocol, or
		// creation fails with MediaException.
		if (!Arrays.asList(AndroidMediaManager.getSupportedContentTypes(null)).contains(type)) {
			throw new MediaException("unsupported content type: " + type);
		}
		if (type.startsWith("video/")) {
			return new AndroidVideoPlayer(stream, type);
		}
		return new AndroidAudioPlayer(stream, type);
	}

	public static void playTone(int note, int duration, int volume) throws MediaException {
		if (note < 0 || note > 127 || duration <= 0) {
			throw new IllegalArgumentException("illegal note or duration");
		}
		// Volume is clamped to 0..100, then mapped to a MIDI velocity in 0..127 by integer
		// division: volume 50 gives 50 * 127 / 100 = 63.
		if (volume < 0) {
			volume = 0;
		} else if (volume > 100) {
			volume = 100;
		}
		MidiToneGenerator generator = new MidiToneGenerator();
		generator.setVelocity(volume * 127 / 100);
		generator.addNoteDefault(note, duration);
		Player player = new AndroidAudioPlayer(new ByteArrayInputStream(generator.getMIDIFileBytes()),
				AndroidMediaManager.CONTENT_MIDI);
		// the player of a single tone closes itself when the tone ends
		player.addPlayerListener(new PlayerListener() {
			public void playerUpdate(Player p, String event, Object eventData) {
				if (END_OF_MEDIA.equals(event)) {
					p.close();
				}
			}
		});
		player.start();
	}

	public static TimeBase getSystemTimeBase() {
		return SYSTEM_TIME_BASE;
	}
}
