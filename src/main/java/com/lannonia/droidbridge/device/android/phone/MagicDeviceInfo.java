/*
 * Describes the device whose Build.DEVICE is "sapphire", naming it HTC Magic with rmnet0 as its
 * mobile data interface.
 */
package com.lannonia.droidbridge.device.android.phone;

import android.os.Build;

/**
*
* Magic phone info class.
*
*/

class MagicDeviceInfo extends DeviceInfo {

	@Override
	public String getMobileNetworkInterface() {
		return "rmnet0";
	}

	@Override
	protected boolean isMatching() {
		return Build.DEVICE.equals("sapphire");
	}

	@Override
	public String getName() {
		return "HTC Magic";
	}
}
