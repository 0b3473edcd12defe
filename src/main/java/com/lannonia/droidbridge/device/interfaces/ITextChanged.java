/*
 * Text edit callback with the same parameters as Android's TextWatcher.onTextChanged.
 */
package com.lannonia.droidbridge.device.interfaces;

public interface ITextChanged {
  public void onTextChanged(CharSequence aText, int start, int before, int count);
}
