/*
 * Holds a glyph atlas: one image with rows of glyphs, a character list whose rows are separated by
 * '\n', and a per-glyph advance array. The constructor finds each glyph's position in the atlas by
 * summing advances along its row. stringWidth and drawString look glyphs up by character.
 * drawString shows a glyph by clipping to its cell and drawing the whole atlas shifted so that
 * cell lands at the pen position. Characters not in the list, including spaces unless listed, move
 * the pen by spaceWidth and draw nothing.
 */
package sk.minotra.a.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.game.Rect2;

/**
 * BitmapFont draws text using bitmap fonts. Bitmap font is simple, it consists of single image
 * holding glyphs (images of letters), and arrays for positioning that glyph, before it is drawn
 * on screen.
 */
public final class BitmapFont {
    public BitmapFont(Image image, char[] chars, short[] advances, int letterSpacing, int spaceWidth) {
        this.image = image;
        this.advances = advances;
        this.spaceWidth = spaceWidth;
        this.letterSpacing = letterSpacing;
        // The row count is the number of newlines plus one, and the atlas height is split evenly
        // among the rows.
        int rows = 1;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\n') {
                rows++;
            }
        }

        lineHeight = image.getHeight() / rows;
        height = lineHeight;

        int x = 0, y = 0;
        // advances is indexed by glyph without counting the '\n' entries, so it needs one entry
        // for each non-newline character.
        this.chars = new char[chars.length - (rows - 1)];
        xOffsets = new short[this.chars.length];
        yOffsets = new short[this.chars.length];
        // For "AB\nC" with advances 5, 6, 7 and an image 20 pixels high, the line height is 10, A
        // sits at (0,0), B at (5,0) and C at (0,10).
        for (int i = 0, n = 0; i < chars.length; i++) {
            if (chars[i] == '\n') {
                y += lineHeight;
                x = 0;
                continue;
            }
            this.chars[n] = chars[i];
            xOffsets[n] = (short) x;
            yOffsets[n] = (short) y;
            x += advances[n];
            n++;
        }
    }


    private int indexOf(final char c) {
        // The search runs from the end, so a duplicated character maps to its last entry. Each
        // lookup is linear in the glyph count, and -1 means the character is missing.
        for (int i = chars.length - 1; i >= 0; i--) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final int stringWidth(char[] str) {
        int width = 0;
        for (int i = str.length - 1; i >= 0; i--) {
            final int charIndex = indexOf(str[i]);
            if (charIndex == -1) {
                width += spaceWidth;
            } else {
                // letterSpacing is added for every position except index 0, so "AB" with advances
                // 5 and 6 and spacing 1 measures 6+1+5 = 12.
                width += advances[charIndex] + (i == 0 ? 0 : letterSpacing);
            }
        }
        return width;
    }

    public final void drawString(Graphics g, char[] str, int x, int y, int anchor) {
        int count = str.length;
        // The caller's clip is saved because each glyph narrows the clip while it is drawn.
        final Rect2 clip = new Rect2(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        for (int i = 0; i < count; i++) {
            final int charIndex = indexOf(str[i]);
            if (charIndex == -1) {
                x += spaceWidth;
                continue;
            }

            // Glyphs wholly outside the clip are not drawn, but the pen still advances past them.
            if (advances[charIndex] + x > clip.left && x < clip.left + clip.width &&
                lineHeight + y > clip.top && y < clip.top + clip.height) {

                // The glyph cell is cropped to the clip on each side, so drawing never widens the
                // caller's clip.
                Rect2 glyphRect = new Rect2(x, y, advances[charIndex], lineHeight);
                if (x < clip.left) {
                    glyphRect.left = clip.left;
                    glyphRect.width= advances[charIndex] - (clip.left - x);
                }
                if (y < clip.top) {
                    glyphRect.top = clip.top;
                    glyphRect.height = lineHeight - (clip.top - y);
                }
                if (glyphRect.left + glyphRect.width > clip.left + clip.width) {
                    glyphRect.width -= (glyphRect.left + glyphRect.width) - (clip.left + clip.width);
                }
                if (glyphRect.top + glyphRect.height > clip.top + clip.height) {
                    glyphRect.height -= (glyphRect.top + glyphRect.height) - (clip.top + clip.height);
                }
                g.setClip(glyphRect.left, glyphRect.top, glyphRect.width, glyphRect.height);
                // The atlas is shifted by the glyph's offset: glyph C at offset (0,10) drawn at
                // (100,50) puts the image at (100,40), and the clip shows only C.
                g.drawImage(image, x - xOffsets[charIndex], y - yOffsets[charIndex], Graphics.LEFT | Graphics.TOP);
            }

            // Unlike stringWidth, spacing is added after every drawn glyph, including the last
            // one.
            x += advances[charIndex] + letterSpacing;
        }
        // The caller's clip is restored after every glyph has been drawn.
        g.setClip(clip.left, clip.top, clip.width, clip.height);
    }

    /**
     * The same value as the line height.
     */
    public final int getHeight() {
        return height;
    }

    private Image image = null;
    private short[] advances = null;
    private short[] xOffsets = null;
    private short[] yOffsets = null;
    private char[] chars = null;
    private int lineHeight = 0;
    private int height = 0;
    private int spaceWidth = 0;
    private int letterSpacing = 0;
}
