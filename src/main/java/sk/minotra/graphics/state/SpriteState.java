/*
 * Mutable holder that pairs a Widget owner and a short type with a screen position and input
 * codes. keyCode and gameAction start at -1 and x and y at 0 until their setters run.
 */
package sk.minotra.graphics.state;

import sk.minotra.game.Widget;

public final class SpriteState {

	private int keyCode = -1;

	private int x;

	private int y;

	private int gameAction = -1;

	private Widget owner;

	private short type;

	public SpriteState(Widget owner, short type) {
		this.owner = owner;
		this.type = type;
	}

	public final Widget getOwner() {
		return owner;
	}

	public final void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public final void setType(short type) {
		this.type = type;
	}

	public final short getType() {
		return type;
	}

	public final void setGameAction(int gameAction) {
		this.gameAction = gameAction;
	}

	public final int getKeyCode() {
		return keyCode;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final int getGameAction() {
		return gameAction;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

}
