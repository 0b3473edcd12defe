package com.lannonia.droidbridge.device.ui;

/**
 * A change of the text or the caret that an input method reports to its
 * InputMethodListener.
 */
public class InputMethodEvent {
}
