/*
 * Reads the phone's IMEI, IMSI and line number from the TelephonyManager once and caches them. It
 * publishes them as Nokia-named MIDlet system properties, and reports the carrier IP address and
 * packet-data state. init must run first, because it stores the TelephonyManager that caching and
 * the data-state checks use. getCarrierIPAddress asks DeviceInfo.get which network interface name
 * to look up.
 */
package com.lannonia.droidbridge.device.android.phone;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.Utils;
import com.lannonia.droidbridge.util.MIDletSystemProperties;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 *
 * Phone info class. contains all the device-related info like device id,
 * sim id, etc...
 *
 */
public class PhoneInfo {

    /**
     * Keys under which setNokiaSystemProperties publishes the cached identifiers.
     */
    public static final String NOKIA_IMEI_PROP = "com.nokia.mid.imei";
    public static final String NOKIA_IMSI_PROP = "com.nokia.mid.imsi";
    public static final String NOKIA_MSISDN_PROP = "com.nokia.mid.msisdn";

	private static final String TAG = "PhoneInfo";

	private static TelephonyManager sTelephonyManager = null;

	private static String sIMEI;
	private static String sIMSI;
	private static String sMSISDN;

    /**
     * The order is required: the manager must be set before caching, and caching must finish
     * before publishing, since setNokiaSystemProperties reads the cached fields.
     */
    public static void init(MIDLetManager appMgr) {
        sTelephonyManager = (TelephonyManager)
            appMgr.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        cachePhoneInformation();
        setNokiaSystemProperties();
	}

	private static void cachePhoneInformation() {
		// do not access PhoneInfo before MIDletManager is initialized!

		try {
			// Each identifier has its own try block, so a refused permission for one still lets
			// the others be read. A refusal stores an empty string.
			sIMEI = Utils.checkNull(sTelephonyManager.getDeviceId(), "");
		} catch (SecurityException e) {
			Log.w(TAG, "not enough permissions to get IMEI");
			sIMEI = "";
		}

		try {
			sIMSI = Utils.checkNull(sTelephonyManager.getSubscriberId(), "");
		} catch (SecurityException e) {
			Log.w(TAG, "not enough permissions to get IMSI");
			sIMSI = "";
		}

		try {
			sMSISDN = Utils.checkNull(sTelephonyManager.getLine1Number(), "");
		} catch (SecurityException e) {
			Log.w(TAG, "not enough permissions to get MSISDN");
			sMSISDN = "";
		}
	}

	public static String getIMEI() {
		return sIMEI;
	}

	public static String getIMSI() {
		return sIMSI;
	}

	public static String getMSISDN() {
        return sMSISDN;
	}

	/**
	 * Returns the first address of the interface that DeviceInfo names. It returns an empty string
	 * if that interface is absent, has no addresses, or listing the interfaces throws IOException.
	 */
	public static String getCarrierIPAddress() {
		DeviceInfo di = DeviceInfo.get();
		String niName = di.getMobileNetworkInterface();

		try {
			for (
				Enumeration<NetworkInterface> nifs =
					NetworkInterface.getNetworkInterfaces();
				nifs.hasMoreElements();
			) {
				NetworkInterface nif = nifs.nextElement();
				if (nif.getName().equals(niName)) {
					Enumeration<InetAddress> addrs =
						nif.getInetAddresses();
					// Only the first address is used, in whatever order the interface lists them.
					if (addrs.hasMoreElements()) {
						InetAddress addr = addrs.nextElement();
						return addr.getHostAddress();
					}
					return "";
				}
			}
		} catch (IOException e) {
			return "";
		}

		return "";
	}

	/**
	 * Any data state other than DATA_DISCONNECTED counts as registered.
	 */
	public static boolean isPDRegistered() {
		int s = sTelephonyManager.getDataState();
		return (s != TelephonyManager.DATA_DISCONNECTED);
	}

	/**
	 * Stricter than isPDRegistered: only DATA_CONNECTED counts.
	 */
	public static boolean isPDConnected() {
		return (
			sTelephonyManager.getDataState()
				== TelephonyManager.DATA_CONNECTED);
    }

    private static void setNokiaSystemProperties() {
        MIDletSystemProperties.setProperty(NOKIA_IMEI_PROP, getIMEI());
        MIDletSystemProperties.setProperty(NOKIA_IMSI_PROP, getIMSI());
        MIDletSystemProperties.setProperty(NOKIA_MSISDN_PROP, getMSISDN());
    }
}
