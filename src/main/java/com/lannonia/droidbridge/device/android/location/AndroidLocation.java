/*
 * Adapts an Android location fix, plus the provider that produced it, to the JSR-179 Location type
 * by reading the wrapped fix on each query; address lookup goes through a geocoder bound to the
 * activity held by the MIDlet manager.
 */
package com.lannonia.droidbridge.device.android.location;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationProvider;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Location;
import javax.microedition.location.QualifiedCoordinates;

public class AndroidLocation extends Location {
	
	private android.location.Location   mALocation;
	private android.location.LocationProvider   mAProvider;	
	
	public AndroidLocation(android.location.LocationProvider aprovider, android.location.Location alocation)
	{
		mALocation = alocation;
		mAProvider = aprovider;
	}	
	
	@Override
	public AddressInfo getAddressInfo() {
		Address addrc=getAddressFromLocation();
		// Each call runs a fresh reverse-geocode lookup; the result is null when no address is
		// found or the lookup fails.
		return (addrc == null) ? null : new AddressInfo(addrc);
	}

	@Override
	public float getCourse() {
		// Bearing and speed report NaN when the fix lacks them.
		return mALocation.hasBearing() ? mALocation.getBearing() : Float.NaN ;
	}

	@Override
	public String getExtraInfo(String mimeType) {
		return null;
	}

	@Override
	public int getLocationMethod() {
		boolean req_sat = mAProvider.requiresSatellite();
		boolean req_inet= mAProvider.requiresNetwork();
		boolean req_cel = mAProvider.requiresCell();
		int loc_meth=0;
		// satellite, network based and cell id location methods
		if (req_sat) loc_meth |= 1;
		// Flags are ORed together, so a provider needing satellite and cell gives 1 | 8 = 9, and
		// one needing none gives 0.
		if (req_inet) loc_meth |= 0x20000;
		if (req_cel) loc_meth |= 8;
		
		return loc_meth;
	}

	@Override
	public QualifiedCoordinates getQualifiedCoordinates() {
		// The single Android accuracy radius fills both horizontal and vertical accuracy; altitude
		// is narrowed from double to float.
		QualifiedCoordinates qc = new QualifiedCoordinates(
				mALocation.getLatitude(),
				mALocation.getLongitude(),
				(float)mALocation.getAltitude(),
				mALocation.getAccuracy(),
				mALocation.getAccuracy());
		
		
		return qc;
	}

	@Override
	public float getSpeed() {
		return mALocation.hasSpeed() ? mALocation.getSpeed() : Float.NaN ;
	}

	@Override
	public long getTimestamp() {
		return mALocation.getTime();
	}

	@Override
	public boolean isValid() {
		return true;
	}
	
	private Address getAddressFromLocation()
	{
		MIDLetManager midletMan = MIDLetManager.getInstance();
		Activity activity = midletMan.getActivity();
		
		Geocoder geoCoder = new Geocoder(activity, Locale.getDefault());
		try {
			// Requests at most one candidate address for the fix's coordinates.
			List<Address> addresses = geoCoder.getFromLocation(
					mALocation.getLatitude(),
					mALocation.getLongitude(),
					1
					);
			// null when no geocoder service runs or nothing lies there
			if (addresses != null && addresses.size() > 0)
				return addresses.get(0); 
		} catch (IOException e) {
			// An I/O failure is only logged; the method then falls through to return null.
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	public android.location.Location getAndroidLocation()
	{
		return mALocation;
	}
}
