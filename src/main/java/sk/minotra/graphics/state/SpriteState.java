package sk.minotra.graphics.state;

import sk.minotra.game.Widget;

public final class SpriteState {

	private int keyCode = -1;

	private int column;

	private int row;

	private int gameAction = -1;

	private Widget owner;

	private short flags;

	public SpriteState(Widget owner, short flags) {
		this.owner = owner;
		this.flags = flags;
	}

	public final Widget getOwner() {
		return owner;
	}

	public final void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public final void setFlags(short flags) {
		this.flags = flags;
	}

	public final short getFlags() {
		return flags;
	}

	public final void setGameAction(int gameAction) {
		this.gameAction = gameAction;
	}

	public final int getKeyCode() {
		return keyCode;
	}

	public final void setColumn(int column) {
		this.column = column;
	}

	public final int getGameAction() {
		return gameAction;
	}

	public final void setRow(int row) {
		this.row = row;
	}

	public final int getColumn() {
		return column;
	}

	public final int getRow() {
		return row;
	}

}
