/*
 * Describes the device whose Build.DEVICE is "iDEN", naming it Motorola i1 with ppp0 as its mobile
 * data interface.
 */
package com.lannonia.droidbridge.device.android.phone;

import android.os.Build;

/**
 * iDEN phone info class.
 */
class MotorolaIDENDeviceInfo extends DeviceInfo {

	@Override
	public String getMobileNetworkInterface() {
		return "ppp0";
	}

	@Override
	protected boolean isMatching() {
		return Build.DEVICE.equals("iDEN");
	}

	@Override
	public String getName() {
		return "Motorola i1(iDEN)";
	}
}
