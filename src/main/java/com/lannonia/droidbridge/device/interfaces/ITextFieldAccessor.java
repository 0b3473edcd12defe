/*
 * Item accessor that also accepts new text from the UI.
 */
package com.lannonia.droidbridge.device.interfaces;

public interface ITextFieldAccessor extends IItemAccessor {
  public void setTextFromUI(String newText);
}
