/*
 * Base accessor returning an item's default command, extended by the other item accessors.
 */
package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.Command;

public interface IItemAccessor {
  public Command getDefaultCommand();
}
