package com.lannonia.droidbridge.device.ui;

/**
 * Maps the device's key codes to MIDP game actions and key names.
 */
public abstract class InputMethod {

    public abstract int getGameAction(int keyCode);

    public abstract int getKeyCode(int gameAction);

    public abstract String getKeyName(int keyCode);
}
