/*
 * Host services for MIDlets: platform requests that may throw ConnectionNotFoundException,
 * permission checks, and application property lookup.
 */
package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.io.ConnectionNotFoundException;

public interface IDroidEmulator {
  public boolean platformRequest(String URL) throws ConnectionNotFoundException;

  public int checkPermission(String permission);

  public String getAppProperty(String key);
}
