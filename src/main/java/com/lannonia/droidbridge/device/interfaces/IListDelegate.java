/*
 * Delegate that holds list state: selection by index or as a flag array, fit policy, fonts per
 * element, and element editing by append, insert, set, delete and deleteAll, with string and image
 * getters. Its signatures mirror the LCDUI Choice methods.
 */
package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.Image;

public interface IListDelegate {
	public int getSelectedIndex();
	public int getSelectedFlags(boolean[] selectedArray_return);
	public void setSelectedIndex(int elementNum, boolean selected);
	public boolean isSelected(int index);
	public void setSelectedFlags(boolean[] selectedArray);
	public void setFitPolicy(int fitPolicy);
	public int getFitPolicy();
	public javax.microedition.lcdui.Font getFont(int index);
	public void setFont(int index,
			javax.microedition.lcdui.Font font);
	public void deleteAll();
	public void set(int elementNum, String string, Image image);
	void delete(int elementNum);
	void insert(int elementNum, String string, Image image);
	public int append(String stringPart, Image imagePart);
	public String getString(int elementNum);
	public Image getImage(int elementNum);
}
