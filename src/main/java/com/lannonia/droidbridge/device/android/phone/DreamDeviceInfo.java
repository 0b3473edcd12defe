/*
 * Describes the device whose Build.DEVICE is "dream", naming it HTC Dream with rmnet0 as its
 * mobile data interface.
 */
package com.lannonia.droidbridge.device.android.phone;

import android.os.Build;

/**
*
* Dream phone info class.
*
*/

class DreamDeviceInfo extends DeviceInfo {

	@Override
	public String getMobileNetworkInterface() {
		return "rmnet0";
	}

	@Override
	protected boolean isMatching() {
		return Build.DEVICE.equals("dream");
	}

	@Override
	public String getName() {
		return "HTC Dream";
		}
}
