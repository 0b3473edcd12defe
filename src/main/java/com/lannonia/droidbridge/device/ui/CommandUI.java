package com.lannonia.droidbridge.device.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Binds a Command with a Drawable
 *
 */
public interface CommandUI {

    public Command getCommand();

    public void setImage(Image image);

}
