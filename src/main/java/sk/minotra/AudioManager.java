package sk.minotra;

import sk.minotra.audio.SoundPlayer;

/**
 * Plays the MIDlet's sound clips through one SoundPlayer; clip 0 is the ring.
 */
public final class AudioManager {

	public static AudioManager instance = null;

	private static final String[] clipPaths = { "/ring.wav" };

	// index into SoundPlayer's mime types: 1 is audio/x-wav
	private static final byte[] clipTypes = { 1 };

	private SoundPlayer player;

	public AudioManager() {
		instance = this;

		player = new SoundPlayer(clipPaths.length);
		player.load(clipPaths, clipTypes, new byte[] { 0 });
	}

	public final void play(int clip, int loop) {
		player.play(clip, loop);
	}

	public final void stop() {
		player.stopAll();
	}
}
