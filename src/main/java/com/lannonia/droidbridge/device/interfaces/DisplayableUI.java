/*
 * Common view contract for screens: painting, surface updates within a clip rectangle, the
 * selected item, and item content changes.
 */
package com.lannonia.droidbridge.device.interfaces;

import android.graphics.Rect;

import javax.microedition.lcdui.Item;

public interface DisplayableUI {

	public void paint(Rect canvas);

	void updateSurface(Rect clip);

	public Item getSelectedItem();

	public void itemContentsChanged(Item i);
}
