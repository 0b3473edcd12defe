/*
 * Paints a widget inside given bounds and reports its current and preferred rectangles.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

public abstract interface BoundsProvider
{
	public abstract void paintItem(Graphics g, Rect2 b, Widget w);

	public abstract Rect2 getBounds(Widget w);

	public abstract Rect2 getPreferredBounds(Widget w);
}
