/*
 * Android side of AndroidMediaItem: keeps the video view and its requested size and places the
 * view inside a FrameLayout added to the item's widget. Both setters change the fields while
 * holding MIDletScreen.LOCK and then report the change with itemContentsChanged. updateItemUI uses
 * the container, so createAndroidWidgets must have run first.
 */
package com.lannonia.droidbridge.device.android.media;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.device.android.AndroidItemUI;

public class AndroidMediaItemUI extends AndroidItemUI {
  private View mVideoView;
  private ViewGroup mVideoViewContainer;
  /**
   * -1 equals FrameLayout.LayoutParams.MATCH_PARENT, so until a size is set the video view fills
   * its container.
   */
  private int mVideoWidth = -1;
  private int mVideoHeight = -1;
  
  public AndroidMediaItemUI(MIDLetManager activity, AndroidMediaItem item) {
    super(activity, item);
  }
  
  public void setVideoView(View videoView) {
    synchronized (MIDletScreen.LOCK) {
      mVideoView = videoView;
      itemContentsChanged(mItem);
    }
  }
  
  public void setVideoPreferredSize(int width, int height) {
    synchronized (MIDletScreen.LOCK) {
      mVideoWidth = width;
      mVideoHeight = height;
      itemContentsChanged(mItem);
    }
  }

  /* (non-Javadoc)
   * @see com.lannonia.droidbridge.device.android.AndroidItemUI#createAndroidWidgets()
   */
  @Override
  protected void createAndroidWidgets() {
    super.createAndroidWidgets();
    // add a frame layout to hold the video view
    mVideoViewContainer = new FrameLayout(mActivity);
    ((ViewGroup)mView).addView(mVideoViewContainer);
  }

  /* (non-Javadoc)
   * @see com.lannonia.droidbridge.device.android.AndroidItemUI#updateItemUI()
   */
  @Override
  protected void updateItemUI() {
    // set the video view as the view
    mVideoViewContainer.removeAllViews();
    if (mVideoView != null) {
      // set the layout params
      mVideoView.setLayoutParams(new FrameLayout.LayoutParams(mVideoWidth,mVideoHeight));
      // Re-adding the same view as before works because removeAllViews above detached it; Android
      // refuses to add a view that already has a parent.
      mVideoViewContainer.addView(mVideoView);
    }
  }
  
  public int getVideoWidth() {
    return mVideoWidth;
  }
  
  public int getVideoHeight() {
    return mVideoHeight;
  }
}
