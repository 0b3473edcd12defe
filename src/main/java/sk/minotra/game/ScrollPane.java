/*
 * Viewport that holds its children in an inner content container and scrolls by translating that
 * container. Child management, lookups and context are forwarded to the content. The pane listens
 * to the content's events to turn pointer movement into scrolling and to relay other events to its
 * own listener.
 */
package sk.minotra.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sk.minotra.graphics.state.EventListener;
import sk.minotra.graphics.state.SpriteState;

public class ScrollPane extends Container implements EventListener
{
	protected Container content;
	private int scrollX;
	private int scrollY;
	private int unusedX;
	private int maxScrollY;
	private int lastTouchX;
	private int lastTouchY;

	public ScrollPane(BoundsProvider context, Graphics g)
	{
		// The outer pane gets no context of its own; getContext returns the content's instead.
		super(null, g);

		Container container = new Container(context, g);
		content = container;
		// Listening to the content is what routes its touch and drag events into handleEvent.
		container.setListener(this);
		super.addChild(container);

		scrollX = 0;
		scrollY = 0;
		unusedX = 0;
		maxScrollY = 0;
		lastTouchX = 0;
		lastTouchY = 0;
	}

	private void updateContentBounds()
	{
		content.setBounds(new Rect2(getBounds().left, getBounds().top, getBounds().width, getBounds().height));
	}

	@Override
	public final Vector getChildren()
	{
		return content.getChildren();
	}

	@Override
	public final Widget findChildByIndex(int index)
	{
		return content.findChildByIndex(index);
	}

	@Override
	public void handleEvent(SpriteState event)
	{
		if (event.getOwner() == null)
		{
			if (event.getType() == 22)
			{
				scrollBy(-(((ScrollBar) null).getValue() - scrollX), 0);
				content.invalidate();
			}
		}
		else if (event.getOwner() == null)
		{
			if (event.getType() == 22)
			{
				scrollBy(0, -(((ScrollBar) null).getValue() - scrollY));
				content.invalidate();
			}
		}
		else if (event.getOwner() == content)
		{
			if (event.getType() == 24)
			{
				// Type 24 records the touch point, and each type 23 scrolls by the movement since
				// the previous point.
				lastTouchX = event.getX();
				lastTouchY = event.getY();
			}
			else if (event.getType() == 23)
			{
				int deltaY = event.getY() - lastTouchY;

				scrollBy(event.getX() - lastTouchX, deltaY);

				lastTouchY = event.getY();
				lastTouchX = event.getX();

				invalidate();
			}
			else if (event.getType() == 13)
			{
				sendEvent(getListener(), (short) 13);
			}
			else if (event.getType() == 0)
			{
				sendEvent(getListener(), (short) 0);
			}
		}
	}

	@Override
	public final void addChild(Widget child)
	{
		content.addChild(child);
	}

	@Override
	public final void setBounds(Rect2 bounds)
	{
		super.setBounds(bounds);
		updateContentBounds();
	}

	public final void setScrollLimit(int limit)
	{
		// The result is how far the content exceeds the viewport, never below 0; a limit of 300
		// with a viewport height of 200 gives 100.
		maxScrollY = (limit - content.getContext().getBounds(content).height);

		if (maxScrollY < 0)
			maxScrollY = 0;

		updateContentBounds();
	}

	/**
	 * Clamps scrollY to the range 0 to maxScrollY and leaves scrollX at 0. With scrollY 90,
	 * maxScrollY 100 and dy -30, the step shrinks to -10, and a positive dy moves the content down
	 * and lowers scrollY.
	 */
	public final void scrollBy(int dx, int dy)
	{
		int i;
		
		if (scrollX - dx < 0)
			dx = scrollX;

		if (scrollY - dy < 0)
			dy = scrollY;

		if (scrollX - dx > 0)
			dx = -(0 - scrollX);

		if (scrollY - dy > (i = maxScrollY))
			dy = -(i - scrollY);

		scrollX -= dx;
		scrollY -= dy;
		content.translate(dx, dy);
		content.getBounds().left -= dx;
		content.getBounds().top -= dy;
		// The parent is invalidated when present, so the area around the pane is redrawn too.
		if (getParent() != null)
			getParent().invalidate();
		else
			invalidate();
	}

	@Override
	public final BoundsProvider getContext()
	{
		return content.getContext();
	}

	public final Rect2 getContentBounds()
	{
		return content.getBounds();
	}
}
