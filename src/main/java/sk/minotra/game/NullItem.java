/*
 * Placeholder widget without a context that never takes focus or consumes keys.
 */
package sk.minotra.game;

public final class NullItem extends Widget
{
	protected NullItem()
	{
		super(null);
	}

	@Override
	public final boolean isFocusable()
	{
		return false;
	}

	@Override
	public final boolean handleKey(short keyEventType, int keyCode, int gameAction) {
		return false;
	}

}
