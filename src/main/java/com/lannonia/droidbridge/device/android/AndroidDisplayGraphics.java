/*
 * Draws MIDP Graphics calls onto a Canvas that wraps a bitmap, with one shared Paint holding the
 * colour, the font and the fill style. setBitmap builds a fresh canvas and reset brings back
 * black, the default font and a clip covering the whole bitmap. setClip replaces the canvas clip
 * instead of narrowing it. drawString and drawImage shift their point by the anchor before they
 * draw.
 */
package com.lannonia.droidbridge.device.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lannonia.droidbridge.device.interfaces.IImage;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that draws on an android.graphics.Canvas over a bitmap.
 */
public class AndroidDisplayGraphics extends Graphics {

    /**
     * getClipX and the other clip getters return these stored values, as last passed to setClip,
     * without asking the canvas.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Every draw uses this one Paint, so fillRect and drawString set its style to FILL each time.
     */
    private Paint mPaint = new Paint();
    private int mClipX;
    private int mClipY;
    private int mClipWidth;
    private int mClipHeight;

    public AndroidDisplayGraphics(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /**
     * Points this Graphics at another bitmap and resets its state.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // A new Canvas starts with a save count of 1, which setClip relies on.
        mCanvas = new Canvas(bitmap);
        // reset has to run after mCanvas is assigned, because setClip draws on it.
        reset();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Canvas getCanvas() {
        return mCanvas;
    }

    /**
     * Takes the surface a GameCanvas shows this buffer on; nothing here
     * draws with OpenGL, so it is not kept.
     */
    public void setOpenGLObject(Object object) {
    }

    /**
     * Back to the initial state: black, the default font, the whole bitmap
     * as clip.
     */
    public void reset() {
        setColor(0);
        setFont(null);
        setClip(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        mClipX = x;
        mClipY = y;
        mClipWidth = width;
        mClipHeight = height;
        // restoreToCount(1) drops the clip saved by the previous setClip, and save() records a
        // clean state the next call can drop in turn; without this, clipRect would intersect with
        // the old clip and a clip could only shrink.
        mCanvas.restoreToCount(1);
        mCanvas.save();
        mCanvas.clipRect(x, y, x + width, y + height);
    }

    @Override
    public int getClipX() {
        return mClipX;
    }

    @Override
    public int getClipY() {
        return mClipY;
    }

    @Override
    public int getClipWidth() {
        return mClipWidth;
    }

    @Override
    public int getClipHeight() {
        return mClipHeight;
    }

    @Override
    public void setColor(int rgb) {
        // MIDP colours carry no alpha, so the top byte is forced to opaque; 0x00ff00 becomes
        // 0xff00ff00.
        mPaint.setColor(0xff000000 | rgb);
    }

    @Override
    public void setFont(Font font) {
        // A null font falls back to the default font, which is how reset sets it.
        AndroidDeviceDisplay.setupPaint(mPaint, font == null ? Font.getDefaultFont() : font);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        mPaint.setStyle(Paint.Style.FILL);
        mCanvas.drawRect(x, y, x + width, y + height, mPaint);
    }

    @Override
    public void drawString(String str, int x, int y, int anchor) {
        // An anchor of 0 is treated as TOP | LEFT.
        if (anchor == 0) {
            anchor = TOP | LEFT;
        }
        // VCENTER is refused for text; with BASELINE, neither TOP nor BOTTOM applies and y stays
        // the baseline that drawText expects.
        if ((anchor & VCENTER) != 0) {
            throw new IllegalArgumentException("anchor");
        }
        if ((anchor & HCENTER) != 0) {
            // The width is cast before halving, so 41.7 becomes 41 and shifts x by 20.
            x -= (int) mPaint.measureText(str) / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= (int) mPaint.measureText(str);
        }
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        if ((anchor & TOP) != 0) {
            // ascent is negative, so a top y of 10 with ascent -12 gives a baseline of 22; descent
            // is positive, so BOTTOM moves the baseline up.
            y -= fm.ascent;
        } else if ((anchor & BOTTOM) != 0) {
            y -= fm.descent;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mCanvas.drawText(str, x, y, mPaint);
    }

    @Override
    public void drawImage(Image img, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = TOP | LEFT;
        }
        // BASELINE is refused for images.
        if ((anchor & BASELINE) != 0) {
            throw new IllegalArgumentException("anchor");
        }
        if ((anchor & HCENTER) != 0) {
            x -= img.getWidth() / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= img.getWidth();
        }
        if ((anchor & VCENTER) != 0) {
            y -= img.getHeight() / 2;
        } else if ((anchor & BOTTOM) != 0) {
            y -= img.getHeight();
        }
        // The image has to be an IImage for the cast to work.
        mCanvas.drawBitmap(((IImage) img).getBitmap(), x, y, null);
    }
}
