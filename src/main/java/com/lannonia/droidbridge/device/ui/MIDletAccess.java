/*
 * Lifecycle calls on a MIDlet; start and destroy may refuse by throwing.
 */
package com.lannonia.droidbridge.device.ui;

import javax.microedition.midlet.MIDletStateChangeException;

public interface MIDletAccess {
    public void destroyApp(boolean isUnconditional) throws MIDletStateChangeException;

    public void startApp() throws MIDletStateChangeException;

    public void pauseApp();
}
