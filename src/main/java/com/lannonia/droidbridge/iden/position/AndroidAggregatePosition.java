package com.lannonia.droidbridge.iden.position;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.motorola.iden.position.AggregatePosition;

import java.text.DecimalFormat;

public class AndroidAggregatePosition implements AggregatePosition {
	
	private Location mALocation;
	private boolean mIsGPS;
	private int mNumSatellites=-1;
	private int mResponseCode=0;
	
	public AndroidAggregatePosition(Location initLocation){
		mALocation=initLocation;
		
		mIsGPS=initLocation.getProvider().equals(LocationManager.GPS_PROVIDER);
		
		if(mIsGPS){
			Bundle extras=mALocation.getExtras();
			if(extras!=null){
				mNumSatellites=extras.getInt("satellites",-1);
			}
		}
	}

	@Override
	public boolean getAssistanceUsed() {
		// By default return TRUE
		return true;
	}

	@Override
	public int getLatitude() {
		double val=mALocation.getLatitude();
		return convertToMinuteFractions(val);
	}

	@Override
	public String getLatitude(int type) {
		double val=mALocation.getLatitude();
		String lat;
		
		lat=convertLatLongToString(val,type,'N','S');
		
		return lat;
	}

	@Override
	public int getLatLonAccuracy() {
		int rval;
		
		// if it's a GPS fix, use the accuracy value in meters.
		if(!mIsGPS|!mALocation.hasAccuracy()){
			rval=Integer.MIN_VALUE;
		}
		else{
			// multiply by 1000
			rval=(int)(mALocation.getAccuracy()*1000);
		}
		return rval;
	}

	@Override
	public int getLongitude() {
		double val=mALocation.getLongitude();
		return convertToMinuteFractions(val);
	}

	@Override
	public String getLongitude(int type) {
		double val=mALocation.getLongitude();
		String lon;
		
		lon=convertLatLongToString(val,type,'E','W');
		
		return lon;
	}

	@Override
	public int getServingCellLatitude() {
		int rval;
		
		if(mIsGPS){
			rval=Integer.MIN_VALUE;
		}
		else{
			double val=mALocation.getLatitude();
			rval=convertToMinuteFractions(val);
		}
		return rval;
	}

	@Override
	public String getServingCellLatitude(int type) {
		// not supported
		return null;
	}

	@Override
	public int getServingCellLongitude() {
		int rval;
		
		if(mIsGPS){
			rval=Integer.MIN_VALUE;
		}
		else{
			double val=mALocation.getLongitude();
			rval=convertToMinuteFractions(val);
		}
		return rval;
	}

	@Override
	public String getServingCellLongitude(int type) {
		// not supported
		return "";
	}

	@Override
	public long getTimeStamp() {
		return mALocation.getTime();
	}

	@Override
	public boolean hasAssistanceUsed() {
		// we return false
		return false;
	}

	@Override
	public boolean hasLatLon() {
		return true;
	}

	@Override
	public boolean hasLatLonAccuracy() {
		// if it's a GPS fix and there's an accuracy measurement, return true.
		return (mIsGPS&mALocation.hasAccuracy());
	}

	@Override
	public boolean hasServingCellLatLon() {
		// will return true if serving cell lat lon info is available
		return (!mIsGPS);
	}

	@Override
	public boolean hasTimeStamp() {
		return true;
	}

	@Override
	public int getAltitude() {
		if(mALocation.hasAltitude()){
			// return the altitude, to the nearest meter
			return (int)Math.round(mALocation.getAltitude());
		}
		else{
			// return the error value
			return Integer.MIN_VALUE;
		}
	}

	@Override
	public int getAltitudeUncertainty() {
		// not supported
		return Integer.MIN_VALUE;
	}

	@Override
	public int getNumberOfSatsUsed() {
		if(mIsGPS&&mNumSatellites>=0){
			return mNumSatellites;
		}
		else{
			// return the error value if no satellite info is available
			return Integer.MIN_VALUE;
		}
	}

	@Override
	public int getResponseCode() {
		return mResponseCode;
	}

	@Override
	public byte[] getSatelliteInfo() {
		// not supported
		return null;
	}

	@Override
	public int getSpeed() {
		if(mALocation.hasSpeed()){
			// convert m/s to km/hr
			float msspeed=mALocation.getSpeed();
			double kphspeed=msspeed*3600/1000;
			return (int)Math.round(kphspeed);
		}
		else{
			// return the error value
			return Integer.MIN_VALUE;
		}
	}

	@Override
	public int getSpeedUncertainty() {
		// not supported
		return Integer.MIN_VALUE;
	}

	@Override
	public int getTravelDirection() {
		// returns the heading in degrees
		if(mALocation.hasBearing()){
			float bear=mALocation.getBearing();
			return Math.round(bear);
		}
		else{
			// return the error value
			return Integer.MIN_VALUE;
		}
	}

	@Override
	public boolean hasAltitude() {
		return mALocation.hasAltitude();
	}

	@Override
	public boolean hasAltitudeUncertainty() {
		// not supported
		return false;
	}

	@Override
	public boolean hasNumberOfSatsUsed() {
		return false;
	}

	@Override
	public boolean hasResponseCode() {
		return true;
	}

	@Override
	public boolean hasSpeed() {
		return mALocation.hasSpeed();
	}

	@Override
	public boolean hasSpeedUncertainty() {
		// not supported
		return false;
	}

	@Override
	public boolean hasTravelDirection() {
		return mALocation.hasBearing();
	}
	
	private int convertToMinuteFractions(double value){
		int val;
		double tval;
		
		tval=value*60*100000;
		val=(int)tval;

		return val;
	}

	private String convertLatLongToString(double coordinate, int type, char posDirection, char negDirection){
		StringBuilder sb = new StringBuilder();

		// absolutize the coordinate value
		if(coordinate<0){
			sb.append(negDirection);
			coordinate=-coordinate;
		}
		else{
			sb.append(posDirection);
		}

		sb.append(' '); // a space after the ordinal direction

		DecimalFormat df=new DecimalFormat("###.#####");

		// 2 = degrees and minutes, 3 = degrees, minutes and seconds
		if((type==DEG_MIN)||(type==DEG_MIN_SEC)){
			// loppint off floating point to get the degrees (0 to 180)
			int degrees=(int)Math.floor(coordinate); 

			sb.append(degrees);
			sb.append(' ');

			//take out the degree part and convert to remaining minutes
			coordinate=(coordinate-degrees)*60;

			if(type==DEG_MIN_SEC){
				// loppint off floating point to get the minutes (0 - 60)
				int minutes=(int)Math.floor(coordinate);

				sb.append(minutes); 
				sb.append(' ');

				//take out the minute part and convert to remaining seconds
				coordinate=(coordinate-minutes)*60;
			}
		}

		sb.append(df.format(coordinate));

		return sb.toString();
	}
}
