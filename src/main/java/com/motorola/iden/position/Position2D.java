package com.motorola.iden.position;

/** This interface sets up the basic methods that position classes such as
 *  AggregatePosition must support.
 * 
 */
public interface Position2D {
	
	/** 
	   *  <code>int</code> indicates degree format. 
	 */
	 int DEGREES = 1;

	/**
	   * <code>int</code> indicates degree-minutes format.
	 */
	 int DEG_MIN = 2;

	/**
	   * <code>int</code> indicates degree-minutes-seconds 
	   * format.
	 */
	 int DEG_MIN_SEC = 3;

	/**
	   * <code>int</code> value used to indicate an unavailable
	   * position coordinate.
	 */
	 int UNAVAILABLE = Integer.MIN_VALUE;



	/** Returns whether or not A-GPS information is used during the position fix.
	   * @return true if A-GPS is used, otherwise false.
	 */
	 boolean getAssistanceUsed();

	/** Returns the latitude and longitude accuracy value in meters
	   * @return the latitude and longitude accuracy.
	 */
	 int getLatLonAccuracy();

	/** Get the latitude (in degrees with 6 places past the decimal point).
	   * @return latitude.
	 */
	 int getLatitude();

	/** Get the latitude as a string in the requested format.
	   * @param format the format of the latitude
	   * @return latitude as a string.
	 */
	 String getLatitude(int format);

	/** Get the longitude (in degrees with 6 places past the decimal point).
	   * @return longitude.
	 */
	 int getLongitude();

	/** Get the longitude as a string in the requested format.
	   * @param format the format of the longitude.
	   * @return the longitude as a string.
	 */
	 String getLongitude(int format);

	/** Get the latitude of the serving cell (in degrees with 6 places past the
	   * decimal point).
	   * @return the latitude of the serving cell.
	 */
	 int getServingCellLatitude();

	/** Get the latitude of the serving cell as a string in the requested format.
	   * @param format the format of the latitude.
	   * @return latitude of the serving cell as a string.
	 */
	 String getServingCellLatitude(int format);

	/** Get the longitude of the serving cell (in degrees with 6 places past the
	   * decimal point)
	   * @return longitude of the serving cell.
	 */
	 int getServingCellLongitude();

	/** Get the longitude of the serving cell as a string in the requested format.
	   * @param format the format of the longitude.
	   * @return longitude of the serving cell as a string.
	 */
	 String getServingCellLongitude(int format);

	/** Get the timestamp at when the position fix occurred. 
	   * @return The timestamp of when the position fix occurred a long in milliseconds.
	 */
	 long getTimeStamp();

	/** Whether or not this aggregate position contains a reading of
	   * assistance used data.
	   * @return <code>true</code> if assistance used data is available and
	   *          <code>false</code> if not available.
	 */
	 boolean hasAssistanceUsed();

	/** Whether or not this aggregate position contains a reading of latitude 
	   * and longitude data.
	   * @return <code>true</code> if latitude and longitude data is available 
	   * and <code>false</code> if not available.
	 */
	 boolean hasLatLon();

	/** Whether or not this aggregate position contains a reading of latitude
	   * and longitude accuracy data.
	   * @return <code>true</code> if latitude and longitude data is available and
	   *          <code>false</code> if not available.
	 */
	 boolean hasLatLonAccuracy();

	/** Whether or not this aggregate position contains a reading of latitude 
	   * and longitude data for the serving cell.
	   * @return <code>true</code> if latitude and longitude data for the serving
	   *  cell is available and <code>false</code> if not available.
	 */
	 boolean hasServingCellLatLon();

	/** Whether or not this aggregate position contains a reading of the time
	   * stamp at when the position fix occurred.
	   * @return <code>true</code> if a time stamp was received and
	   *          <code>false</code> if not available.
	 */
	 boolean hasTimeStamp();

}
