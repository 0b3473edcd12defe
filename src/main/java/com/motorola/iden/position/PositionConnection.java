/*
 * Declares the calls for requesting position fixes over a javax.microedition.io InputConnection,
 * plus integer codes that describe the state of a request. getPosition() runs a fix in the
 * configured mode, and getPosition(String) returns named stored data. Status and pending checks,
 * and fetching and stopping NMEA sentences, complete the set.
 */
package com.motorola.iden.position;

import javax.microedition.io.InputConnection;

/**  This interface allows one to perform a position fix against the Positioning
 *   system.
 * 
 
 Example:

 AggregatePosition position = null;
                     
                 
 position = getPosition();
                 
  
 A timestamp of 0 indicates the position object is empty.
                    
                    
 */

public interface PositionConnection extends InputConnection {

	 /**
	  * All non-success states are negative, which leaves POSITION_RESPONSE_OK as the only positive
	  * code.
	  */
	 int POSITION_NO_RESPONSE = -2;

	 int POSITION_RESPONSE_ERROR = -3;

	 int POSITION_RESPONSE_NO_ALMANAC_OVERRIDE = -5;

	 int POSITION_RESPONSE_OK = 1;

	 int POSITION_RESPONSE_RESTRICTED = -4;

	 int POSITION_WAITING_RESPONSE = -1;

	/** Retrieves the named position data.
	   * @param position the name of the position data to retrieve.
	   * @return AggregatePosition instance with stored information.
	 */
	public AggregatePosition getPosition(String position);

	/** A position fix is performed in the configured mode.
	 */
	 AggregatePosition getPosition();
    
   	 String getNMEASentence(int milliseconds);
	
	 int getStatus();
    
    
	 boolean requestPending();


	 void stopNMEASentence();
	
}
