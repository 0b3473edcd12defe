/*
 * Draws a container background from a 3x3 tile sprite. The edge tiles are repeated along the top
 * and bottom and then along the left and right, each pass clipped to a band so partial tiles do
 * not spill into the corners. The four corner tiles go on after that, and the inside is filled
 * with a solid color. Without a sprite it is a plain color fill. getBounds and getPreferredBounds
 * both use the tile size, so the usable area is inset by one tile on each side and the minimum
 * size holds two tiles per axis.
 */
package sk.minotra.a.decor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.game.BoundsProvider;
import sk.minotra.game.Container;
import sk.minotra.game.Rect2;
import sk.minotra.game.Widget;

/**
 * A renderer object that renders a background sprite using nine-patch scheme.
 */
public final class NinePatchRenderer implements BoundsProvider {
    /**
     * Retrieve the area inside the bounds that is safe to use.
     */
    @Override
    public final Rect2 getBounds(final Widget item) {
        // The bounds are inset by one tile on each side, so bounds of 10,10 and 50x40 with 8x6
        // tiles give 18,16 and 34x28.
        return sprite != null
                ? new Rect2(item.getBounds().left + sprite.getWidth(),
                            item.getBounds().top + sprite.getHeight(),
                            item.getBounds().width - (sprite.getWidth() << 1),
                            item.getBounds().height - (sprite.getHeight() << 1))
                : new Rect2(item.getBounds());
    }

    public final void setColor(final int color) {
        this.color = color;
    }

    @Override
    public final void paintItem(final Graphics g, final Rect2 clip, final Widget item) {
        if (!(item instanceof Container)) {
            return;
        }
        g.setClip(clip.left, clip.top, clip.width, clip.height);
        // The color is set once here and reused by the center fill at the end.
        if (color != -1) {
            g.setColor(color);
        }

        if (sprite == null) {
            if (color != -1) {
                g.fillRect(item.getBounds().left, item.getBounds().top, item.getBounds().width, item.getBounds().height);
            }
        } else {
            // Assume sprite contains 9 squares, mapped like so:
            // 0 1 2
            // 3 4 5
            // 6 7 8

            // area in which we will be drawing
            final Sprite spr = sprite;
            final Rect2 area = item.getBounds();

            // range covered by the edge tiles
            int startX = area.left + spr.getWidth();
            // startX and startY are where the edge runs begin, just past the corner tiles; endX
            // and endY are where the right and bottom tiles start.
            int startY = area.top + spr.getHeight();
            int endX = area.getRight() - spr.getWidth();
            int endY = area.getBottom() - spr.getHeight();

            // This band spans the area between the left and right corner columns at full height,
            // so the top and bottom edge tiles are cut off before they reach the corners.
            Rect2 box = new Rect2(startX, area.top, area.width - (spr.getWidth() << 1), area.height);
            Rect2 visibleBox = clip.intersection(box);
            if (visibleBox != null) {
                g.setClip(visibleBox.left, visibleBox.top, visibleBox.width, visibleBox.height);

                // Tiles are placed every tile width from startX. With startX 18, an 8-pixel tile
                // and a band ending at 52, tiles land at 18, 26, 34, 42 and 50, and the last one
                // is clipped at 52.
                for (int x = startX; x < endX; x += spr.getWidth()) {
                    // Frames are numbered row by row, so 1 and 7 are the top and bottom edge
                    // tiles.
                    spr.setFrame(1);
                    spr.setPosition(x, area.top);
                    spr.paint(g);
                    spr.setFrame(7);
                    spr.setPosition(x, endY);
                    spr.paint(g);
                }

                // The same box is reused as the band between the top and bottom tile rows, at full
                // width.
                box.left = area.left;
                box.top = startY;
                box.width = area.width;
                box.height = area.height - (spr.getHeight() << 1);

                visibleBox = clip.intersection(box);

                if (visibleBox != null) {

                    g.setClip(visibleBox.left, visibleBox.top, visibleBox.width, visibleBox.height);
                    for (int y = startY; y < endY; y += spr.getHeight()) {
                        // Frames 3 and 5 are the left and right edge tiles.
                        spr.setFrame(3);
                        spr.setPosition(area.left, y);
                        spr.paint(g);
                        spr.setFrame(5);
                        spr.setPosition(endX, y);
                        spr.paint(g);
                    }
                    // The caller's clip is restored so the corner tiles are not cut by the edge
                    // bands.
                    g.setClip(clip.left, clip.top, clip.width, clip.height);

                    // The corners use frames 0, 2, 6 and 8, placed flush with the four corners of
                    // the bounds.
                    spr.setFrame(0);
                    spr.setPosition(area.left, area.top);
                    spr.paint(g);


                    spr.setFrame(2);
                    spr.setPosition(area.getRight() - spr.getWidth(),
                                    area.top);
                    spr.paint(g);

                    spr.setFrame(6);
                    spr.setPosition(area.left,
                                    area.getBottom() - spr.getHeight());
                    spr.paint(g);

                    spr.setFrame(8);
                    spr.setPosition(area.getRight() - spr.getWidth(),
                                    area.getBottom() - spr.getHeight());
                    spr.paint(g);
                    g.setClip(clip.left, clip.top, clip.width, clip.height);
                }

            }
            // The center fill covers the same inset rectangle that getBounds returns, inside the
            // edge tiles.
            if (color != -1) {
                g.fillRect(item.getBounds().left + sprite.getWidth(), item.getBounds().top + sprite.getHeight(),
                           item.getBounds().width - (sprite.getWidth() << 1), item.getBounds().height - (sprite.getHeight() << 1));
            }
        }
    }

    /**
     * Set bg sprite (9 frames, organized in three rows)
     */
    public final void setSprite(final Sprite sprite) {
        // The sprite is expected to hold frames 0 to 8 in row order; Images.createSprite, which
        // cuts an image into thirds each way, produces that layout.
        this.sprite = sprite;
    }

    private int color = 0x333333;
    private Sprite sprite = null;

    @Override
    public final Rect2 getPreferredBounds(final Widget item) {
        // The minimum size is two tiles per axis so the corner tiles never overlap; it is zero
        // without a sprite.
        return new Rect2(0, 0, sprite != null ? sprite.getWidth() << 1 : 0, sprite != null ? sprite.getHeight() << 1 : 0);
    }
}
