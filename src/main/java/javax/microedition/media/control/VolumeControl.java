package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Controls the volume (0 to 100) and the mute state of a player.
 */
public interface VolumeControl extends Control {

	public void setMute(boolean mute);

	public boolean isMuted();

	public int setLevel(int level);

	public int getLevel();
}
