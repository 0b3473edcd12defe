/*
 * Key hooks per GameCanvas: asks whether key events are suppressed, and records key presses and
 * releases.
 */
package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.game.GameCanvas;

public interface GameCanvasKeyAccess {
	public boolean suppressedKeyEvents(GameCanvas canvas);
	public void recordKeyPressed(GameCanvas canvas, int keyCode);
	public void recordKeyReleased(GameCanvas canvas, int keyCode);
}
