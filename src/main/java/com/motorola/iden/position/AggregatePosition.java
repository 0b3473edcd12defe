package com.motorola.iden.position;

/** An aggregate position interface. Instances of this interface are retrieved from a PositionConnection instance. 
 * 
 */
public interface AggregatePosition extends Position2D {

	/** Returns the altitude in meters 
	   * @return the altitude reading.
	 */
	  int getAltitude();

	/** Returns the altitude uncertainty in meters
	   * @return the altitude uncertainty.
	 */
	  int getAltitudeUncertainty();

	/** Returns the number of satellites used in the position fix
	   * @return the number of satellites used in the position fix.
	 */
	  int getNumberOfSatsUsed();

	/**  Retrieves the response code for the last position fix request.
	 * The range of responses is a list of constants.
	 */
	  int getResponseCode();

	/** Returns the satellite information in an implementation dependent 
	   * format.
	   * @return the satellite information.
	 */
	  byte[] getSatelliteInfo();

	/** Returns the speed in kilometers per hour.
	   * @return the speed.
	 */
	  int getSpeed();

	/** Returns the speed uncertainty in kilometers per hour.
	   * @return the speed uncertainty.
	 */
	  int getSpeedUncertainty();

	/** Returns the direction of travel in degrees from 0 to 359.
	   * @return the direction of travel.
	 */
	  int getTravelDirection();

	/** Whether this aggregate position contains altitude data.
	   * @return <code>true</code> if altitude data is read and <code>false</code>
	   *          if not available.
	 */
	  boolean hasAltitude();

	/** Whether this aggregate position contains altitude uncertainty data.
	   * @return <code>true</code> if altitude uncertainty data is read and
	   *          <code>false</code> if not available.
	 */
	  boolean hasAltitudeUncertainty();

	/** Whether this aggregate position contains number of satellite data.
	   * @return <code>true</code> if number of satellite data is read and
	   *          <code>false</code> if not available.
	 */
	  boolean hasNumberOfSatsUsed();

	/** Whether this aggregate position contains a response code. Applications 
	   *  that obtain an instance of this interface from a getPosition() method 
	   *  call should perform the following:
	   *  <pre>
	   *  AggregatePosition posn = getPosition();
	   *  if(posn.hasResponseCode()){
	   *     ...
	   *  }
	   *  </pre>
	   *  @return true if a response code is present, otherwise false.
	 */
	  boolean hasResponseCode();

	/** Whether this aggregate position contains speed data.
	   * @return <code>true</code> if speed data is read and <code>false</code>if 
	   * not available.
	 */
	  boolean hasSpeed();

	/** Whether this aggregate position contains speed uncertainty data.
	   * @return <code>true</code> if speed uncertainty data is read and
	   *          <code>false</code> if not available.
	 */
	  boolean hasSpeedUncertainty();

	/** Whether this aggregate position contains travel direction data.
	   * @return <code>true</code> if travel direction data is read and
	   *          <code>false</code> if not available.
	 */
	  boolean hasTravelDirection();
}
