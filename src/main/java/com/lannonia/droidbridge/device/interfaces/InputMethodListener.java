package com.lannonia.droidbridge.device.interfaces;

import com.lannonia.droidbridge.device.ui.InputMethodEvent;

/**
 * Target of an input method: exposes its text, caret position and constraints, and receives text
 * and caret change events.
 */
public interface InputMethodListener {

	public String getText();
	public int getCaretPosition();
	public int getConstraints();
	public void inputMethodTextChanged(InputMethodEvent event);
	public void caretPositionChanged(InputMethodEvent event);
}
