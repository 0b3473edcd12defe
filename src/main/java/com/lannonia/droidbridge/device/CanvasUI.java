package com.lannonia.droidbridge.device;

import com.lannonia.droidbridge.device.interfaces.DisplayableUI;

/**
 * The device side of a Canvas.
 */
public interface CanvasUI extends DisplayableUI {

    /**
     * The canvas got a new size (in MIDlet coordinates).
     */
    void notifyDisplaySizeChanged(int width, int height);
}
