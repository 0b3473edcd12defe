/*
 * Scrolling list screen that keeps the focused item in view after key navigation and scrolls by 10
 * pixels when nothing is focused. It also drops a type 0 content event that follows a type 23 one.
 */
package sk.minotra.game;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.graphics.state.SpriteState;

public final class ListScreen extends ScrollPane
{
	private boolean swallowNext = false;
	private boolean acceptKeys = true;

	public ListScreen(BoundsProvider context, Graphics g)
	{
		super(context, g);
	}

	/**
	 * The limit is the lowest child bottom measured from the content top. Bottoms up to 350 with a
	 * top of 50 give 300, from which setScrollLimit subtracts the viewport height.
	 */
	public final void updateScrollLimit()
	{
		int i = 0;

		synchronized (content.children)
		{
			Enumeration elements = content.children.elements();

			while (elements.hasMoreElements())
			{
				Widget widget = (Widget) elements.nextElement();

				if (widget.getBounds().getBottom() > i)
					i = widget.getBounds().getBottom();
			}
		}

		setScrollLimit(i - content.getContext().getBounds(content).top);
	}

	@Override
	public final boolean handleKey(short type, int keyCode, int gameAction)
	{
		boolean handled;

		if ((super.handleKey(type, keyCode, gameAction)) && (content.getFocused() != null))
		{
			Rect2 focusedBounds = content.getFocused().getBounds();
			Rect2 contentBounds = content.getBounds();

			// Each edge check scrolls just enough to bring that edge of the focused item inside
			// the content bounds; a focused bottom of 260 against 240 scrolls by -20.
			if (focusedBounds.getRight() > contentBounds.getRight())
				scrollBy(contentBounds.getRight() - focusedBounds.getRight(), 0);

			if (focusedBounds.getBottom() > contentBounds.getBottom())
				scrollBy(0, contentBounds.getBottom() - focusedBounds.getBottom());

			if (focusedBounds.left < contentBounds.left)
				scrollBy(contentBounds.left - focusedBounds.left, 0);

			if (focusedBounds.top < contentBounds.top)
				scrollBy(0, contentBounds.top - focusedBounds.top);

			handled = true;
		}
		else if ((type == 0) && ((gameAction == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM5) || (keyCode == GameView.clearKey)))
		{
			sendEvent(getListener(), (short) 0, Canvas.KEY_NUM5, Canvas.FIRE);

			handled = true;
		}
		else
		{
			if (content.getFocused() == null)
			{
				if ((gameAction == Canvas.DOWN) || (gameAction == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM8) || (keyCode == Canvas.KEY_NUM6))
				{
					scrollBy(0, -10);
					return true;
				}

				if ((gameAction == Canvas.UP) || (gameAction == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM2) || (keyCode == Canvas.KEY_NUM4))
				{
					scrollBy(0, 10);
					return true;
				}
			}

			handled = false;
		}

		return handled;
	}

	@Override
	public final void handleEvent(SpriteState event)
	{
		if (event.getOwner() == content)
		{
			// A type 23 event from the content marks the next type 0 event to be swallowed, so the
			// movement that ScrollPane turns into scrolling does not also pass on that event.
			// Events from other owners are ignored.
			if (event.getType() == 23)
			{
				if (acceptKeys)
					swallowNext = true;
				else
					return;

			}
			else if (event.getType() == 0)
			{
				if (!swallowNext)
					super.handleEvent(event);

				swallowNext = false;
				return;
			}

			super.handleEvent(event);
		}
	}
}
