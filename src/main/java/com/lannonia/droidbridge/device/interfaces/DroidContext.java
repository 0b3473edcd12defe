/*
 * Gives access to the device display, the input method and the font manager.
 */
package com.lannonia.droidbridge.device.interfaces;

import com.lannonia.droidbridge.device.DeviceDisplay;
import com.lannonia.droidbridge.device.ui.InputMethod;

public interface DroidContext {

	public DeviceDisplay getDeviceDisplay();

	public InputMethod getDeviceInputMethod();

	public FontManager getDeviceFontManager();
}
