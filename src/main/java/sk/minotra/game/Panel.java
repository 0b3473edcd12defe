/*
 * Container used as one layer of the GameView stack, adding left and right soft key item slots and
 * a lock flag.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

public final class Panel extends Container
{
	private boolean locked = false;

	private Widget leftSoftKeyItem = null;

	private Widget rightSoftKeyItem = null;

	public Panel(BoundsProvider context, Graphics g)
	{
		super(context, g);
	}


	public final Widget getRightSoftKeyItem()
	{
		return rightSoftKeyItem;
	}

	public final void setLeftSoftKeyItem(Widget item)
	{
		leftSoftKeyItem = item;
	}

	public final void setRightSoftKeyItem(Widget item)
	{
		rightSoftKeyItem = item;
	}

	/**
	 * Locking also invalidates; GameView treats a locked top panel as needing every lower layer
	 * repainted, then calls unlock.
	 */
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

	public final Widget getLeftSoftKeyItem()
	{
		return leftSoftKeyItem;
	}
}
