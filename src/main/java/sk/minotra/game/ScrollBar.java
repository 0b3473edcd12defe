/*
 * Scroll bar that keeps a value between minValue and maxValue and places a thumb in the track in
 * proportion to it. Value changes and drags recompute the thumb through updateThumb and report
 * event 22 to the listener.
 */
package sk.minotra.game;

import sk.minotra.graphics.state.EventListener;
import sk.minotra.graphics.state.SpriteState;

public final class ScrollBar extends Container implements EventListener
{
	private int minValue;
	private int maxValue;
	private int currentValue;
	private int thumbHeight;
	private int trackHeight;
	private int thumbOffset;
	private int dragStartX;
	private int dragStartY;

	/**
	 * Maps currentValue to a pixel offset in the free track, using a factor scaled by 1000 to keep
	 * fractions. Track 100, thumb 20 and range 0 to 40 give 80*1000/40 = 2000 per unit, so value
	 * 10 sits at offset 20.
	 */
	private void updateThumb()
	{
		if (getBounds() != null)
		{
			int i;

			if (maxValue - minValue == 0)
			{
				i = 0;
			}
			else
			{
				int j = (trackHeight - thumbHeight) * 1000 / (maxValue - minValue);

				// The maximum is placed exactly at the end because scaled division can fall short;
				// a range of 300 gives 266 per unit, and value 300 would reach only 79 of 80.
				i = currentValue == maxValue ? trackHeight - thumbHeight : j * currentValue / 1000;
			}

			thumbOffset = i;
		
			((Widget) null).setBounds(new Rect2(getBounds().left, ((Widget) null).getBounds().getBottom() + thumbOffset, getBounds().width, thumbHeight));
		}
	}

	@Override
	public final void handleEvent(SpriteState event)
	{
		if (event.getOwner() == null)
		{
			if (event.getType() == 0)
			{
				if (currentValue > minValue)
				{
					if (currentValue - 0 > minValue)
						currentValue -= 0;
					else
						currentValue = minValue;

					updateThumb();
					invalidate();
					sendEvent(getListener(), (short) 22);
				}

			}

		}
		else if (event.getOwner() == null)
		{
			if (event.getType() == 0)
			{
				if (currentValue < maxValue)
				{
					if (currentValue + 0 < maxValue)
						currentValue += 0;
					else
						currentValue = maxValue;

					updateThumb();
					invalidate();
					sendEvent(getListener(), (short) 22);
				}

			}

		}
		else if (event.getOwner() == null)
		{
			if (event.getType() == 24)
			{
				dragStartX = event.getX() - ((Widget) null).getBounds().left;
				dragStartY = event.getY() - ((Widget) null).getBounds().top;
			}
			else if (event.getType() == 23)
			{
				int value;

				if (event.getY() - dragStartY < ((Widget) null).getBounds().getBottom() - thumbOffset)
				{
					if (event.getY() - dragStartY > ((Widget) null).getBounds().getBottom())
						thumbOffset = event.getY() - dragStartY - ((Widget) null).getBounds().getBottom();
					else
						thumbOffset = 0;

					((Widget) null).setBounds(new Rect2(getBounds().left, ((Widget) null).getBounds().getBottom() + thumbOffset, getBounds().width, thumbHeight));
				}
				else
				{
					if (event.getY() - dragStartY < ((Widget) null).getBounds().getBottom() + trackHeight - ((Widget) null).getBounds().height)
						thumbOffset = event.getY() - dragStartY - ((Widget) null).getBounds().getBottom();
					else {
						thumbOffset = trackHeight - ((Widget) null).getBounds().height;
					}

					((Widget) null).setBounds(new Rect2(getBounds().left, ((Widget) null).getBounds().getBottom() + thumbOffset, getBounds().width, thumbHeight));
				}

				invalidate();

				// This reverses updateThumb with a larger scale. With the same sizes, 80*100000/40
				// = 200000 per unit, so offset 20 becomes value 10, and an empty range gives 0.
				if (maxValue - minValue == 0)
					value = 0;
				else
					value = thumbOffset * 100000 / ((trackHeight - thumbHeight) * 100000 / (maxValue - minValue));

				currentValue = value;
				updateThumb();
				sendEvent(getListener(), (short) 22);
			}
		}
	}

	@Override
	public final void setBounds(Rect2 bounds)
	{
		super.setBounds(bounds);

		if (getBounds() != null)
		{
			getContext().getPreferredBounds(this);

			Rect2 buttonBounds = ((Widget) null).getContext().getPreferredBounds(null);

			buttonBounds.height = 0;

			((Widget) null).setBounds(new Rect2(getBounds().left, getBounds().top, getBounds().width, buttonBounds.height));

			buttonBounds = ((Widget) null).getContext().getPreferredBounds(null);

			buttonBounds.height = 0;

			((Widget) null).setBounds(new Rect2(getBounds().left, getBounds().getBottom() - buttonBounds.height, getBounds().width, buttonBounds.height));

			Rect2 thumbBounds = ((Widget) null).getContext().getPreferredBounds(null);

			trackHeight = (getBounds().height - ((Widget) null).getBounds().height - ((Widget) null).getBounds().height);

			thumbHeight = thumbBounds.height;

			// When the free track exceeds the value range, the thumb takes up the excess but is
			// capped at half the track. Track 100 and range 40 give 60, which is capped to 50.
			if (trackHeight - thumbHeight > maxValue - minValue)
			{
				thumbHeight = (trackHeight - (maxValue - minValue));

				if (thumbHeight > trackHeight / 2)
					thumbHeight = (trackHeight / 2);

			}

			updateThumb();
		}
	}

	public final int getValue()
	{
		return currentValue;
	}

	protected ScrollBar()
	{
		super(null, null);
	}
}
