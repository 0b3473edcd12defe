/*
 * Text measurement for one font: string, char and char-range widths, height, and baseline.
 */
package com.lannonia.droidbridge.device.interfaces;

public interface Font {
  int stringWidth(String string);
  int charWidth(char ch);
  int charsWidth(char[] charBuffer, int offset, int length);
  int getHeight();
  int getBaselinePosition();
}
