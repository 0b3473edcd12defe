/*
 * Same measurements as Font, but the LCDUI Font to measure is passed in, so one manager serves
 * every font.
 */
package com.lannonia.droidbridge.device.interfaces;

public interface FontManager {
  int stringWidth(javax.microedition.lcdui.Font font, String string);
  int charWidth(javax.microedition.lcdui.Font font, char ch);
  int charsWidth(javax.microedition.lcdui.Font font, char[] chars, int offset, int length);
  int getHeight(javax.microedition.lcdui.Font font);
  int getBaselinePosition(javax.microedition.lcdui.Font font);
}
