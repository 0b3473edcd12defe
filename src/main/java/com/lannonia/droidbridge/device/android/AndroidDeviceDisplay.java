package com.lannonia.droidbridge.device.android;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.MIDletPreferences;
import com.lannonia.droidbridge.device.DeviceDisplay;
import com.lannonia.droidbridge.device.interfaces.IImage;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The Android display as the MIDlet sees it. It reads the display
 * preferences once and, with scale to fit, works out where the MIDlet's
 * screen lands on the real area.
 */
public class AndroidDeviceDisplay implements DeviceDisplay {

    public static boolean sScaleToFit;
    public static int sMidletOrgWidth;
    public static int sMidletOrgHeight;
    public static Rect sScaledRect = new Rect();
    public static float sScaleFactorX = 1.0f;
    public static float sScaleFactorY = 1.0f;
    public static Paint sScalePaint;

    public static boolean sCanvasPaintFillRectHack;
    public static int sCanvasPaintFillRectColor;
    public static boolean sUse16bitBitmaps;

    private static boolean sScaleToFitKeepAspect;
    private static int sSmallFontSize = 12;
    private static int sMediumFontSize = 16;
    private static int sLargeFontSize = 20;

    public AndroidDeviceDisplay(MIDLetManager manager) {
        MIDletPreferences prefs = manager.getMIDletPreferences();
        sScaleToFit = prefs.getScaleToFit();
        sMidletOrgWidth = prefs.getMidletOrgWidth();
        sMidletOrgHeight = prefs.getMidletOrgHeight();
        sScaleToFitKeepAspect = prefs.getScaleToFitKeepAspect();
        sScalePaint = prefs.getScaleToFitFilter() ? new Paint(Paint.FILTER_BITMAP_FLAG) : null;
        sCanvasPaintFillRectHack = prefs.getCanvasPaintFillRectHack();
        sCanvasPaintFillRectColor = prefs.getCanvasPaintFillRectColor();
        sUse16bitBitmaps = prefs.getUse16bitBitmaps();
        sSmallFontSize = prefs.getLCDUISmallFontSize();
        sMediumFontSize = prefs.getLCDUIMediumFontSize();
        sLargeFontSize = prefs.getLCDUILargeFontSize();
        sScaledRect.set(0, 0, sMidletOrgWidth, sMidletOrgHeight);
    }

    /**
     * Works out the scaled rectangle and factors for a real area of the
     * given size: the MIDlet's screen stretched to it or, keeping the
     * aspect, as large as it fits, centred.
     */
    public static void setRealArea(int width, int height) {
        if (!sScaleToFit || width <= 0 || height <= 0) {
            return;
        }
        float fx = (float) width / sMidletOrgWidth;
        float fy = (float) height / sMidletOrgHeight;
        if (sScaleToFitKeepAspect) {
            fx = fy = Math.min(fx, fy);
        }
        int w = Math.round(sMidletOrgWidth * fx);
        int h = Math.round(sMidletOrgHeight * fy);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        sScaledRect = new Rect(left, top, left + w, top + h);
        sScaleFactorX = fx;
        sScaleFactorY = fy;
    }

    /**
     * Sets a Paint up to draw and measure text in the given font.
     */
    public static void setupPaint(Paint paint, Font font) {
        int size = font.getSize() == Font.SIZE_SMALL ? sSmallFontSize
                : font.getSize() == Font.SIZE_LARGE ? sLargeFontSize : sMediumFontSize;
        Typeface family = font.getFace() == Font.FACE_MONOSPACE ? Typeface.MONOSPACE
                : font.getFace() == Font.FACE_PROPORTIONAL ? Typeface.SERIF : Typeface.SANS_SERIF;
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setTypeface(Typeface.create(family, font.getStyle() & (Font.STYLE_BOLD | Font.STYLE_ITALIC)));
        paint.setUnderlineText((font.getStyle() & Font.STYLE_UNDERLINED) != 0);
    }

    /**
     * The bitmap of a MIDP image, null for null.
     */
    public static Bitmap getAndroidBitmap(Image image) {
        return image == null ? null : ((IImage) image).getBitmap();
    }

    public int numAlphaLevels() {
        return 256;
    }

    public int numColors() {
        return sUse16bitBitmaps ? 1 << 16 : 1 << 24;
    }

    public boolean isColor() {
        return true;
    }
}
