package com.lannonia.droidbridge.device;

/**
 * The colour capabilities of the device's display.
 */
public interface DeviceDisplay {

    int numAlphaLevels();

    int numColors();

    boolean isColor();
}
