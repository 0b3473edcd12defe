/*
 * Wraps a Bitmap as a J2ME Image whose width and height are read from the bitmap on each call.
 */
package com.lannonia.droidbridge.device;

import android.graphics.Bitmap;

import com.lannonia.droidbridge.device.interfaces.IImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image that cannot be drawn into, e.g. one loaded from a resource.
 */
public class ImmutableImage extends Image implements IImage {

    /**
     * Stored as given; a null bitmap makes getWidth and getHeight throw NullPointerException.
     */
    private Bitmap bitmap;

    public ImmutableImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Graphics getGraphics() {
        // Drawing is refused here, unlike MutableImage, which hands out a Graphics over its
        // bitmap.
        throw new IllegalStateException("image is immutable");
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public boolean isMutable() {
        return false;
    }
}
