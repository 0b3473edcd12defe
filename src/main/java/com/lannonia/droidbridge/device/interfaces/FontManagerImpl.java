/*
 * Adds to FontManager the creation of system fonts by name and TrueType fonts from a URL. It also
 * registers a font per property prefix, theme and size, and switches antialiasing.
 */
package com.lannonia.droidbridge.device.interfaces;

import java.net.URL;

public interface FontManagerImpl extends FontManager {
  public javax.microedition.lcdui.Font createSystemFont(String defaultFontName,
      String fontName, int faceInt, boolean antiAliasing);
  public javax.microedition.lcdui.Font createTrueTypeFont(URL url, String fontSize,
      int faceInt, boolean antiAliasing);
  void setFont(String propPrefix, String theme, String fontSize, javax.microedition.lcdui.Font font);
  void setAntialiasing(boolean antiAliasing);
}
