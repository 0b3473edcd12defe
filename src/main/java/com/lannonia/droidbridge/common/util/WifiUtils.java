/*
 * Turns Wi-Fi off temporarily and later back on, polling WifiManager every 500 ms until the state
 * changes or 10 seconds pass. tempDisableWifi records in sWifiEnabled whether Wi-Fi was on, and
 * restoreWifi re-enables it only in that case, so the calls must come in that order. Both methods
 * lock sSync, and its wait releases the lock between polls.
 */
package com.lannonia.droidbridge.common.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtils {
	
	private static final int WIFI_STATE_CHANGED_WAIT_TIME = 10000;
	private static boolean sWifiEnabled = false;
	private static final Object sSync = new Object();
	
	
	/**
	 * True only when this call turned Wi-Fi off and saw it off. Wi-Fi already off, a timeout, no
	 * manager or a SecurityException all give false.
	 */
	public static boolean tempDisableWifi(Context context) {
		synchronized (sSync) {
			try {
				WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				if(wm == null) {
					return false;
				}
				sWifiEnabled = wm.isWifiEnabled();
				// Only disable wifi if it is currently enabled
				if(sWifiEnabled) {
					wm.setWifiEnabled(false);
					long begin = System.currentTimeMillis();
					while (true) {
						if (!wm.isWifiEnabled()) {
							return true;
						}
						try {
							sSync.wait(500);
						} catch (InterruptedException e) {
						}
						if ((System.currentTimeMillis() - begin) >= WIFI_STATE_CHANGED_WAIT_TIME) {
							return false;
						}
					}
				} else {
					return false;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
				return false;
			}
		}		
	}
	
	/**
	 * True only when Wi-Fi was re-enabled and seen on; if it is already on, the code falls through
	 * to false.
	 */
	public static boolean restoreWifi(Context context) {
		synchronized (sSync) {
			try {
				WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				if(wm == null) {
					return false;
				}
				if(sWifiEnabled) {
					boolean enabled = wm.isWifiEnabled();				
					if(!enabled) {
						// We only need to do this if wifi is not enabled!
						wm.setWifiEnabled(true);
						long begin = System.currentTimeMillis();
						while (true) {
							if (wm.isWifiEnabled()) {
								return true;
							}
							try {
								sSync.wait(500);
							} catch (InterruptedException e) {
							}
							if ((System.currentTimeMillis() - begin) >= WIFI_STATE_CHANGED_WAIT_TIME) {
								return false;
							}
						}
					} 
				} else {
					return false;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
				return false;
			}

		}
		return false;
	}

}
