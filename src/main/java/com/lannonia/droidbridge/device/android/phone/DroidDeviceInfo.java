/*
 * Describes the device whose Build.DEVICE is "sholes", naming it Motorola Droid with ppp0 as its
 * mobile data interface.
 */
package com.lannonia.droidbridge.device.android.phone;

import android.os.Build;

/**
*
* Droid phone info class.
*
*/

class DroidDeviceInfo extends DeviceInfo {

	@Override
	public String getMobileNetworkInterface() {
		return "ppp0";
	}

	@Override
	protected boolean isMatching() {
		return Build.DEVICE.equals("sholes");
	}

	@Override
	public String getName() {
		return "Motorola Droid";
}
}
