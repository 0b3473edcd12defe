package com.lannonia.droidbridge.device;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lannonia.droidbridge.device.android.AndroidDisplayGraphics;
import com.lannonia.droidbridge.device.interfaces.IImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image over a mutable bitmap, drawn into through Graphics.
 */
public class MutableImage extends Image implements IImage {

    private Bitmap bitmap;

    /**
     * A new white image.
     */
    public MutableImage(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
    }

    public MutableImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A new Graphics that draws into this image.
     */
    @Override
    public Graphics getGraphics() {
        return new AndroidDisplayGraphics(bitmap);
    }

    /**
     * Points a Graphics handed out earlier at this image, e.g. after the
     * image replaced a buffer of another size.
     */
    public void attachGraphics(AndroidDisplayGraphics graphics) {
        graphics.setBitmap(bitmap);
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
        return true;
    }
}
