/*
 * Single callback through which a canvas repaint is requested.
 */
package com.lannonia.droidbridge.device.ui;

public interface ICanvasAccessor {

    public void repaint();

}
