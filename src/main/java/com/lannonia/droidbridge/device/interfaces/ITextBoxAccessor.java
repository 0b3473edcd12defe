/*
 * Reads and replaces the text of a text box.
 */
package com.lannonia.droidbridge.device.interfaces;

public interface ITextBoxAccessor {

	public String getString();
	public void setString(String text);

}
