/*
 * Concrete connector delegate that takes everything from ConnectorAdapter.
 */
package com.lannonia.droidbridge.io;

public class ConnectorImpl
  extends ConnectorAdapter
{

}
