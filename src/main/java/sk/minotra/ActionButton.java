package sk.minotra;

import sk.minotra.a.decor.BitmapTextRenderer;
import sk.minotra.game.GameView;
import sk.minotra.game.ValueItem;

/**
 * Focusable button that hands the key code and the game action of its keys to its listener
 * with the action event; the soft keys are left to the panel.
 */
public final class ActionButton extends ValueItem {

	public ActionButton(BitmapTextRenderer renderer) {
		super(renderer, true);
	}

	@Override
	public final boolean handleKey(short eventType, int keyCode, int gameAction) {
		if (eventType != 1 && (gameAction == 2 || gameAction == 5 || gameAction == 8 || keyCode == 52 || keyCode == 53 || keyCode == 54 || keyCode == GameView.clearKey)) {
			sendEvent(getListener(), (short) 0, keyCode, gameAction);
			return true;
		}

		return false;
	}
}
