package com.lannonia.droidbridge.iden.position;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.motorola.iden.position.AggregatePosition;
import com.motorola.iden.position.PositionConnection;
import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroidPositionConnection implements PositionConnection, LocationListener {
	
	private static final String TAG="AndroidPositionConnection";
	
	private static final String IDEN_LOCATION_PROVIDER="iden";
	
	private MIDLetManager mManager;
	private LocationManager mLocationManager;
	private Location mGPSLocation;
	private long mGPSLocationTimeStamp;
	private Location mCellLocation;
	private long mCellLocationTimeStamp;
	private static final int LOCATION_MAX_AGE=10000;
	private int mStatus;
	private boolean mIsOpen;
	private boolean mHasAnyProviders;
	private boolean mRequestPending;
	
	private static AndroidPositionConnection sInstance;
	
	public synchronized static AndroidPositionConnection getInstance(String name) throws IOException{
		// use a singleton model
		if(sInstance==null){
			sInstance=new AndroidPositionConnection(name);
		}
		return sInstance;
	}
	
	private AndroidPositionConnection(String name) throws java.io.IOException{
		mManager=MIDLetManager.getInstance();
		Context context=mManager.getApplicationContext();
		mLocationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		initLocationProvider();
		
		if(!mHasAnyProviders){
			// not connected enough to do anything
			throw new IOException("no location providers, cannot operate");
		}
		
		// the connection is open
		mIsOpen=true;
		
		// set the status to "ok"
		mStatus=POSITION_RESPONSE_OK;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		throw new IOException("not supported");
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		throw new IOException("not supported");
	}

	@Override
	public void close() throws IOException {
		synchronized(getClass()){
			// if this is actually the singleton
			if(sInstance==this){
				// Don't listen for any more positions
				if(mHasAnyProviders){
					mLocationManager.removeUpdates(this);					
				}
				mIsOpen=false;
				sInstance=null;
			}
		}
	}

	@Override
	public String getNMEASentence(int type) {
		// not supported
		return null;
	}

	@Override
	public AggregatePosition getPosition() {
		AndroidAggregatePosition retval=null;
		
		if(!mIsOpen){
			// If the connection is closed, return this error
			mStatus=POSITION_RESPONSE_ERROR;
		}
		else if(!mHasAnyProviders){
			// If no GPS providers exist, no fix is possible
			mStatus=POSITION_RESPONSE_RESTRICTED;
		}
		else{
			synchronized(this){
				// bail out if an event is pending
				if(mRequestPending){
					return null;
				}
				mRequestPending=true;
			}
			try{
				Location fix=getValidLocation();
				
				if(fix==null){
					// wait for a location to be reported
					synchronized(this){
						try{
							wait(LOCATION_MAX_AGE);
						} catch (InterruptedException e) {
							// ignored
						}
					}
					
					// see if we have an updated location
					fix=getValidLocation();
				}
				if(fix!=null){
					retval = new AndroidAggregatePosition(fix);
					mStatus=POSITION_RESPONSE_OK;
				}
				else{
					mStatus=POSITION_RESPONSE_ERROR;
				}
			}
			finally{
				synchronized(this){
					mRequestPending=false;
				}
			}
		}
		
		return retval; 
	}

	@Override
	public AggregatePosition getPosition(String uri) {
		// the service name is ignored
		return getPosition();
	}

	@Override
	public int getStatus() {
		return mStatus;
	}
	
	@Override
	public boolean requestPending() {
		return mRequestPending;
	}

	@Override
	public void stopNMEASentence() {
		// not supported
	}
	
	private void initLocationProvider() throws IOException{
		Handler handler=mManager.getExtraHandler();
		Looper looper=handler.getLooper();
		
		try{
			if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this,looper);
				mHasAnyProviders=true;
				// TODO read last known fix as a potentially valid location here
			}
		}
		catch(SecurityException ex){
			Log.e(TAG,"security exception, no access to GPS provider");
		}

		try{
			if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this,looper);
				mHasAnyProviders=true;
				// TODO read last known fix as a potentially valid location here
			}
		}
		catch(SecurityException ex){
			Log.e(TAG,"security exception, no access to network provider");
		}

		try{
			if(mLocationManager.isProviderEnabled(IDEN_LOCATION_PROVIDER)){
				mLocationManager.requestLocationUpdates(IDEN_LOCATION_PROVIDER, 0, 0, this,looper);
				mHasAnyProviders=true;
				// TODO read last known fix as a potentially valid location here
			}
		}
		catch(SecurityException ex){
			Log.e(TAG,"security exception, no access to iDEN provider");
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){
			mGPSLocation=location;
			mGPSLocationTimeStamp=System.currentTimeMillis();
		}
		else{
			mCellLocation=location;
			mCellLocationTimeStamp=System.currentTimeMillis();
		}

		synchronized(this){
			// notify a waiting thread, if any
			if(mRequestPending){
				notify();			
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// don't need this notification
	}

	@Override
	public void onProviderEnabled(String provider) {
		// don't need this notification
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// don't need this notification
	}
	
	private boolean isLocationValid(Location l, long timeStamp){
		// is it there?
		if(l==null){
			return false;
		}
		// is it too old?
		if(System.currentTimeMillis()-timeStamp>LOCATION_MAX_AGE){
			return false;
		}
		
		// everything checks out, it must be okay
		return true;
	}
	
	private Location getValidLocation(){
		if(isLocationValid(mGPSLocation,mGPSLocationTimeStamp)){
			// return it if possible, cause it's better
			return mGPSLocation;
		}
		else if(isLocationValid(mCellLocation,mCellLocationTimeStamp)){
			// return the cell location if possible, but it's less good
			return mCellLocation;
		}
		else{
			// neither is valid
			return null;
		}
	}
}
