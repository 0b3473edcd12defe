/*
 * Paints a ValueItem's value centered in its bounds: a String is drawn with a BitmapFont and an
 * Image with Graphics.drawImage. Before that it fills the bounds with one of two background
 * colors, chosen by whether the item's focus path is valid; the font is switched the same way. A
 * color of -1 turns the matching fill off. getPreferredBounds measures text with the regular font,
 * so setFont should be called before a layout asks for sizes.
 */
package sk.minotra.a.decor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.a.text.BitmapFont;
import sk.minotra.game.BoundsProvider;
import sk.minotra.game.Rect2;
import sk.minotra.game.ValueItem;
import sk.minotra.game.Widget;

/**
 * A renderer object that draws ValueItems using a given bitmap font.
 */
public final class BitmapTextRenderer implements BoundsProvider {

    /**
     * The content area is the widget's full bounds, with no inset.
     */
    @Override
    public final Rect2 getBounds(final Widget item) {
        return new Rect2(item.getBounds());
    }

    public final void disableBackground(final int color) {
        // Stores -1, which paintItem treats as "no fill" for unfocused items.
        backgroundColor = -1;
    }

    public final void setFont(final BitmapFont font) {
        this.font = font;
    }

    @Override
    public final void paintItem(final Graphics g, final Rect2 clip, final Widget item) {
        if (!(item instanceof ValueItem)) {
            return;
        }
        // The clip is set first so that both the background fill and the text stay inside the area
        // being repainted.
        g.setClip(clip.left, clip.top, clip.width, clip.height);
        element = (ValueItem) item;
        // Focused items get the selected color and other items get the normal one; either fill is
        // skipped when its color is -1.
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
            final String str = (String) element.getValue();
            // active?
            if (element.isFocusPathValid() && selectedFont != null) {
                // Centering is done by hand: x is centerX minus half the string width, so centerX
                // 50 and width 20 give x 40; y is found the same way from half the font height.
                selectedFont.drawString(g, str.toCharArray(), item.getBounds().getCenterX() - selectedFont.stringWidth(str.toCharArray()) / 2, item.getBounds().getCenterY() - selectedFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                // The regular font is used when the item is unfocused, and also when it is focused
                // but no selected font is set; with no font at all the text is not drawn.
                if (font != null) {
                    font.drawString(g, str.toCharArray(), item.getBounds().getCenterX() - font.stringWidth(str.toCharArray()) / 2, item.getBounds().getCenterY() - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else if (element.getValue() instanceof Image) {
            // Images are centered by the anchor flags rather than by arithmetic.
            g.drawImage((Image)element.getValue(), item.getBounds().getCenterX(), item.getBounds().getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Set font for selected strings
     */
    public final void setSelectedFont(final BitmapFont font) {
        selectedFont = font;
    }

    /**
     * The item currently being painted; paintItem assigns it on every call.
     */
    private ValueItem element = null;

    @Override
    public final Rect2 getPreferredBounds(final Widget item) {
        int width;
        // The cast is unchecked, so only ValueItems may be passed here, unlike paintItem, which
        // filters by type. Text width always comes from the regular font.
        if (((ValueItem) item).getValue() instanceof String) {
            width = font == null ? 0 : font.stringWidth(((String) ((ValueItem) item).getValue()).toCharArray());
        } else if (((ValueItem) item).getValue() instanceof Image) {
            width = ((Image) ((ValueItem) item).getValue()).getWidth();
        } else {
            width = 0;
        }
        // An odd width is rounded up to even, so 37 becomes 38 and halving it for centering drops
        // no pixel.
        final int additional = width % 2 == 1 ? 1 : 0;
        // The height is the font's line height even for images, and 0 when no font is set.
        return new Rect2(0, 0, width + additional, font == null ? 0 : font.getLineHeight());
    }

    public final void disableSelectedBackground(int color) {
        // Stores -1, so paintItem skips the fill behind focused items.
        selectedBackgroundColor = -1;
    }

    /**
     * Setting either color to -1 disables that fill.
     */
    private int backgroundColor = 0x333333;
    private int selectedBackgroundColor = 0xff0000;
    private Sprite sprite = null;
    private Sprite selectedSprite = null;
    private BitmapFont font = null;
    private BitmapFont selectedFont = null;
}
