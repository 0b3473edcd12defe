/*
 * View side of a List: selection, fit policy, fonts per element, element editing and size. Unlike
 * IListDelegate, it appends, inserts and sets whole Item objects rather than string and image
 * pairs.
 */
package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public interface ListUI extends DisplayableUI {
	public int getSelectedIndex();
	public boolean isSelected(int index);
	public void setSelectedIndex(int elementNum, boolean selected);
	public void setFitPolicy(int fitPolicy);
	public void setFont(int elementNum,
      javax.microedition.lcdui.Font font);
	public void deleteAll();
	public int append(Item item);
  public void delete(int offset);
  public void insert(int position, Item item);
	public int size();
	public void set(int index, Item item);
	public String getString(int elementNum);
	public Image getImage(int elementNum);
}
