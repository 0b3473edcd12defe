/*
 * View side of an Alert: it sets the alert text and shows or stops the dialog.
 */
package com.lannonia.droidbridge.device.interfaces;

public interface AlertUI extends DisplayableUI {
  public void setString(String string);
  public void stopDialog(boolean dismissedByMIDlet);
  void showDialog();
}
