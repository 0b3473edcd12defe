package com.lannonia.droidbridge.device.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.CanvasUI;
import com.lannonia.droidbridge.device.DeviceFactory;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Shows a Canvas: a SurfaceView in a container that can also hold an
 * overlay view (video). The Canvas paints into an off-screen image that is
 * then copied onto the surface, scaled into sScaledRect with scale to fit.
 */
public class AndroidCanvasUI extends AndroidDisplayableUI implements CanvasUI {

    // Guarded by synchronized (this)
    protected SurfaceHolder mHolder;
    protected boolean mHasSurface;

    private FrameLayout mContainer;
    private SurfaceView mSurfaceView;
    private View mOverlayView;

    public AndroidCanvasUI(MIDLetManager manager, Canvas canvas) {
        super(manager, canvas);
    }

    @Override
    protected void createAndroidView() {
        mContainer = new FrameLayout(activity);
        mSurfaceView = new SurfaceView(activity);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                synchronized (AndroidCanvasUI.this) {
                    mHolder = holder;
                    mHasSurface = true;
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                synchronized (AndroidCanvasUI.this) {
                    mHolder = holder;
                    mHasSurface = true;
                }
                // show the MIDlet's screen on the new surface, scaled to its size
                AndroidDeviceDisplay.setRealArea(width, height);
                manager.getDisplayAccess().dispatchRepaint();
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                synchronized (AndroidCanvasUI.this) {
                    mHasSurface = false;
                }
            }
        });
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
        mContainer.addView(mSurfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view = mContainer;
    }

    /**
     * Sends a touch to the input method, in MIDlet coordinates.
     */
    private boolean handleTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (AndroidDeviceDisplay.sScaleToFit) {
            x = (int) ((event.getX() - AndroidDeviceDisplay.sScaledRect.left) / AndroidDeviceDisplay.sScaleFactorX);
            y = (int) ((event.getY() - AndroidDeviceDisplay.sScaledRect.top) / AndroidDeviceDisplay.sScaleFactorY);
        }
        AndroidInputMethod im = (AndroidInputMethod) DeviceFactory.getDevice().getInputMethod();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            im.pointerPressed(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            im.pointerDragged(x, y);
            break;
        case MotionEvent.ACTION_UP:
            im.pointerReleased(x, y);
            break;
        default:
            break;
        }
        return true;
    }

    protected Image getOffScreenImage() {
        return manager.getDisplayAccess().getCanvasOffScreenImage();
    }

    protected AndroidDisplayGraphics getOffScreenImageGraphics() {
        return manager.getDisplayAccess().getCanvasOffScreenImageGraphics();
    }

    public void notifyDisplaySizeChanged(int w, int h) {
        // the shared off-screen image follows the display size in Display
    }

    /**
     * Shows a view over the canvas at the given place, in pixels of the
     * real area; null removes the current one.
     */
    public void setOverlayView(SurfaceView overlay, int x, int y, int w, int h) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        replaceOverlayView(overlay, lp);
    }

    public void setFullScreenOverlayView(SurfaceView overlay) {
        replaceOverlayView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void replaceOverlayView(final View overlay, final FrameLayout.LayoutParams lp) {
        UIUtils.post(new Runnable() {
            public void run() {
                getView();
                if (mOverlayView != null) {
                    mContainer.removeView(mOverlayView);
                }
                mOverlayView = overlay;
                if (overlay != null) {
                    mContainer.addView(overlay, lp);
                }
            }
        });
    }

    /**
     * Runs on the event thread: the Canvas paints the area into the
     * off-screen image, which then goes onto the surface (the whole image
     * at once after the last area when scaled).
     */
    @Override
    public void paint(Rect r) {
        AndroidDisplayGraphics g = getOffScreenImageGraphics();
        g.reset();
        g.setClip(r.left, r.top, r.width(), r.height());
        ((Canvas) displayable).dispatchPaint(g);
        if (!AndroidDeviceDisplay.sScaleToFit) {
            updateSurface(r);
        }
    }

    /**
     * Copies the off-screen image onto the surface.
     */
    @Override
    public void updateSurface(Rect r) {
        Bitmap bitmap = AndroidDeviceDisplay.getAndroidBitmap(getOffScreenImage());
        synchronized (this) {
            if (!mHasSurface) {
                return;
            }
            android.graphics.Canvas c = mHolder.lockCanvas();
            if (c == null) {
                return;
            }
            try {
                if (AndroidDeviceDisplay.sScaleToFit) {
                    c.drawColor(Color.BLACK);
                    c.drawBitmap(bitmap, null, AndroidDeviceDisplay.sScaledRect, AndroidDeviceDisplay.sScalePaint);
                } else {
                    c.drawBitmap(bitmap, 0, 0, null);
                }
            } finally {
                mHolder.unlockCanvasAndPost(c);
            }
        }
    }
}
