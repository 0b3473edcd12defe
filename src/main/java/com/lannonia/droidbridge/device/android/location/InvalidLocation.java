package com.lannonia.droidbridge.device.android.location;

import javax.microedition.location.Location;

/*
 * Location without data, reported to listeners when no valid location is available.
 */
public class InvalidLocation extends Location {
}
