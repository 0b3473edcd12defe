/*
 * Abstract base for connector delegates that adds nothing to ConnectorDelegate.
 */
package com.lannonia.droidbridge.io;

public abstract class ConnectorAdapter implements ConnectorDelegate
{

}
