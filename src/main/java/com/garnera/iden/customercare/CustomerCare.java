/*
 * Answers customer-care queries keyed by integer field ids, and each query method serves only its
 * own group of ids. getMyInfo and getClientInfo read some fields from PhoneInfo, return an empty
 * string for others, and throw IllegalArgumentException for any id outside their group.
 * getUnitInfo returns a fixed model string only for DEVICE_MODEL. getSystemStatus, getErrors and
 * getMessagingConfig return null for every id, getSystemInfo returns -1, and setMessagingConfig
 * does nothing. The class holds no state, so calls can come in any order.
 */
package com.garnera.iden.customercare;

import com.lannonia.droidbridge.device.android.phone.PhoneInfo;

public class CustomerCare {
	
	// Field Ids for getUnitInfo
	public static final int DEVICE_MODEL = 1;
	/**
	 * Ids run from 1 to 25 with no repeats, so each field maps to exactly one id across all
	 * groups.
	 */
	public static final int CP_VERSION = 2;
	public static final int CSD_VERSION = 3;
	public static final int SW_VERSION = 4;
	public static final int GPS_VERSION = 5;
	public static final int USR_VERSION = 6;
	
	// Field Ids for getSystemStatus
	public static final int SQE = 7;
	public static final int CARRIER_CHNL = 8;
	public static final int COLOR_CODE = 9;
	public static final int PWR_CUTBACK = 10;
	public static final int SVG_CELL_QUALITY = 11;
	
	// Field Ids for getMyInfo
	public static final int PRVT_ID = 12;
	public static final int LINE_1 = 13;
	public static final int LINE_2 = 14;
	public static final int CARRIER_IP = 15;
	
	// Field Ids for getClientInfo
	public static final int IMEI = 16;
	public static final int SERIAL_NUMBER = 17;
	public static final int SIM_ID = 18;
	
	// Field Ids for getErrors
	public static final int RESET_NUMBER = 19;
	public static final int RESET = 20;
	
	// Field Ids for getSystemInfo
	public static final int DATA_SPACE_FREE = 21;
	public static final int DATA_SPACE_TOTAL = 22;
	public static final int PROG_SPACE_FREE = 23;
	public static final int PROG_SPACE_TOTAL = 24;
	
	// Field IDs for Messaging Config
	public static final int SMSC_ADDR = 25;

	/**
	 * The switch has one case and no default, so any other id, including ids from other groups,
	 * yields null instead of an exception.
	 */
	public static final String getUnitInfo(int i) {
		String res = null;
		switch(i) {
		case DEVICE_MODEL: res = "Motorola i1";
		}
		return res;
	}
	
	public static final String getSystemStatus(int i) {
		String res = null;
		return res;
	}

	/**
	 * Accepts only ids 12 to 15; for example, passing IMEI (16) throws IllegalArgumentException.
	 */
	public static final String getMyInfo(int i) {
		String res;
		switch (i) {
			case PRVT_ID: 
				res = "";
				break;
			case CARRIER_IP: 
				res = PhoneInfo.getCarrierIPAddress();
				break;
			case LINE_1:
				res = PhoneInfo.getMSISDN();
				break;
			case LINE_2: 
				res = "";
				break;
			default:
				throw new IllegalArgumentException("illegal fieldId");
		}
		return res;
	}

	/**
	 * Accepts only ids 16 to 18; SERIAL_NUMBER yields an empty string, not null.
	 */
	public static String getClientInfo(int fieldId) {
		String result = null;
		switch(fieldId) {
		case IMEI:
			result = PhoneInfo.getIMEI();
			break;
		case SERIAL_NUMBER:
			result = "";
			break;
		case SIM_ID:
			result = PhoneInfo.getIMSI();
			break;
		default:
			throw new IllegalArgumentException("invalid fieldId");
		}
		return result;
	}

	public static final String getErrors(int i) {
		String res = null;
		return res;
	}

	/**
	 * Returns -1 for every id, including the space ids 21 to 24.
	 */
	public static final int getSystemInfo(int i) {
		int res = -1;
		return res;
	}

	public static String getMessagingConfig(int field) {
		String result = null;
		return result;
	}
	
	public static void setMessagingConfig(int field, String value) {
	}
	
}
