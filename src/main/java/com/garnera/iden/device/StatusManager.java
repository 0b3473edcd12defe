/*
 * Reports device status through fixed answers. getStatus returns 3 for SIGNAL_STRENGTH and 0 for
 * every other number, isRegistered is true only for PD_REGISTRATION, and displayIcon does nothing.
 * The constants number the status queries, the vibe styles, two negative signal values and the
 * displays.
 */
package com.garnera.iden.device;

import javax.microedition.lcdui.Image;

public class StatusManager {

	/**
	 * Status query numbers for getStatus run from 0 to 15.
	 */
	public static final int BATTERY_LEVEL = 0;
	public static final int SIGNAL_STRENGTH = 1;
	public static final int PD_REGISTRATION = 2;
	public static final int MIP_REGISTRATION = 3;
	public static final int CALL_FORWARD_STATE = 4;
	public static final int CURRENT_ACTIVE_LINE = 5;
	public static final int NUM_UNREAD_TEXT_MSG = 6;
	public static final int NUM_TEXT_MSG = 7;
	public static final int NUM_UNHEARD_VOICE_MAIL = 8;
	public static final int NUM_VOICE_MAIL = 9;
	public static final int NUM_UNREAD_NET_ALERT = 10;
	public static final int NUM_NET_ALERT = 11;
	public static final int HIGH_AUDIO_STATE = 12;
	public static final int CURRENT_VIBE_STYLE_LINE1 = 13;
	public static final int CURRENT_VIBE_STYLE_LINE2 = 14;
	public static final int CURRENT_VIBE_STYLE_ALERT = 15;
	/**
	 * Vibe style values 0 to 4 reuse the numbers of BATTERY_LEVEL through CALL_FORWARD_STATE, so a
	 * style value must not be passed as a status number.
	 */
	public static final int VIBE_STYLE_RING = 0;
	public static final int VIBE_STYLE_VIBRATE = 1;
	public static final int VIBE_STYLE_VIBE_RING = 2;
	public static final int VIBE_STYLE_SILENT = 3;
	public static final int VIBE_STYLE_VIBE_ALL = 4;
	public static final int TRANSMITTER_OFF = -2;
	public static final int NO_SERVICE = -1;
	public static final int PRIMARY_INTERNAL_DISPLAY = 1;
	public static final int PRIMARY_EXTERNAL_DISPLAY = 2;

	
	
	/**
	 * For example, getStatus(BATTERY_LEVEL) and getStatus(NUM_VOICE_MAIL) both return 0, because
	 * only SIGNAL_STRENGTH has a case.
	 */
	public static int getStatus(int statusNum) {
		int ret = 0;
		switch(statusNum) {
		case SIGNAL_STRENGTH: ret = 3; break;
		}
		return ret;
	}
	
	/**
	 * MIP_REGISTRATION and any unknown type return false.
	 */
	public static boolean isRegistered(int type) {
		boolean ret = false;
		switch(type) {
		case PD_REGISTRATION: ret = true; break;
		}
		return ret;
	}


	public static void displayIcon(int display, int rectNum, Image defaultImage) {
	}
	
}
