package com.lannonia.droidbridge.device.android.phone;

import android.util.Log;

public abstract class DeviceInfo {

	private static final String TAG = "DeviceInfo";

	private static DeviceInfo sMyDeviceInfo = null;

	public static DeviceInfo get() {
		if (sMyDeviceInfo != null) {
			return sMyDeviceInfo;
	}

		DeviceInfo[] deviceInfos = {
			new DreamDeviceInfo(),
			new MagicDeviceInfo(),
			new DroidDeviceInfo(),
			new MotorolaIDENDeviceInfo(),
			new DefaultDeviceInfo(),

		};

		DeviceInfo realDeviceInfo = null;
		for (int i = 0; i < deviceInfos.length; i++) {
			DeviceInfo deviceInfo = deviceInfos[i];
			if (deviceInfo.isMatching()) {
				realDeviceInfo = deviceInfo;
				break;
			}
		}

		sMyDeviceInfo = realDeviceInfo;
		Log.i(TAG, "Detected phone: " + sMyDeviceInfo.getName());

		return sMyDeviceInfo;
}

	/** @return checks if the current device matches this device info */
	protected abstract boolean isMatching();

	/** @return human readable name of phone model */
	public abstract String getName();

	/** @return network interface that is used for the mobile connection */
	public abstract String getMobileNetworkInterface();
}
