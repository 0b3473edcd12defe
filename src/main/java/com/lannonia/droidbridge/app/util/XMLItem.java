package com.lannonia.droidbridge.app.util;

import nanoxml.XMLElement;

public interface XMLItem {

	/** Read an object's state information from a piece of nanoxml
	 * @param xe The XMLElement containing information about this object 
	 */
	void read(XMLElement xe);
	
	/** Save the object's state information to another piece of nanoxml.
	 * Usually in the form of an appended child nanoxml item
	 * @param xe where change state information will be written 
	 */
	void save(XMLElement xe);


}
