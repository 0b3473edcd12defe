/*
 * Plays one sound clip at a time through a single MIDP Player slot. load stores parallel arrays of
 * resource paths and MIME-type indexes. play builds and realizes a Player for a clip index, or
 * reuses the current one when the same index is asked again, and records which index is sounding.
 * releasePlayer stops and frees the slot, and stopAll and load call it.
 */
package sk.minotra.audio;

import com.lannonia.droidbridge.app.MIDLetManager;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	/**
	 * A clip's MIME-type index picks from this table: 0 for MIDI, 1 for WAV.
	 */
	private static final String[] mimeTypes = { "audio/midi", "audio/x-wav" };

	private int[] volumes = new int[1];

	private Player[] players = new Player[1];

	/**
	 * -1 means the slot holds no started clip; otherwise the clip index last started.
	 */
	private int[] playingIndexes = new int[1];

	private byte[] clips;

	private String[] resourcePaths;

	private byte[] mimeTypeIndexes;

	private boolean enabled = true;

	private boolean loaded;

	/**
	 * Volume starts at 100, the top of the VolumeControl 0 to 100 scale.
	 */
	public SoundPlayer(int numClips) {
		for (int i = 0; i < 1; i++) {
			volumes[i] = 100;
			playingIndexes[i] = -1;
		}
	}

	private Player createPlayer(Player player, String location, int mimeIndex) {
		try {
			// If realize throws, the just-created player is closed and null is returned.
			player = Manager.createPlayer(MIDLetManager.getResourceAsStream(getClass(), location), mimeTypes[mimeIndex]);
			player.realize();
		} catch (Throwable e) {
			if (player != null)
				player.close();
			player = null;
		}

		return player;
	}

	private void releasePlayer(int i) {
		if (players[i] == null)
			return;
		try {
			int s = players[i].getState();
			// prefetched or started
			if (s == Player.PREFETCHED || s == Player.STARTED) {
				players[i].stop();
			}
		} catch (Throwable e) {
		}
		// Close runs even when the stop attempt threw.
		players[i].close();
		players[i] = null;
		playingIndexes[i] = -1;
	}

	public final void stopAll() {
		for (int i = 0; i < 1; i++) {
			releasePlayer(i);
		}
	}

	public final boolean play(int index, int loopCount) {
		// Disabled, unloaded or muted playback counts as success, so callers see true without
		// sound.
		if (!enabled || !loaded)
			return true;

		if (volumes[0] == 0)
			return true;

		// A new index frees the old player and builds another; the same index reuses the existing
		// player after stopping it.
		if (playingIndexes[0] != index) {
			releasePlayer(0);
			players[0] = createPlayer(players[0], resourcePaths[index], mimeTypeIndexes[index]);
		} else {
			try {
				players[0].stop();
				players[0].setMediaTime(-1);
			} catch (Throwable e) {
			}
		}

		if (players[0] == null) {
			return false;
		}

		players[0].setLoopCount(loopCount);

		try {
			players[0].prefetch();
			VolumeControl vc = (VolumeControl) players[0].getControl("VolumeControl");
			if (vc != null)
				vc.setLevel(volumes[0]);
			players[0].start();
		} catch (Throwable e) {
			// Marking the slot idle makes the next play of this index rebuild the player.
			playingIndexes[0] = -1;
			return false;
		}

		playingIndexes[0] = index;
		return true;
	}

	public final boolean load(String[] resourcePaths, byte[] mimeTypeIndexes, byte[] clips) {
		if (loaded) {
			// The slot is released only if its clip index is within the old clip array's range.
			for (int i = 0; i < this.clips.length; i++) {
				if (playingIndexes[0] == i) {
					playingIndexes[0] = -1;
					releasePlayer(0);
				}
			}
			this.clips = null;
			loaded = false;
		}
		this.clips = clips;
		this.resourcePaths = resourcePaths;
		this.mimeTypeIndexes = mimeTypeIndexes;
		loaded = true;
		return true;
	}

}
