/*
 * Draws a five-way directional pad as one of six same-sized bitmaps and reports which key is being
 * touched. The constructor reads the screen orientation once and loads every key bitmap plus a
 * color-coded mask from the class path, scaling each one to the view's pixel size. onTouchEvent
 * looks up the mask pixel under the finger, and setKeypadState stores the matching index, requests
 * a redraw and notifies the listener. onDraw then paints the bitmap at that index.
 */
package com.lannonia.droidbridge.app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.lannonia.droidbridge.common.util.UIUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Virtual Keypad, with each key represented by a separate
 * bitmap.
 * A Mask image is used to determine which key was touched 
 * inside the larger image.
 * 
 */
public class KeypadView extends View {
	/**
	 * Folder names under /assets, chosen by orientation in getKeypadBitmap. Orientation is read
	 * only in the constructor, so a rotated screen needs a new view to switch folders.
	 */
	private static final String KEYPAD_BITMAPS_PORTRAIT = "keypad";
	private static final String KEYPAD_BITMAPS_LANDSCAPE = "keypad_landscape";
	
    /**
     * Intended size in dp. The constructor converts it to pixels, and every bitmap, the mask
     * included, is scaled to that pixel size so touch coordinates line up with the drawn image.
     */
    private static final int KEYPAD_WIDTH = 200;
    private static final int KEYPAD_HEIGHT = 130;
    private static final String KEYPAD_DEFAULT_IMAGE = "keypad.png";
    private static final String KEYPAD_MASK_IMAGE = "mask.png";
    private static final String KEYPAD_UP_IMAGE = "keypad_up.png";
    private static final String KEYPAD_RIGHT_IMAGE = "keypad_right.png";
    private static final String KEYPAD_DOWN_IMAGE = "keypad_down.png";
    private static final String KEYPAD_LEFT_IMAGE = "keypad_left.png";
    private static final String KEYPAD_CENTER_IMAGE = "keypad_center.png";
    
    // These values MUST be 0 and consecutive, as they're 
    // used as indices in the keypad_bitmaps array!!
    public static final int KEYPAD_DEFAULT = 0;
    public static final int KEYPAD_UP = 1;

    public static final int KEYPAD_RIGHT = 2;
    public static final int KEYPAD_DOWN = 3;
    public static final int KEYPAD_LEFT = 4;
    public static final int KEYPAD_CENTER = 5;
    public static final int KEYPAD_MAX = 6;   // must be last!!
    
    
    /**
     * Mask color for each key state, indexed like keypad_bitmaps, as an RGB value with the alpha
     * byte stripped. For example, mask pixel 0xFF0000FF becomes 0x0000FF, which is index 1,
     * KEYPAD_UP.
     */
    private final int mask_colors[] = { 0x000000, 0x0000FF,
                                          0xFF0000, 0x00FF00,
                                          0xFF00FF, 0xFFFF00 };
    
    private boolean isLandscape;
    /**
     * Starts at -1 so the constructor's first setKeypadState(KEYPAD_DEFAULT) counts as a change.
     * The listener is still null at that point, so no callback fires.
     */
    private int mKeypadState = -1;
    private Bitmap[] keypad_bitmaps;
    private Bitmap mask_bitmap;
    
    private int mAdjustedWidth;
    private int mAdjustedHeight;
    
    // The listener
    private KeypadListener mKeypadListener;

    
    /*
     * In landscape mode, Looks for images in  /assets/keypad_landscape
     * In portrait mode, looks for images in   /assets/keypad
     */
    public KeypadView(Context context) {
        super(context);
        
        mAdjustedWidth = UIUtils.getPixelsFromDip(KEYPAD_WIDTH);
        mAdjustedHeight = UIUtils.getPixelsFromDip(KEYPAD_HEIGHT);
        
        // Orientation decides which asset folder initImages reads, so it must be set before that
        // call.
        Configuration c = context.getResources().getConfiguration();
        isLandscape = (c.orientation == Configuration.ORIENTATION_LANDSCAPE);
        // An IOException while loading is rethrown as a RuntimeException that carries only its
        // message, so construction fails instead of completing.
        try {
            initImages();
        } catch (IOException ioe) {
            throw new RuntimeException (ioe.getMessage());
        }
        setKeypadState(KEYPAD_DEFAULT);
    }

    
    private void initImages() throws IOException {
        // Sized KEYPAD_MAX so each state constant from 0 to 5 has a slot; onDraw indexes this
        // array directly with mKeypadState.
        keypad_bitmaps = new Bitmap[KEYPAD_MAX];
        keypad_bitmaps[KEYPAD_DEFAULT] = getKeypadBitmap(KEYPAD_DEFAULT_IMAGE);
        keypad_bitmaps[KEYPAD_UP] = getKeypadBitmap(KEYPAD_UP_IMAGE);
        keypad_bitmaps[KEYPAD_RIGHT] = getKeypadBitmap(KEYPAD_RIGHT_IMAGE);
        keypad_bitmaps[KEYPAD_DOWN] = getKeypadBitmap(KEYPAD_DOWN_IMAGE);
        keypad_bitmaps[KEYPAD_LEFT] = getKeypadBitmap(KEYPAD_LEFT_IMAGE);
        keypad_bitmaps[KEYPAD_CENTER] = getKeypadBitmap(KEYPAD_CENTER_IMAGE);
        
        mask_bitmap = getKeypadBitmap(KEYPAD_MASK_IMAGE);
    }
    
    
    /**
     * Builds a class-path resource name such as /assets/keypad_landscape/keypad_up.png and reads
     * it through getClass().getResourceAsStream rather than the AssetManager.
     */
    private Bitmap getKeypadBitmap(String imageFileName) throws IOException {
        String path = "/assets/";
        if (isLandscape) {
            path += KEYPAD_BITMAPS_LANDSCAPE;
        } else {
            path += KEYPAD_BITMAPS_PORTRAIT;
        }
        path += "/" + imageFileName;
        InputStream is = getClass().getResourceAsStream(path);
        Bitmap source = BitmapFactory.decodeStream(is);
        // An image whose size differs from the adjusted pixel size is rescaled with filtering and
        // the decoded original is recycled. An image already at that size is returned as decoded.
        if (source.getWidth() != mAdjustedWidth || source.getHeight() != mAdjustedHeight) {
            Bitmap adjusted = Bitmap.createScaledBitmap(source, mAdjustedWidth, 
                    mAdjustedHeight, true);
            source.recycle();
            return adjusted;
        }
        return source;
    }

    
    /**
     * Does nothing when the state is unchanged, so repeated MOVE events over the same key neither
     * redraw nor notify. Otherwise it stores the new state, redraws and passes the old and new
     * indices to the listener.
     */
    public void setKeypadState(int newState) {
        if (mKeypadState != newState) {
            int oldState = mKeypadState;
            mKeypadState = newState;
            invalidate();
            if (oldState != newState && mKeypadListener != null) {
                mKeypadListener.onKeypadStateChanged(this, oldState, newState);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // fall through //
        case MotionEvent.ACTION_MOVE:
            // Touch coordinates are used directly as mask pixel coordinates. This works because
            // onMeasure gives the view exactly the mask's scaled size.
            int x = (int)event.getX();
            int y = (int)event.getY();
            // A finger dragged outside the mask returns the pad to KEYPAD_DEFAULT instead of
            // keeping the last key.
            if (x >= mask_bitmap.getWidth() || y >= mask_bitmap.getHeight() ||
                    x < 0 || y < 0) {
                setKeypadState(KEYPAD_DEFAULT);
                break;
            }
            int pixel = mask_bitmap.getPixel(x, y);
            // Strips alpha so that only RGB is compared with mask_colors.
            pixel &= 0x00FFFFFF;
            // A pixel that matches no entry, such as a blended edge color, leaves the current
            // state as it was.
            for (int i=0; i < KEYPAD_MAX; i++) {
                if (pixel == mask_colors[i]) {
                    setKeypadState(i);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // fall through //
        case MotionEvent.ACTION_CANCEL:
            setKeypadState(KEYPAD_DEFAULT);
            break;
        }

        // Returns true for every action so the view keeps receiving MOVE and UP events after the
        // DOWN.
        return true;
    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and asks for the adjusted pixel size, which is the
        // size of the bitmaps.
        setMeasuredDimension(mAdjustedWidth, mAdjustedHeight);
    }
    
    
    @Override
    protected void onDraw(Canvas c) {
        // mKeypadState must lie between 0 and KEYPAD_MAX-1 to pick a bitmap from keypad_bitmaps.
        Bitmap bmp = keypad_bitmaps[mKeypadState];
        c.drawBitmap(bmp, 0, 0, null);
    }
    
    
    /**
     * Listener 
     */
    
    public static interface KeypadListener {
        /**
         * Receives this view and the previous and new state constants. For touch-driven changes it
         * runs inside onTouchEvent, after the new state is stored.
         */
        void onKeypadStateChanged(View v, int oldKeypadState, int newKeypadState);
    }
    
    public void setKeypadListener(KeypadListener listener) {
        mKeypadListener = listener;
    }
    
    /**
     * Pixel size converted from the dp constants, matching the bitmaps and the measured size.
     */
    public int getAdjustedWidth() {
        return mAdjustedWidth;
    }
    
    public int getAdjustedHeight() {
        return mAdjustedHeight;
    }

}
