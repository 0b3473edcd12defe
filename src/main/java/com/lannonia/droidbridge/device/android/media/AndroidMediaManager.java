/*
 * Static entry points for the Java ME media API on Android. initMMAPI publishes the supported
 * features as MIDlet system properties. createPlayer reads a locator's protocol and device with
 * AndroidLocatorParser and picks a player, passing on the parser so the rest of the locator can
 * still be read. The parse methods turn name=value encoding strings into parameter objects, and
 * the two getSupported methods answer from fixed sets built in the static block.
 */
package com.lannonia.droidbridge.device.android.media;

import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.util.MIDletSystemProperties;

import java.io.IOException;
import java.util.HashSet;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/*
 * Bridges Java ME media management and Android. Creates players and reports
 * the supported content types and protocols.
 */
public class AndroidMediaManager {
  /**
   * Result of parseAudioEncoding; format holds the encoding value and stays null when none was
   * given.
   */
  public static class AudioEncodingParameters {
    public String format;
  }

  public static class ImageEncodingParameters {
    public ImageEncodingParameters() {
    }
    
    public ImageEncodingParameters(ImageEncodingParameters p) {
      type = p.type;
      width = p.width;
      height = p.height;
    }
    
    /**
     * -1 means not given; parseImageEncoding relies on it to check that width and height come as a
     * pair.
     */
    public int width = -1;
    public int height = -1;
    public int quality = -1;
    public String type;
  }

  public static final String CONTENT_WAVE     = "audio/x-wav";
  public static final String CONTENT_X_MIDI   = "audio/x-midi";

  public static final String CONTENT_SP_MIDI  = "audio/sp-midi";
  public static final String CONTENT_MIDI     = "audio/midi";
  public static final String CONTENT_MID      = "audio/mid";
  public static final String CONTENT_MP3      = "audio/mpeg";
  public static final String CONTENT_AMR      = "audio/amr";

  public static final String CONTENT_3GPP     = "video/3gpp";
  public static final String CONTENT_MPEG     = "video/mpeg";
  public static final String CONTENT_MP4      = "video/mp4";
  
  public static final String PROTOCOL_CAPTURE = "capture";
  public static final String PROTOCOL_FILE    = "file";

  // media control names
  public static final String CONTROL_PREFIX            = "javax.microedition.media.control.";

  private static final String TAG = "AndroidMediaManager";
  /**
   * Only the static block below adds to these sets, so every answer from the getSupported methods
   * comes from the same fixed values.
   */
  private static HashSet<String> supportedContentTypes;
  private static HashSet<String> supportedProtocols;
  
  // initialize the HashSets to be used for determining support
  static {
    supportedContentTypes = new HashSet<String>();
    supportedContentTypes.add(CONTENT_MID);
    supportedContentTypes.add(CONTENT_MIDI);
    supportedContentTypes.add(CONTENT_SP_MIDI);
    supportedContentTypes.add(CONTENT_X_MIDI);
    supportedContentTypes.add(CONTENT_WAVE);
    supportedContentTypes.add(CONTENT_MP3);
    supportedContentTypes.add(CONTENT_AMR);
    supportedContentTypes.add(CONTENT_3GPP);
    supportedContentTypes.add(CONTENT_MPEG);
    supportedContentTypes.add(CONTENT_MP4);
    supportedProtocols = new HashSet<String>();
    supportedProtocols.add(PROTOCOL_CAPTURE);
    supportedProtocols.add(PROTOCOL_FILE);
  }
  
  /**
   * Publishes the MMAPI capabilities as MIDlet system properties, taking the snapshot encodings
   * from AndroidVideoRecorder.
   */
  public static void initMMAPI() {
    // set the properties indicating the features supported by the MMAPI
    MIDletSystemProperties.setProperty("microedition.media.version", "1.2");  // MMAPI version
    MIDletSystemProperties.setProperty("supports.mixing", "false"); // audio mixing is not supported
    MIDletSystemProperties.setProperty("supports.audio.capture", "true"); // audio capturing is supported
    // only "amr" encoding is supported
    MIDletSystemProperties.setProperty("audio.encodings", "encoding=amr");
    MIDletSystemProperties.setProperty("supports.video.capture", "false"); // video capturing is not supported
    // the "video.encodings" property is left undefined
    MIDletSystemProperties.clearProperty("video.encodings");
    MIDletSystemProperties.setProperty("video.snapshot.encodings", AndroidVideoRecorder.getSnapshotEncodings());
    // no streaming players, so there are no "streamable.contents"
    MIDletSystemProperties.clearProperty("streamable.contents");
  }

  public static Player createPlayer(String locator) throws MediaException,
      IOException {

    Log.i(TAG, "createPlayer, locator: " + locator);
    if (locator == null) {
      throw new MediaException("null locator");
    }

    Player p;
    // create a parser
    AndroidLocatorParser parser = new AndroidLocatorParser(locator);
    // get the protocol
    String protocol = parser.getProtocol();
    if (protocol == null) {
      throw new MediaException("null protocol");
    }
    // get the device
    String device = parser.getDevice();
    if (device == null) {
      throw new MediaException("null device");
    }
    // for "device" protocol
    if (protocol.equals(AndroidLocatorParser.AL_PROTOCOL_DEVICE)) {
      // create a player based on the device
      if (device.equals(AndroidLocatorParser.AL_DEVICE_TONE)) {
        // The parser is handed over positioned after the device, so the player can read any
        // remaining parameters itself.
        p = new AndroidTonePlayer(MIDLetManager.getInstance(), parser);
        return p;
      }
    } else if (protocol.equals(AndroidLocatorParser.AL_PROTOCOL_CAPTURE)) {
      // capture protocol
      if (device.equals(AndroidLocatorParser.AL_DEVICE_VIDEO)) {
        p = new AndroidVideoRecorder(MIDLetManager.getInstance(), parser);
        return p;
      } else if (device.equals(AndroidLocatorParser.AL_DEVICE_AUDIO)) {
        p = new AndroidAudioRecorder(MIDLetManager.getInstance(), parser);
        return p;
      }
    }
    throw new MediaException("cannot create player for " + locator);
  }

  /**
   * A bare encoding string such as encoding=png&width=160&height=120 has no protocol or device, so
   * it is read from its first character.
   */
  public static ImageEncodingParameters parseImageEncoding(String imageType) throws MediaException {
    AndroidLocatorParser parser = new AndroidLocatorParser(imageType);
    return parseImageEncoding(parser);
  }
  
  /**
   * Continues from wherever the parser stands, e.g. after getDevice, and fills a fresh object
   * whose fields all start at their defaults.
   */
  public static ImageEncodingParameters parseImageEncoding(AndroidLocatorParser parser) throws MediaException {
    ImageEncodingParameters result = new ImageEncodingParameters();
    return parseImageEncoding(parser, result);
  }
  
  /**
   * Applies each pair to p, so fields absent from the string keep what p already held. Width,
   * height and quality must be decimal integers; any other name, or a bad number, ends in
   * MediaException. For encoding=jpeg&width=160&height=120 the result is type jpeg, 160 by 120,
   * quality -1.
   */
  public static ImageEncodingParameters parseImageEncoding(AndroidLocatorParser parser, ImageEncodingParameters p) throws MediaException {
    String type, value;
    while (parser.hasMore()) {
      type = parser.getParameter();
      value = parser.getValue();
      if (type.equals(AndroidLocatorParser.AL_ENCODING)) {
        p.type = value;
      } else if (type.equals(AndroidLocatorParser.AL_WIDTH)) {
        try {
          p.width = Integer.parseInt(value);
        } catch (NumberFormatException e) {
          throw new MediaException(e.toString());
        }
      } else if (type.equals(AndroidLocatorParser.AL_HEIGHT)) {
        try {
          p.height = Integer.parseInt(value);
        } catch (NumberFormatException e) {
          throw new MediaException(e.toString());
        }
      } else if (type.equals(AndroidLocatorParser.AL_QUALITY)) {
        try {
          p.quality = Integer.parseInt(value);
        } catch (NumberFormatException e) {
          throw new MediaException(e.toString());
        }
      } else {
        // must be an unrecognized parameter
        throw new MediaException("unrecognized parameter: " + type);
      }
    }
    // make sure both width and height are fulfilled
    if ((p.width != -1 && p.height == -1) || (p.height != -1 && p.width == -1)) {
      // Because -1 marks an absent value, encoding=jpeg&width=160 is rejected here with width 160
      // and height -1, and an explicit width=-1 counts as absent.
      throw new MediaException("width and height must be specified together");
    }

    return p;
  }

  public static AudioEncodingParameters parseAudioEncoding(String audioType) throws MediaException {
    AndroidLocatorParser parser = new AndroidLocatorParser(audioType);
    return parseAudioEncoding(parser);
  }
  
  public static AudioEncodingParameters parseAudioEncoding(AndroidLocatorParser parser) throws MediaException {
    AudioEncodingParameters result = new AudioEncodingParameters();
    return parseAudioEncoding(parser, result);
  }
  
  /**
   * The only accepted name is encoding: encoding=amr gives format amr, while rate=8000 throws
   * unrecognized parameter: rate.
   */
  public static AudioEncodingParameters parseAudioEncoding(AndroidLocatorParser parser, AudioEncodingParameters p) throws MediaException {
    String type, value;
    while (parser.hasMore()) {
      type = parser.getParameter();
      value = parser.getValue();
      if (type.equals(AndroidLocatorParser.AL_ENCODING)) {
        p.format = value;
      } else {
        // must be an unrecognized parameter
        throw new MediaException("unrecognized parameter: " + type);
      }
    }

    return p;
  }

  /**
   * A null content type lists every supported protocol in the set's iteration order. A listed type
   * such as audio/mpeg gives just file, and any other type gives an empty array rather than null.
   */
  public static String[] getSupportedProtocols(String contentType) {
    String[] ret;
    if (contentType == null) {
      // return the protocols supported as whole
      ret = new String[supportedProtocols.size()];
      supportedProtocols.toArray(ret);
    } else if (supportedContentTypes.contains(contentType)) {
      // support file protocol
      ret = new String[]{PROTOCOL_FILE};
    } else {
      // invalid or not supported content type
      ret = new String[0];
    }
    return ret;
  }

  /**
   * A null protocol or file lists every supported content type; any other protocol, capture
   * included, gets an empty array.
   */
  public static String[] getSupportedContentTypes(String protocol) {
    String[] ret;
    if (protocol == null || protocol.equals(PROTOCOL_FILE)) {
      // return the content types supported as whole
      ret = new String[supportedContentTypes.size()];
      supportedContentTypes.toArray(ret);
    } else {
      // this protocol is not supported
      ret = new String[0];
    }
    return ret;
  }
}
