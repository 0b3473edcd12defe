/*
 * View contract for forms, adding nothing to DisplayableUI.
 */
package com.lannonia.droidbridge.device.interfaces;

public interface FormUI extends DisplayableUI {

}
