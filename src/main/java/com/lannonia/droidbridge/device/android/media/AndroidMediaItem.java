/*
 * Form item that shows an Android video view inside a Java ME CustomItem. It draws nothing itself;
 * it forwards the view and its size to the AndroidMediaItemUI held in itemUI, whose stored size
 * also becomes the item's preferred content size.
 */
package com.lannonia.droidbridge.device.android.media;

import android.view.View;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

public class AndroidMediaItem extends CustomItem {
  public AndroidMediaItem(String label) {
    super(label);
  }
  
  /**
   * itemUI must be an AndroidMediaItemUI, or this cast and the ones below throw
   * ClassCastException.
   */
  public void setVideoView(View view) {
    ((AndroidMediaItemUI)itemUI).setVideoView(view);
  }
  
  public void setVideoPreferredSize(int width, int height) {
    ((AndroidMediaItemUI)itemUI).setVideoPreferredSize(width, height);
  }
  
  /* (non-Javadoc)
   * @see javax.microedition.lcdui.CustomItem#getMinContentHeight()
   */
  @Override
  protected int getMinContentHeight() {
    return 0;
  }

  /* (non-Javadoc)
   * @see javax.microedition.lcdui.CustomItem#getMinContentWidth()
   */
  @Override
  protected int getMinContentWidth() {
    return 0;
  }

  /* (non-Javadoc)
   * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
   */
  @Override
  protected int getPrefContentHeight(int width) {
    // Stays -1 until setVideoPreferredSize has been called.
    return ((AndroidMediaItemUI)itemUI).getVideoHeight();
  }

  /* (non-Javadoc)
   * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
   */
  @Override
  protected int getPrefContentWidth(int height) {
    return ((AndroidMediaItemUI)itemUI).getVideoWidth();
  }

  /* (non-Javadoc)
   * @see javax.microedition.lcdui.CustomItem#paint(javax.microedition.lcdui.Graphics, int, int)
   */
  @Override
  protected void paint(Graphics g, int w, int h) {

  }
}
