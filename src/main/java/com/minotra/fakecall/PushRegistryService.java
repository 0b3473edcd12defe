package com.minotra.fakecall;

import android.content.Intent;

import com.lannonia.droidbridge.app.DroidBridge;

/**
 * The push registry service of this APK, which bundles DroidBridge: like
 * FakeCallActivity, it calls the DroidBridge class directly.
 */
public class PushRegistryService extends com.lannonia.droidbridge.launcher.PushRegistryService {

	protected void startPushRegistryService(Intent intent, int startId) {
		DroidBridge.startPushRegistryService(this, intent, startId);
	}

}
