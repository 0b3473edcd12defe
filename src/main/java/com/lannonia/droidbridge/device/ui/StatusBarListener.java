/*
 * Callback that receives the new status text.
 */
package com.lannonia.droidbridge.device.ui;

public interface StatusBarListener {
    void statusBarChanged(String status);
}
