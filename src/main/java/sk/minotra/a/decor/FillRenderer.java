/*
 * Paints Panel widgets as a solid rectangle in a fixed color, skipping the fill when the color is
 * -1. Other widget types are left untouched. The content area is the widget's full bounds, and the
 * preferred size is zero.
 */
package sk.minotra.a.decor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.game.BoundsProvider;
import sk.minotra.game.Panel;
import sk.minotra.game.Rect2;
import sk.minotra.game.Widget;

/**
 * A renderer object that simply fills the bounds of a panel with its color.
 */
public final class FillRenderer implements BoundsProvider {
    @Override
    public final Rect2 getBounds(final Widget item) {
        return new Rect2(item.getBounds());
    }

    @Override
    public final void paintItem(final Graphics g, final Rect2 clip, final Widget item) {
        // Non-panels return before the clip is touched.
        if (!(item instanceof Panel)) {
            return;
        }
        g.setClip(clip.left, clip.top, clip.width, clip.height);
        if (color != -1) {
            g.setColor(color);
        }
        if (color != -1) {
            g.fillRect(item.getBounds().left, item.getBounds().top, item.getBounds().width, item.getBounds().height);
        }
    }

    /**
     * The fill color used for every panel this renderer paints.
     */
    private int color = 0x333333;
    private Sprite sprite = null;

    @Override
    public final Rect2 getPreferredBounds(final Widget item) {
        return new Rect2(0,0,0,0);
    }
}
