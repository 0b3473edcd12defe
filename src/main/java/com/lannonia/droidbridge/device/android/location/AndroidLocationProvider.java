package com.lannonia.droidbridge.device.android.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.MIDletPreferences;

import javax.microedition.lcdui.Display;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public class AndroidLocationProvider extends LocationProvider{

	private static final String TAG = "AndroidLocationProvider";
	private static final String LOCATION_THREAD_NAME = "LocationUpdate";
	
	private static final int  LOCATION_LISTENER_DEFAULT_INTERVAL = 1; //sec
	
	private static final int  LOCATION_DEFAULT_TIMEOUT = 60; //sec, for getLocation(-1)
	
	private static final int ACCURACY_THRESHOLD = 100; //meters
	
	// Provider name used when the iden location provider hack is enabled.
	private static final String IDEN_LOCATION_PROVIDER = "iden"; 
	private boolean mResetRequested=false;
	
	private int mAndroidLocationInterval;
	
	// updated when a new location is obtained
	android.location.Location   mALocation=null;
	private Object mLocationSync=new Object(); // for synchronization of a single location request
	private int mNumSyncWaiters=0;
	
	private AndroidLocationListener mAndroidLocationListener;

	private String mProviderName; //android name
	private int mState;
	private MIDLetManager       mManager;
	private Activity            mActivity;
	
	// The compensation necessary to adjust location times, since the
	// GPS timestamps can have a big drift.
	private int mGPSTimeStampDrift;
	private static Location sInvalidLocation = new InvalidLocation();

	// listener data
	private LocationListener mLocationListener;
	// All of the following are in milliseconds.
	private int mLocationListenerInterval; //interval in ms
	private int mLocationListenerTimeout; // timeout in ms
	private    int mLocationListenerMaxAge;     //maxAge in ms
	private LocationManager mLocationManager;
	
	// listener thread data
	private Object  mLocationThreadToken; // for thread control
	// This flag is used to control the behaviour of the listener
	// thread, so the listener thread will know when to quickly update
	// without waiting for the listener interval.
	private boolean mLocationThreadQuickUpdate;
	private boolean mLocationFirstUpdate; // this is the first location reported by this Listener
	private android.location.LocationProvider mAProvider; // actual opened provider
	
	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		return createProvider(criteria);
	}

	public AndroidLocationProvider(android.location.LocationProvider aprovider) throws LocationException
	{
		mAProvider=aprovider;
		mProviderName=mAProvider.getName();
		
		initLocationProvider();
	}
	
	public static AndroidLocationProvider createProvider(Criteria criteria) throws LocationException
	{
		AndroidLocationProvider newLocationProvider;
		MIDLetManager manager =MIDLetManager.getInstance();
		MIDletPreferences prefs=manager.getMIDletPreferences();
		LocationManager lmanager=(LocationManager) manager.getActivity().getSystemService(Context.LOCATION_SERVICE);
		
		String provider;

		// Populate an Android Criteria object with our JSR179 one.
		android.location.Criteria acriteria;
		String forcedProvider = null;

		if (criteria == null) {
			// JSR-179 notes that in the case when criteria is null then simply 
			// takes any provider.
			acriteria = new android.location.Criteria();
		} 
		else {
			acriteria = getAndroidCriteria(criteria);
		}

		provider = null;
		boolean useForcedProvider=prefs.getForceLocationProvider();
		// When requested by the preferences, force the provider
		// (GPS or Network) by criteria.
		if (useForcedProvider) {
			switch (acriteria.getAccuracy()) 
			{
			case  android.location.Criteria.ACCURACY_FINE:
				forcedProvider = LocationManager.GPS_PROVIDER;
				break;
			case android.location.Criteria.ACCURACY_COARSE:
				if (prefs.getIdenLocationProviderHack())
					forcedProvider = IDEN_LOCATION_PROVIDER;
				else 
					forcedProvider = LocationManager.NETWORK_PROVIDER;
				break;
			}
			if (forcedProvider != null) {
				// Do not forcibly connect with a provider that's unavailable.
				boolean force_ok = lmanager.isProviderEnabled(forcedProvider);
				if (force_ok) {
					provider = forcedProvider;
					Log.i(TAG, "Force use provider: " + provider);
				}
				else {
					Log.i(TAG, "Disabled forced provider requested, ignore: " + forcedProvider);
					forcedProvider = null;
				}
			}
		}
		if (forcedProvider != null) 
			provider=forcedProvider;
		else
			provider=lmanager.getBestProvider(acriteria, true);
		
		if (provider==null) {
			throw new LocationException("all location providers are out of service");
		}
		
		if (prefs.getIdenLocationProviderHack()) {
			// Use the iden provider for low horizontal accuracy requests when it is enabled.
			if (criteria != null && criteria.getHorizontalAccuracy() >= 2500 &&
					lmanager.isProviderEnabled(IDEN_LOCATION_PROVIDER)) {
				Log.i(TAG, "OVERRIDE: returning iden provider!!!");
				provider = IDEN_LOCATION_PROVIDER;
			}
		}
		Log.i(TAG, "returning android provider: " + provider);
		android.location.LocationProvider aprovider=lmanager.getProvider(provider); // aprovider is android provider which name == provider name
		if (aprovider==null) {
			throw new LocationException("cannot get location provider");
		}

		// Check if Android SDK Provider meets Criteria by checking query
		// capabilities of the received provider.
		if (forcedProvider == null) {
			if ( !verifyProviderAgainstCriteria(aprovider, acriteria) ) {
				return null;
			}
		}
		
		newLocationProvider=new AndroidLocationProvider(aprovider);
		
		return newLocationProvider;
	}

	public Location getLastLocation() {

		return (mALocation != null) ? getJ2meLocation(mALocation) : null;
	}

	private void initLocationProvider() throws LocationException {	
		
		mManager=MIDLetManager.getInstance();
		mActivity=mManager.getActivity();
		// default values
		mGPSTimeStampDrift=0;
		mState = LocationProvider.TEMPORARILY_UNAVAILABLE;
		mLocationManager=(LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);

		// start listening.
		registerForLocationUpdates();
	}

	/*
	 * Waits up to timeout seconds (-1: a default) for a location update and
	 * returns the latest known location. Throws InterruptedException if a
	 * reset was requested, LocationException if no location is known.
	 * 
	 * @see javax.microedition.location.LocationProvider#getLocation(int)
	 */
	public Location getLocation(final int timeout) throws LocationException, InterruptedException {

		if (mState==OUT_OF_SERVICE)
			throw new LocationException("Provider is out of service");

		Location result;

		try {
			synchronized (mLocationSync) {
				mNumSyncWaiters++;
				// Make sure we're listening.
				registerForLocationUpdates();
				
				try {
					mLocationSync.wait((timeout == -1 ? LOCATION_DEFAULT_TIMEOUT : timeout)*1000);
				} catch (InterruptedException e) {
				}
				
				if (mResetRequested) throw new InterruptedException("reset requested");
				
				android.location.Location nloc=mALocation;
				if (nloc==null)
					throw new LocationException("cannot get location");
				
				result=getJ2meLocation(nloc);
				
			} //synchronized
		} finally {
			synchronized (mLocationSync) {
				mNumSyncWaiters--;
			}
			// Make sure that if no other sync waiters exist,
			// the listener will turn off.
			registerForLocationUpdates();
		}
		
		return result;		
	}

	private Location getJ2meLocation(android.location.Location nloc) {

		return new AndroidLocation(mAProvider, nloc);
	}

	// State is updated by the Android location listener as the provider state changes.
	@Override
	public int getState() {
		return mState;
	}

	public void reset() {
		synchronized(mLocationSync) {
			try {
				// Have the thread that's waiting for location throw
				// an exception, and keep notifying it to do so until
				// it's done.
				mResetRequested=true;
				while(mNumSyncWaiters>0) {
					mLocationSync.notifyAll();
					try {
						mLocationSync.wait(100);
					} catch (InterruptedException ex) {
					}
				}
			} finally {
				mResetRequested=false;
			}

		}
	}

	// special value of -1 means (as in the JSR-179 javadoc) the implementation chooses the values
	@Override
	public synchronized void setLocationListener (final LocationListener listener, int interval, int timeout, int maxAge) {
		mLocationListener = null;
		
		if (mLocationThreadToken != null) {
			synchronized (mLocationThreadToken) {
				Object token = mLocationThreadToken;
				mLocationThreadToken = null;
				token.notify();
			}
			registerForLocationUpdates();
		}
		
		if (listener != null)
		{
			// Defaults according to spec for interval, timeout, and maxAge.
			
			if (interval < -1) {
				throw new IllegalArgumentException("invalid interval value");
			} else if (interval == -1) {
				interval = LOCATION_LISTENER_DEFAULT_INTERVAL;
				timeout = interval;
				maxAge = interval*2;
			} else if (interval > 0) {
				if (timeout == 0 || timeout < -1) {
					throw new IllegalArgumentException("invalid timeout value");
				}
				if (maxAge < -1) {
					throw new IllegalArgumentException("invalid maxAge value");
				}
				if (maxAge == -1) {
					maxAge = LOCATION_LISTENER_DEFAULT_INTERVAL*2;
				}
				if (timeout == -1) {
					if (interval < LOCATION_LISTENER_DEFAULT_INTERVAL) {
						timeout = interval;
					} else {
						timeout = LOCATION_LISTENER_DEFAULT_INTERVAL;
					}
				}
			}
			
			mLocationListener = listener;				
			mLocationListenerInterval=interval*1000; // interval is converted to milliseconds!!!
			mLocationListenerTimeout=timeout*1000; // timeout in milliseconds now
			mLocationListenerMaxAge=maxAge*1000; // max age in milliseconds now
			
			if (interval != 0)
			{
				// interval == 0 means we just listen for notifying it that new location has been detected 
				mLocationThreadToken = new Object();
				final Object fToken = mLocationThreadToken;
				final LocationListener fLocationListener = listener;
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						runLocationThread(fToken, fLocationListener);
					}
				}, LOCATION_THREAD_NAME);
				t.start();
			}
		}
	}

	private void runLocationThread(Object token,final LocationListener listener) {
		/*
		 * Listener Rules.
		 *        1) Never update any faster than the interval.
		 *        2) If the last location obtained was from a previous session,
		 *           send that as soon as possible within the timeout.  If no previous session
		 *           location exists, send one quickly regardless of how long it takes.
		 *        3) If a location has not been grabbed within the interval, send one as soon as
		 *           possible after the timeout.
		 *        4) If an update comes in the current session, send that as soon as
		 *           possible.
		 */
		
		long lastUpdateTime = -1;
		
		mLocationFirstUpdate = true;
		mLocationThreadQuickUpdate = true;
		
		// Make sure we start listening.
		registerForLocationUpdates();
		
		while (true) {
			long ageTimeMs = Long.MAX_VALUE;
			android.location.Location nloc=mALocation; // snapshot of the current location
			if (nloc != null) {
				ageTimeMs = getLocationAge(nloc);
			}
			boolean freshLocation = (ageTimeMs <= mLocationListenerMaxAge);
			// Rule 1
			if (freshLocation) {
				Log.i(TAG, "sending location update. Location = " + nloc.toString());
				final Location jlocation=getJ2meLocation(nloc);
				Display.getInstance().callSerially(new Runnable() {
					@Override
					public void run() {
						listener.locationUpdated(AndroidLocationProvider.this,jlocation);
					}
				});
				lastUpdateTime = System.currentTimeMillis();

				// So we don't check the OS listener again if 
				// We obtained this location in this listener session.
				if (mLocationFirstUpdate) {
					mLocationFirstUpdate = false;
					// We could be in listening mode on GPS/Network with 
					// cached sync waiters - we need to avoid that if we 
					// no longer have any sync waiters.
					registerForLocationUpdates();
				}
			} else {	// Either we don't have a location or we have a *really* old one.
				Log.i(TAG, "location over age. age=" + ageTimeMs + " max:" + mLocationListenerMaxAge);
			}
			// Wait an interval for the next loop if:
			//
			// 1) we had an old location
			// 2) We haven't yet timed out since the last location update.
			long targetWaitTimeMs = -1;
			long msSinceLastUpdate = System.currentTimeMillis() - lastUpdateTime;
			
			if (msSinceLastUpdate < mLocationListenerInterval) {
				targetWaitTimeMs = mLocationListenerInterval - msSinceLastUpdate;
				mLocationThreadQuickUpdate = mLocationFirstUpdate;
			} else {
				msSinceLastUpdate -= mLocationListenerInterval;
				if (msSinceLastUpdate < mLocationListenerTimeout) {
					targetWaitTimeMs = mLocationListenerTimeout - msSinceLastUpdate;
					mLocationThreadQuickUpdate = true;
				}
			}
			if (targetWaitTimeMs == -1) { // Either we haven't gotten a location yet (rule 2)
				// Or we passed the interval + timeout boundary.
				Log.i(TAG, "sending invalid location update");
				final Display disp = Display.getInstance();
					disp.callSerially(new Runnable()
					{
						public void run() {listener.locationUpdated(AndroidLocationProvider.this, sInvalidLocation);}
					});
				lastUpdateTime = System.currentTimeMillis();
				targetWaitTimeMs = mLocationListenerInterval;
			}
			Log.i(TAG, "waiting in location thread: " + targetWaitTimeMs);
			synchronized (token) {
				if (token == mLocationThreadToken) {
					try {
						token.wait (targetWaitTimeMs);
					} catch (InterruptedException ie) 
					{
					}
					if (token == mLocationThreadToken) {
						// setLocationListener hasn't been called with a new parameter.
						continue; // while loop outer
					}
				}
			}//synchronized
			break;
		}//while outer
	}

	private long getLocationAge(android.location.Location location) {
		long systemTimeMs = System.currentTimeMillis();
		long locationTimeMs = location.getTime();
		long ageTimeMs = systemTimeMs - locationTimeMs;
		ageTimeMs -= mGPSTimeStampDrift;
		return ageTimeMs;
	}

	private static android.location.Criteria getAndroidCriteria(Criteria criteria) {
		android.location.Criteria acriteria;
		acriteria = new android.location.Criteria();


		int hAccuracy = criteria.getHorizontalAccuracy();
		int vAccuracy = criteria.getVerticalAccuracy();
		int accuracy = 0;
		if (hAccuracy == Criteria.NO_REQUIREMENT) {
			accuracy = vAccuracy;
		} else {
			if (vAccuracy == Criteria.NO_REQUIREMENT) {
				accuracy = hAccuracy;
			} else {
				// Both requirements set.
				accuracy = Math.min(hAccuracy, vAccuracy);
			}
		}
		if (accuracy != 0) {
			if (accuracy <= ACCURACY_THRESHOLD) {
				acriteria.setAccuracy(android.location.Criteria.ACCURACY_FINE);
			} else {
				acriteria.setAccuracy(android.location.Criteria.ACCURACY_COARSE);	
			}
		}
		acriteria.setSpeedRequired(criteria.isSpeedAndCourseRequired());
		acriteria.setBearingRequired(criteria.isSpeedAndCourseRequired());
		acriteria.setAltitudeRequired(criteria.isAltitudeRequired());
		acriteria.setCostAllowed(criteria.isAllowedToCost());
		acriteria.setPowerRequirement(criteria.getPreferredPowerConsumption());
		return acriteria;
	}

	private static boolean verifyProviderAgainstCriteria(android.location.LocationProvider aprovider,
			android.location.Criteria acriteria) {
		boolean result = true;
		if (acriteria.isAltitudeRequired() && !aprovider.supportsAltitude()) {
			result = false;
		} else if (acriteria.isBearingRequired() && !aprovider.supportsBearing()) {
			result = false;
		} else if (acriteria.isSpeedRequired() && !aprovider.supportsSpeed()) {
			result = false;
		}
		return result;
	}

	private void registerForLocationUpdates() {
		synchronized(mLocationSync) {
			// defaults
			int newInterval=-1;
			int oldInterval=(mAndroidLocationListener!=null ? mAndroidLocationInterval : -1);
		

			// Set the ALocationListener interval to 0 if there are outstanding 
			// sync waiters or the listener thread still waits for its first update.
			if (mNumSyncWaiters > 0  || (mLocationThreadToken != null && mLocationFirstUpdate)) {
				// Make sure it listens to any update if we still have waiting for updates either by request by listener or by service
				newInterval=0;
			} else if (mLocationThreadToken != null) 
			{
				// Listening on the interval with a location listener set.
				newInterval=getLocationListenerInterval();
			}
			
			if (oldInterval != newInterval)
			{
				// Only need to change the request if interval is changed.			
				if (mAndroidLocationListener != null)
				{
					mLocationManager.removeUpdates(mAndroidLocationListener);
					mAndroidLocationListener=null;
				}
				if (newInterval != -1) 
				{
					mAndroidLocationListener =  new AndroidLocationListener();
					mLocationManager.requestLocationUpdates(mProviderName, newInterval, 0, mAndroidLocationListener , mManager.getExtraHandler().getLooper());
				}
				// new interval
				mAndroidLocationInterval=newInterval;
			}
		}
	}

	// Called from registerForLocationUpdates while holding mLocationSync.
	private int getLocationListenerInterval() {
		return (mLocationListenerInterval == 0) ?  
				1000 : 
					mLocationListenerInterval;
	}

	/*
	 * Actual OS level location listener registered with LocationManager when needed.
	 */
	private class AndroidLocationListener implements android.location.LocationListener {

		// We cache the location here, to return later in case we timeout.

		@Override
		public void onLocationChanged(android.location.Location nloc) {
			Log.i(TAG, "LocationListener->onLocationChanged, location=" + nloc.toString());
			mALocation = nloc;
			// recalculate drift
			mGPSTimeStampDrift =  (int)(System.currentTimeMillis() -  nloc.getTime());
			int oldstate=mState;			
			mState=LocationProvider.AVAILABLE;
			
			if (oldstate!=mState)
				notifyLocationProviderStateChanged();
			
			synchronized(mLocationSync) {
				if (mNumSyncWaiters > 0) {
					mLocationSync.notifyAll();
				}
			}
			Object token = mLocationThreadToken;
			if (token != null && mLocationThreadQuickUpdate) {
				// Notify only if we're listening and have received a location update.
				synchronized(token) {
					token.notify();
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			mALocation=null;
			
			int oldstate=mState;
			mState=LocationProvider.OUT_OF_SERVICE;
			
			if (oldstate!=mState)
				notifyLocationProviderStateChanged();
			Log.i(TAG, "LocationListener->onProviderDisabled");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i(TAG, "LocationListener->onProviderEnabled");
			int oldstate=mState;
			mState=LocationProvider.TEMPORARILY_UNAVAILABLE;
			
			if (oldstate!=mState)
				notifyLocationProviderStateChanged();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			int oldstate=mState;
			// Map the Android provider status to the JSR-179 state.
			switch (status) {
			case android.location.LocationProvider.OUT_OF_SERVICE:
				mState = LocationProvider.OUT_OF_SERVICE;
				break;
			case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
				mState = LocationProvider.TEMPORARILY_UNAVAILABLE;
				break;
			default:
				break;					
			}
			
			if (oldstate!=mState)
				notifyLocationProviderStateChanged();
			Log.i(TAG, "LocationListener->onStatusChanged: " + status);
		}	
	}
	
	private void notifyLocationProviderStateChanged() {
		final LocationListener listener=mLocationListener;
		if (listener!=null) {
			Display.getInstance().callSerially(new Runnable() { 
				@Override
				public void run() {
					listener.providerStateChanged(AndroidLocationProvider.this,mState);
				}});
		}
	}
}
