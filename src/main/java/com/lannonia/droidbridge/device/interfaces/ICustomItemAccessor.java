/*
 * Custom item hooks for painting at a given size, for reporting preferred content width and
 * height, and for traversal within a viewport.
 */
package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.Graphics;

public interface ICustomItemAccessor extends IItemAccessor {

 public void paint(Graphics g, int width, int height);
 public int getPrefContentWidthItem(int width);
 public int getPrefContentHeightItem(int height);
 boolean traverseItem(int dir, int viewportWidth,
     int viewportHeight,
     int[] visRect_inout);

}
