/*
 * Audio-video player that also serves as its own VideoControl; everything else comes from
 * AndroidAudioVideoPlayer.
 */
package com.lannonia.droidbridge.device.android.media;

import com.lannonia.droidbridge.util.log.Logger;

import java.io.InputStream;
import java.util.HashSet;

import javax.microedition.media.Control;
import javax.microedition.media.control.VideoControl;

public class AndroidVideoPlayer extends AndroidAudioVideoPlayer implements VideoControl {
  
  /**
   * Fully qualified names of the controls this class answers with itself.
   */
  private static final HashSet<String> videoControls;
  
  static {
    videoControls = new HashSet<String>();
    videoControls.add(VideoControl.class.getName());
  }

  public AndroidVideoPlayer(InputStream is, String contentType) {
    super(is, contentType);
    // nothing to do
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lannonia.droidbridge.device.android.media.AndroidAudioVideoPlayer#getControl(java.lang.String)
   */
  @Override
  public Control getControl(String controlType) {
    Logger.info("AndroidBasicPlayer", "getControl");
    verifyPlayerRealized();
    // Short names gain CONTROL_PREFIX, so VideoControl becomes
    // javax.microedition.media.control.VideoControl and matches the set entry. Every other name is
    // answered by getControlGeneric.
    if (controlType.indexOf('.') < 0) {
      controlType = AndroidMediaManager.CONTROL_PREFIX + controlType;
    }
    if (videoControls.contains(controlType)) {
      return this;
    } else {
      return getControlGeneric(controlType);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lannonia.droidbridge.device.android.media.AndroidAudioVideoPlayer#getControls()
   */
  @Override
  public Control[] getControls() {
    Logger.info("AndroidBasicPlayer", "getControls");
    verifyPlayerRealized();
    // Only this player is listed, so VideoControl is the one control reported.
    return new Control[] { this };
  }

}
