/*
 * Uses the same drawing plan as the bitmap variant, but with a platform Font. The item's
 * background is filled according to its focus state. Then a String is drawn horizontally centered
 * in the focused or normal text color, or an Image is centered in the bounds. The preferred size
 * comes from the font's string width and height, with the width rounded up to even.
 */
package sk.minotra.a.decor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.game.BoundsProvider;
import sk.minotra.game.Rect2;
import sk.minotra.game.ValueItem;
import sk.minotra.game.Widget;

/**
 * A renderer object that draws ValueItems using given fonts
 */
public final class FontTextRenderer implements BoundsProvider {

    @Override
    public final Rect2 getBounds(final Widget item) {
        return new Rect2(item.getBounds());
    }

    /**
     * A value of -1 disables the fill behind unfocused items.
     */
    public final void setBackgroundColor(final int color) {
        this.backgroundColor = color;
    }

    public final void setFont(final Font font) {
        this.font = font;
    }

    @Override
    public final void paintItem(final Graphics g, final Rect2 clip, final Widget item) {
        // Anything that is not a ValueItem is ignored, and the clip is left as it was.
        if (!(item instanceof ValueItem)) {
            return;
        }
        g.setClip(clip.left, clip.top, clip.width, clip.height);
        element = (ValueItem) item;
        // Focused items use the selected background and other items the normal one; a color of -1
        // skips that fill.
        if (element.isFocusPathValid()) {
            if (selectedBackgroundColor != -1) {
                g.setColor(selectedBackgroundColor);
                g.fillRect(item.getBounds().left, item.getBounds().top, item.getBounds().width, item.getBounds().height);
            }
        } else {
            if (backgroundColor != -1) {
                g.setColor(backgroundColor);
                g.fillRect(item.getBounds().left, item.getBounds().top, item.getBounds().width, item.getBounds().height);
            }
        }
        if (element.getValue() instanceof String) {
            // Without a font, strings are not drawn, though the background is still filled.
            if (font != null) {
                g.setFont(font);
                if (element.isFocusPathValid()) {
                    g.setColor(selectedTextColor);
                } else {
                    g.setColor(textColor);
                }
                // HCENTER centers the text horizontally. Vertical centering uses a TOP anchor
                // shifted up by half the font height, so centerY 40 and height 14 give a top of
                // 33.
                g.drawString((String)element.getValue(), item.getBounds().getCenterX(), item.getBounds().getCenterY() - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (element.getValue() instanceof Image) {
            g.drawImage((Image)element.getValue(), item.getBounds().getCenterX(), item.getBounds().getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    /**
     * The item currently being painted; paintItem reassigns it on every call.
     */
    private ValueItem element = null;
    private Font font;

    @Override
    public final Rect2 getPreferredBounds(final Widget item) {
        int width;
        // The cast is unchecked, so only ValueItems may be passed here, unlike paintItem, which
        // filters by type.
        if (((ValueItem) item).getValue() instanceof String) {
            width = font == null ? 0 : font.stringWidth((String) ((ValueItem) item).getValue());
        } else if (((ValueItem) item).getValue() instanceof Image) {
            width = ((Image) ((ValueItem) item).getValue()).getWidth();
        } else {
            width = 0;
        }
        // Odd widths are rounded up to even, so 15 becomes 16 and centering by halves stays
        // symmetric.
        width += width % 2 == 1 ? 1 : 0;
        // The height is 0 without a font, even for image items.
        return new Rect2(0, 0, width, font == null ? 0 : font.getHeight());
    }

    public final void clearTextColor(int color) {
        // Sets the unfocused text color to black.
        textColor = 0x000000;
    }


    private int backgroundColor = 0x333333;
    private int selectedBackgroundColor = 0xff0000;
    /**
     * Both text colors default to white; only the unfocused one can be changed in this class.
     */
    private int textColor = 0xffffff;
    private int selectedTextColor = 0xffffff;
    private Sprite sprite = null;
    private Sprite selectedSprite = null;
}
