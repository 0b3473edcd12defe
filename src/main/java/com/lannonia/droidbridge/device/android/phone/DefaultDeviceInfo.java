package com.lannonia.droidbridge.device.android.phone;

/*
*
* Default phone info class. implements a generic phone
*
*/
class DefaultDeviceInfo extends DeviceInfo {

	@Override
	public String getMobileNetworkInterface() {
		return "rmnet0";
	}

	@Override
	protected boolean isMatching() {
		return true;
}

	@Override
	public String getName() {
		return "Default Android Phone";
	}
}
