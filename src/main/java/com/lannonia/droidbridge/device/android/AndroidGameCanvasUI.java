/*
 * Backs a game canvas with an off-screen MutableImage that clients draw into through graphics from
 * getGameCanvasGraphics, and repaint copies that image to the surface. The buffer is made at the
 * canvas size in the constructor and rebuilt when the display size changes. On a rebuild, each
 * graphics object still held in the weak map is attached to the new image. Repaint locks on this
 * instance, while the handout and rebuild of the buffer lock on MIDletScreen.LOCK.
 */
package com.lannonia.droidbridge.device.android;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.device.DeviceFactory;
import com.lannonia.droidbridge.device.MutableImage;
import com.lannonia.droidbridge.device.interfaces.DisplayableUI;

import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AndroidGameCanvasUI extends AndroidCanvasUI implements DisplayableUI {

    /**
     * Reused by partial repaints instead of allocating a Rect on each call.
     */
    private Rect mRect = new Rect();

    private MutableImage mOffScreenImage;
    private AndroidDisplayGraphics mOffScreenGraphics;

    // Graphics handed out to clients; re-attached when the off-screen image is recreated
    private WeakHashMap<AndroidDisplayGraphics, Object> mGraphicsSet =
            new WeakHashMap<AndroidDisplayGraphics, Object>();

    public AndroidGameCanvasUI(MIDLetManager manager, Canvas displayable) {
        super(manager, displayable);
        initOffScreenBuffer(displayable.getWidth(), displayable.getHeight());
    }
    
	public void repaint() {	
		synchronized (this) {
			// Does nothing until a surface exists. With scale-to-fit, the whole buffer is
			// stretched into sScaledRect; otherwise it is drawn unscaled at the origin.
			if (mHasSurface) {
				android.graphics.Canvas c = mHolder.lockCanvas();
				Bitmap b = mOffScreenImage.getBitmap();
	            if(AndroidDeviceDisplay.sScaleToFit) {
	                c.drawBitmap(b, null, AndroidDeviceDisplay.sScaledRect, null);
	            } else {
	                c.drawBitmap(b, 0.0F, 0.0F, null);
	            }
				mHolder.unlockCanvasAndPost(c);
			}
		}
	}

	public void repaint(int x, int y, int width, int height) {
		synchronized (this) {
			if (mHasSurface) {
				android.graphics.Canvas c = mHolder.lockCanvas();
				Bitmap b = mOffScreenImage.getBitmap();
	            if(AndroidDeviceDisplay.sScaleToFit) {
	                c.drawBitmap(b, null, AndroidDeviceDisplay.sScaledRect, null);
	            } else {
					mRect.left = x;
					mRect.top = y;
					mRect.right = x + width;
					mRect.bottom = y + height;
					// The same rectangle serves as both source and destination: x=10, y=20,
					// width=30, height=40 copies the area from (10,20) to (40,60) onto the same
					// place. In scale-to-fit mode the region is ignored and the whole buffer is
					// drawn.
					c.drawBitmap(b, mRect, mRect, null);
	            }
				mHolder.unlockCanvasAndPost(c);
			}
		}
	}
	
    /**
     * Each call registers the returned graphics in the weak map so a later buffer rebuild can
     * reattach it; entries drop out once clients stop referencing them.
     */
    public Graphics getGameCanvasGraphics() {
        Graphics result;

        synchronized (MIDletScreen.LOCK) {
            result = mOffScreenImage.getGraphics();

            AndroidDisplayGraphics ag = (AndroidDisplayGraphics) result;
            ag.setOpenGLObject(mHolder);

            mGraphicsSet.put(ag, null);
        }

        return result;
    }

    private void initOffScreenBuffer(int w, int h) {
        mOffScreenImage = DeviceFactory.createCanvasOffScreenImage(w, h);
        mOffScreenGraphics = (AndroidDisplayGraphics) mOffScreenImage.getGraphics();
    }

    private void refreshOffScreenImage(int w, int h) {
        synchronized (MIDletScreen.LOCK) {
            // Rebuilds only when there is no image or a dimension differs: 240x320 changing to
            // 320x240 rebuilds, while the same size keeps the existing buffer and its content.
            if(mOffScreenImage == null ||
                    mOffScreenImage.getWidth() != w ||
                    mOffScreenImage.getHeight() != h) {
                initOffScreenBuffer(w, h);

                Set<AndroidDisplayGraphics> set = mGraphicsSet.keySet();
                if(!set.isEmpty()) {
                    Iterator<AndroidDisplayGraphics> it = set.iterator();
                    while(it.hasNext()) {
                        AndroidDisplayGraphics ag = it.next();
                        mOffScreenImage.attachGraphics(ag);
                    }
                }
            }
        }
    }

    @Override
    protected Image getOffScreenImage() {
        return mOffScreenImage;
    }

    @Override
    protected AndroidDisplayGraphics getOffScreenImageGraphics() {
        return mOffScreenGraphics;
    }

    @Override
    public void notifyDisplaySizeChanged(int w, int h) {
        // Display size changes go straight to the buffer rebuild check.
        refreshOffScreenImage(w, h);
    }
}
