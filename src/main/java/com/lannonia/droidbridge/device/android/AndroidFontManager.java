/*
 * Answers MIDP font measurements with a Paint that setupPaint has configured for each Font. The
 * Paints are kept in a map so that each Font is set up once. Widths are rounded up, while the
 * height and the baseline come from the integer font metrics.
 */
package com.lannonia.droidbridge.device.android;

import android.graphics.Paint;

import com.lannonia.droidbridge.device.interfaces.FontManager;

import java.util.HashMap;

import javax.microedition.lcdui.Font;

/**
 * Font metrics of the MIDP fonts, measured with the paint that
 * AndroidDeviceDisplay sets up for drawing them.
 */
public class AndroidFontManager implements FontManager {

    private HashMap<Font, Paint> mPaints = new HashMap<Font, Paint>();

    /**
     * Synchronized so that callers on different threads do not race on the HashMap.
     */
    private synchronized Paint getPaint(Font font) {
        Paint paint = mPaints.get(font);
        if (paint == null) {
            paint = new Paint();
            AndroidDeviceDisplay.setupPaint(paint, font);
            mPaints.put(font, paint);
        }
        return paint;
    }

    public int stringWidth(Font font, String string) {
        // Rounding up keeps a width from coming out too small: 10.2 gives 11.
        return (int) Math.ceil(getPaint(font).measureText(string));
    }

    public int charWidth(Font font, char ch) {
        return charsWidth(font, new char[] { ch }, 0, 1);
    }

    public int charsWidth(Font font, char[] chars, int offset, int length) {
        return (int) Math.ceil(getPaint(font).measureText(chars, offset, length));
    }

    public int getHeight(Font font) {
        Paint.FontMetricsInt fm = getPaint(font).getFontMetricsInt();
        // ascent is negative: an ascent of -12 and a descent of 4 give a height of 16.
        return fm.descent - fm.ascent;
    }

    public int getBaselinePosition(Font font) {
        // Negating the ascent gives the distance from the top to the baseline, 12 in the example
        // above.
        return -getPaint(font).getFontMetricsInt().ascent;
    }
}
