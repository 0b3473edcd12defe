/*
 * Declares how a player's video is shown. initDisplayMode selects one of the two modes first;
 * location, size, visibility and full-screen settings then apply to the shown video, the source
 * and display size getters report its dimensions, and getSnapshot captures a frame in the
 * requested image type.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Controls the display of video: on a Canvas (USE_DIRECT_VIDEO) or in an
 * Item (USE_GUI_PRIMITIVE).
 */
public interface VideoControl extends Control {

	public static final int USE_GUI_PRIMITIVE = 0;
	public static final int USE_DIRECT_VIDEO = 1;

	public Object initDisplayMode(int mode, Object arg);

	public void setDisplayLocation(int x, int y);

	public int getDisplayX();

	public int getDisplayY();

	public void setVisible(boolean visible);

	public void setDisplaySize(int width, int height) throws MediaException;

	public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	public int getSourceWidth();

	public int getSourceHeight();

	public int getDisplayWidth();

	public int getDisplayHeight();

	public byte[] getSnapshot(String imageType) throws MediaException;
}
