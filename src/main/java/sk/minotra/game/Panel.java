package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

public final class Panel extends Container
{
	private boolean locked = false;

	private Widget activeItem = null;

	private Widget focusItem = null;

	public Panel(BoundsProvider context, Graphics g)
	{
		super(context, g);
	}


	public final Widget getFocusItem()
	{
		return focusItem;
	}

	public final void setActiveItem(Widget item)
	{
		activeItem = item;
	}

	public final void setFocusItem(Widget item)
	{
		focusItem = item;
	}

	public final void lock()
	{
		locked = true;
		invalidate();
	}

	public final void unlock()
	{
		locked = false;
	}

	public final boolean isLocked()
	{
		return locked;
	}

	public final Widget getActiveItem()
	{
		return activeItem;
	}
}
