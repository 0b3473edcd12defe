package sk.minotra.graphics.state;

import sk.minotra.game.Widget;

public final class SpriteState {

	private int currentIndex = -1;

	private int column;

	private int row;

	private int lastIndex = -1;

	private Widget owner;

	private short flags;

	public SpriteState(Widget owner, short flags) {
		this.owner = owner;
		this.flags = flags;
	}

	public final Widget getOwner() {
		return owner;
	}

	public final void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public final void setFlags(short flags) {
		this.flags = flags;
	}

	public final short getFlags() {
		return flags;
	}

	public final void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	public final void setColumn(int column) {
		this.column = column;
	}

	public final int getLastIndex() {
		return lastIndex;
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
