/*
 * Shows a MIDP CustomItem by painting it into an offscreen MutableImage and copying that bitmap
 * onto a custom View. Repaint requests add their rectangles to paintRegion and queue at most one
 * doPaint through Display.callSerially. doPaint clips the shared graphics to each rectangle, lets
 * the item paint, and posts an invalidate. invalidateItem likewise queues at most one
 * actualMeasureItem, which reads the preferred size, rebuilds and paints the buffer when that size
 * changes, and requests a layout. paintSync guards the buffer, graphics, region and flags shared
 * by the serial thread and the UI thread's onMeasure and onDraw.
 */
package com.lannonia.droidbridge.device.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.MutableImage;
import com.lannonia.droidbridge.device.interfaces.ICustomItemAccessor;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;

public class AndroidCustomItemUI extends AndroidItemUI {
    private static final String TAG = "AndroidCustomItemUI";

    private ICustomItemAccessor mCustomItemAccessor;

    /**
     * Null until the first measurement, so repaint requests made before then are dropped.
     */
    private MutableImage offScreenBuffer;
    private AndroidDisplayGraphics offScreenGraphics;
    private final Region paintRegion = new Region();
    /**
     * While true, a doPaint is already queued and new requests only enlarge paintRegion.
     */
    private boolean paintRequestPending = false;
    private final Object paintSync = new Object();
    private CustomItemView mCustomItemView;
    /**
     * -1 marks "not measured", so the first measurement always counts as a change.
     */
    private int mMeasuredWidth = -1;
    private int mMeasuredHeight = -1;
    /**
     * While false, onMeasure reports 0x0 and schedules a new measurement.
     */
    private boolean mIsValid;
    private boolean mMeasurePending;

    public AndroidCustomItemUI(MIDLetManager manager, CustomItem item, ICustomItemAccessor accessor) {
        super(manager, item);
        mCustomItemAccessor = accessor;
    }

    @Override
    protected void createAndroidWidgets() {
        super.createAndroidWidgets();
        mCustomItemView = new CustomItemView(mActivity);
        mCustomItemView.setFocusable(true);
        ((ViewGroup) mView).addView(mCustomItemView);
    }

    public ICustomItemAccessor getAccessor() {
        return mCustomItemAccessor;
    }

    public void repaint() {
        synchronized (paintSync) {
            if (offScreenBuffer != null) {
                // A full repaint replaces the region with the whole buffer instead of adding to
                // it.
                paintRegion.set(0, 0, offScreenBuffer.getWidth(), offScreenBuffer.getHeight());
                if (!paintRequestPending) {
                    paintRequestPending = true;
                    Display.getInstance().callSerially(new Runnable() {
                        public void run() {
                            doPaint();
                        }
                    });
                }
            }
        }
    }

    public void repaint(int left, int top, int width, int height) {
        synchronized (paintSync) {
            if (offScreenBuffer != null) {
                // Converts width and height to edges. For example, (10, 20, 30, 40) becomes left
                // 10, top 20, right 40, bottom 60.
                Rect r = new Rect(left, top, left + width, top + height);
                paintRegion.union(r);
                if (!paintRequestPending) {
                    paintRequestPending = true;
                    Display.getInstance().callSerially(new Runnable() {
                        public void run() {
                            doPaint();
                        }
                    });
                }
            }
        }
    }

    private void doPaint() {
        RegionIterator iterator;
        int w, h;
        synchronized (paintSync) {
            // Cleared at the start, under the lock, so a repaint that arrives while painting
            // queues another pass; its rectangles go into the region emptied below.
            paintRequestPending = false;
            if (offScreenBuffer == null) {
                return;
            }
            iterator = new RegionIterator(paintRegion);
            paintRegion.setEmpty();
            w = offScreenBuffer.getWidth();
            h = offScreenBuffer.getHeight();
        }
        Rect r = new Rect();
        // The item's paint runs outside paintSync, so the UI thread's onDraw and onMeasure are not
        // held up by item code.
        while (iterator.next(r)) {
            AndroidDisplayGraphics g;
            synchronized (paintSync) {
                // Stops if the graphics are gone, so no rectangle is painted through missing
                // graphics.
                if (offScreenGraphics == null) {
                    break;
                }
                g = offScreenGraphics;
                g.reset();
                g.setClip(r.left, r.top, r.width(), r.height());
            }
            mCustomItemAccessor.paint(g, w, h);
            // postInvalidate is used because this runs on the serial thread, not the UI thread.
            mCustomItemView.postInvalidate(r.left, r.top, r.right, r.bottom);
        }
    }

    /**
     * Queries the item's preferred content size and, when it differs from the cached one,
     * recreates the offscreen buffer and repaints it; then requests a new layout of the view.
     */
    private void actualMeasureItem() {
        boolean updated = false;
        synchronized (paintSync) {
            mMeasurePending = false;
            int newWidth  = mCustomItemAccessor.getPrefContentWidthItem(-1);
            int newHeight = mCustomItemAccessor.getPrefContentHeightItem(-1);
            // The buffer is rebuilt only on a size change. With the same size, the old buffer is
            // kept, and the repaint is skipped.
            if ((mMeasuredWidth != newWidth) || (mMeasuredHeight != newHeight)) {
                offScreenBuffer = new MutableImage(newWidth, newHeight);
                offScreenGraphics = (AndroidDisplayGraphics) offScreenBuffer.getGraphics();
                mMeasuredWidth = newWidth;
                mMeasuredHeight = newHeight;
                Log.i(TAG, "actualMeasureItem, w=" + newWidth + " h=" + newHeight );
                paintRegion.set(0, 0, offScreenBuffer.getWidth(), offScreenBuffer.getHeight());
                updated = true;
            }
            // Marked valid even when the size did not change, so onMeasure stops reporting 0x0.
            mIsValid = true;
        }
        
        // trigger redraw
        if (updated) {
            // Called directly because this method already runs on the serial thread, through
            // invalidateItem's callSerially.
            doPaint();
        }
        // The layout is requested even with the same size, as a layout pass may have measured
        // the invalid item as 0x0 meanwhile. It must run on the UI thread, so it is posted.
        UIUtils.post(new Runnable() {
            public void run() {
                mCustomItemView.requestLayout();
            }
        });
    }
    
    public void invalidateItem() {
        synchronized (paintSync) {
            mIsValid = false;
            // Coalesces measure requests so at most one actualMeasureItem is queued at a time.
            // Before the view exists, its first onMeasure asks for the measurement.
            if (!mMeasurePending && mCustomItemView != null) {
                mMeasurePending = true;
                Display.getInstance().callSerially(new Runnable() {
                    public void run() {
                        actualMeasureItem();
                    }
                });
            }
        }
    }

    // ////////////////////////////////////////////////
    // Custom View for this item
    class CustomItemView extends View {

        public CustomItemView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            synchronized (paintSync) {
                // An invalid item reports 0x0 and schedules a measurement; actualMeasureItem then
                // requests a new layout once the size is known.
                if (mIsValid) {
                    int measuredWidth = measureWidth(widthMode, widthSize);
                    int measuredHeight = measureHeight(heightMode, heightSize);
                    Log.i(TAG, "onMeasure, w=" + measuredWidth + " h=" + measuredHeight);
                    setMeasuredDimension(measuredWidth, measuredHeight);
                } else {
                    invalidateItem();
                    setMeasuredDimension(0, 0);
                }
            }
        }

        private int measureWidth(int mode, int size) {
            int result = 0;
            // EXACTLY takes the given size. AT_MOST caps the item's width, so a measured 200 under
            // AT_MOST 150 gives 150. UNSPECIFIED uses the measured width as it is, or 0 before any
            // measurement.
            if (mode == MeasureSpec.EXACTLY) {
                // We were told how big to be
                result = size;
            } else {
                // Use the item's measured width
                result = mMeasuredWidth > 0 ? mMeasuredWidth : 0;
                if (mode == MeasureSpec.AT_MOST) {
                    // Respect AT_MOST value if that was what is called for by measureSpec
                    result = Math.min(size, result);
                }
            }
            return result;
        }

        private int measureHeight(int mode, int size) {
            int result = 0;
            // Same rules as measureWidth, applied to the measured height.
            if (mode == MeasureSpec.EXACTLY) {
                // We were told how big to be
                result = size;
            } else {
                // Use the item's measured height
                result = mMeasuredHeight > 0 ? mMeasuredHeight : 0;
                if (mode == MeasureSpec.AT_MOST) {
                    // Respect AT_MOST value if that was what is called for by measureSpec
                    result = Math.min(size, result);
                }
            }
            return result;
        }

        @Override
        public void onDraw(Canvas canvas) {
            synchronized (paintSync) {
                // The whole buffer is drawn at the origin. Only the invalidated rectangles need to
                // change on screen.
                if (offScreenBuffer != null) {
                    Bitmap b = offScreenBuffer.getBitmap();
                    canvas.drawBitmap(b, 0, 0, null);
                }
            }
        }
    }
}
