/*
 * Audio player that reuses the shared audio/video player and adds only control lookup: both
 * methods require a realized player and hand the name or request to the generic lookups.
 */
package com.lannonia.droidbridge.device.android.media;

import com.lannonia.droidbridge.util.log.Logger;

import java.io.InputStream;

import javax.microedition.media.Control;

public class AndroidAudioPlayer extends AndroidAudioVideoPlayer {

  public AndroidAudioPlayer(InputStream stream, String type) {
    super(stream, type);
  }

  public Control getControl (String controlType) {
    Logger.info("AndroidBasicPlayer", "getControl");
    verifyPlayerRealized();
    // A name without a dot, such as "VolumeControl", gets CONTROL_PREFIX in front; a name
    // containing a dot is passed on unchanged.
    String alt = controlType.indexOf('.') >= 0 ?
        controlType :
        CONTROL_PREFIX + controlType;
    return getControlGeneric(alt);
  }
  
  public Control[] getControls () {
    Logger.info("AndroidBasicPlayer", "getControls");
    verifyPlayerRealized();
    return getControlsGeneric();
  }
}
