/*
 * Device abstraction with an init and destroy lifecycle. It supplies fonts, system properties, the
 * display, the input method and the UI factory, reports pointer and repeat event support, and
 * vibrates for a duration.
 */
package com.lannonia.droidbridge.device.interfaces;

import com.lannonia.droidbridge.device.DeviceDisplay;
import com.lannonia.droidbridge.device.ui.InputMethod;

import java.util.Map;

public interface IDevice {

    public void init();
    public void destroy();

    public FontManager getFontManager();
	  public Map getSystemProperties();

    public boolean hasPointerEvents();
    public boolean hasPointerMotionEvents();
    public boolean hasRepeatEvents();
    public DeviceDisplay getDeviceDisplay();
    public InputMethod getInputMethod();
    public UIFactory getUIFactory();

    public boolean vibrate(int duration);
}
