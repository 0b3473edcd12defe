package com.lannonia.droidbridge.device.android.media;

public class AndroidLocatorParser {
  // protocol values
  public static final String AL_PROTOCOL_CAPTURE = "capture";
  public static final String AL_PROTOCOL_RTP = "rtp";
  public static final String AL_PROTOCOL_HTTP = "http";
  public static final String AL_PROTOCOL_DEVICE = "device";
  // device values
  public static final String AL_DEVICE_AUDIO = "audio";
  public static final String AL_DEVICE_RADIO = "radio";
  public static final String AL_DEVICE_TONE = "tone";
  public static final String AL_DEVICE_VIDEO = "video";
  // encoding values
  public static final String AL_ENCODING = "encoding";
  public static final String AL_ENCODING_JPEG = "jpeg";
  public static final String AL_ENCODING_PNG = "png";
  public static final String AL_ENCODING_PCM = "pcm";
  // encoding attributes
  public static final String AL_WIDTH = "width";
  public static final String AL_HEIGHT = "height";
  public static final String AL_QUALITY = "quality";
  public static final String AL_TYPE = "type";
  // audio encoding attributes
  public static final String AL_RATE = "rate";
  public static final String AL_BITS = "bits";
  public static final String AL_SIGN = "signed";
  public static final String AL_ENDIAN = "endian";
  public static final String AL_CHANNELS = "channels";
  // video encoding attributes
  public static final String AL_FPS = "fps";
  public static final String AL_COLORS = "colors";
  public static final String AL_INTERLACED = "interlaced";
  public static final String AL_JFIF = "jfif";
  // common attribute values
  public static final String AL_JPEG = "jpeg";
  public static final String AL_PNG = "png";
  public static final String AL_AUDIO = "audio";
  public static final String AL_VIDEO = "video";
  // protocol specific stuff
  public static final String AL_RADIO_MOD = "mod";
  public static final String AL_RADIO_FREQ = "f";
  public static final String AL_RADIO_ST = "st";
  public static final String AL_RADIO_ST_STEREO = "stereo";
  public static final String AL_RADIO_ST_MONO = "mono";
  public static final String AL_RADIO_ST_AUTO = "auto";
  public static final String AL_RADIO_PRGID = "id";
  public static final String AL_RADIO_PRESET = "preset";
  public static final String AL_RADIO_MOD_AM = "am";
  public static final String AL_RADIO_MOD_FM = "fm";
  public static final String AL_TYPE_JFIF = "jfif";
  public static final String AL_SIGN_SIGNED = "signed";
  public static final String AL_SIGN_UNSIGNED = "unsigned";
  public static final String AL_ENDIAN_LITTLE = "little";
  public static final String AL_ENDIAN_BIG = "big";
  public static final String AL_PROGRESSIVE = "progressive";
  public static final String AL_FALSE = "false";
  public static final String AL_TRUE = "true";
  private String mLocator;
  /**
   * Read position in mLocator; it only moves forward, and every getter starts from it.
   */
  private int mIndex;
  private int mLocatorLength;
  /**
   * Value of the last pair getParameter accepted; null until one is accepted, and left unchanged
   * when a pair is rejected.
   */
  private String value;

  /**
   * locator must not be null, since its length is read at once.
   */
  public AndroidLocatorParser(String locator) {
    mLocatorLength = locator.length();
    mLocator = locator;
  }

  public String getLocatorString() {
    return mLocator;
  }

  public String getProtocol() {
    int index = mLocator.indexOf("://");
    int prevIndex = mIndex;
    String ret = null;
    if (index >= 1) {
      mIndex = index + 3;
      ret = mLocator.substring(prevIndex, index);
    }
    return ret;
  }

  public String getDevice() {
    String ret = null;
    if (mIndex >= mLocatorLength) {
      return ret;
    }
    int startIndex = mIndex;
    int index = mLocator.indexOf("?", mIndex);
    if (index < 0) {
      mIndex = mLocatorLength;
      ret = mLocator.substring(startIndex);
    } else if (index == 0) {
      ret = null;
    } else {
      mIndex = index + 1;
      ret = mLocator.substring(startIndex, index);
    }
    return ret;
  }

  public String getParameter() {
    String ret = null;
    if (mIndex >= mLocatorLength) {
      return ret;
    }
    int index = mLocator.indexOf("&", mIndex);
    if (index < 0) {
      index = mLocatorLength;
    }
    String param = mLocator.substring(mIndex, index);
    int paramIndex = param.indexOf("=");
    if (paramIndex >= 1 && paramIndex != param.length() - 1) {
      ret = param.substring(0, paramIndex);
      value = param.substring(paramIndex + 1);
      mIndex = index + 1;
    } else {
      ret = null;
    }

    return ret;
  }

  public String getValue() {
    return value;
  }

  public boolean hasMore() {
    return mIndex < mLocatorLength;
  }

  /**
   * Builds one pair in the form getParameter reads, e.g. png gives encoding=png.
   */
  public static String encodingParameter(String value) {
    return AndroidLocatorParser.AL_ENCODING + "=" + value;
  }
}
