package sk.minotra;

import javax.microedition.lcdui.Canvas;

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
		if (eventType != 1 && (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM6 || keyCode == GameView.clearKey)) {
			sendEvent(getListener(), (short) 0, keyCode, gameAction);
			return true;
		}

		return false;
	}
}
