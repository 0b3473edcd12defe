/*
 * Text box view: gets and sets the text and reports the caret position.
 */
package com.lannonia.droidbridge.device.interfaces;

public interface TextBoxUI extends DisplayableUI {
  public String getString();
  public void setString(String string);
  public int getCaretPosition();
}
