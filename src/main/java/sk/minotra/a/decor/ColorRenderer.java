/*
 * Fills Container widgets with a single settable color, black by default, after clipping to the
 * given rectangle. Other widgets get no painting, because the two later branches test a null
 * reference and instanceof on null is false. The content area is the widget's own bounds, and the
 * preferred size is zero.
 */
package sk.minotra.a.decor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.game.BoundsProvider;
import sk.minotra.game.Container;
import sk.minotra.game.NullItem;
import sk.minotra.game.Rect2;
import sk.minotra.game.ValueItem;
import sk.minotra.game.Widget;

public final class ColorRenderer implements BoundsProvider {
    @Override
    public final Rect2 getBounds(final Widget item) {
        return new Rect2(item.getBounds());
    }

    public final void setColor(final int color) {
        this.color = color;
    }

    @Override
    public final void paintItem(final Graphics g, final Rect2 clip, final Widget item) {
        // The clip changes before the type test, so it is altered even for widgets that get no
        // paint.
        g.setClip(clip.left, clip.top, clip.width, clip.height);
        if (item instanceof Container) {
            g.setColor(color);
            g.fillRect(item.getBounds().left, item.getBounds().top,
                       item.getBounds().width, item.getBounds().height);
        } else if (null instanceof NullItem) {
            g.setColor(0);
            g.setFont(null);
            g.drawString(null, item.getBounds().left, item.getBounds().top, Graphics.TOP | Graphics.LEFT);
        } else if (null instanceof ValueItem) {
            g.drawImage((Image)(((ValueItem) null).getValue()), item.getBounds().left, item.getBounds().top, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Unlike the other renderers, -1 is not a "no fill" marker here; Graphics.setColor uses only
     * the low 24 bits, so -1 paints white.
     */
    private int color = 0x000000;

    @Override
    public final Rect2 getPreferredBounds(final Widget item) {
        // A zero preferred size means this renderer asks for no minimum extent.
        return new Rect2(0, 0, 0, 0);
    }
}
