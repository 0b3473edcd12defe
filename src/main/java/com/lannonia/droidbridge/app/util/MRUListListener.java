package com.lannonia.droidbridge.app.util;

/**
 * Simple callback used to notify listeners when an item is selected from one
 * of the MRU lists found in the implementation classes. 
 * 
 */
public interface MRUListListener {
	public void listItemChanged(Object selectedObject);
}
