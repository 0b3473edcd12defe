/*
 * View of one Item, told when that item's contents change.
 */
package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.Item;

public interface ItemUI {
  public void itemContentsChanged(Item i);
  public Item getItem();
}
