/*
 * Marker interface that only ties connector delegates to the Implementation type.
 */
package com.lannonia.droidbridge.io;

import com.lannonia.droidbridge.device.interfaces.Implementation;

public interface ConnectorDelegate 
  extends Implementation
{

}
