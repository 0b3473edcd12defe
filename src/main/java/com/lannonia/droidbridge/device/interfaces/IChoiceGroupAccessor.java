/*
 * Reads and clears a dataset-changed flag, and sets selection with optional listener notification.
 */
package com.lannonia.droidbridge.device.interfaces;

public interface IChoiceGroupAccessor extends IItemAccessor {
	public boolean isDatasetChanged();
	public void clearDatasetChangedFlag();
	public void setSelectedIndex(int index, boolean select, boolean notifyListener);
}
