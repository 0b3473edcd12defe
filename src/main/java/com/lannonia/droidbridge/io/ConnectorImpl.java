/*
 * Concrete connector delegate: checks the mode, opens through ConnectionFactory and turns a URL
 * that opened nothing into ConnectionNotFoundException.
 */
package com.lannonia.droidbridge.io;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;

public class ConnectorImpl
  extends ConnectorAdapter
{
	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		if (mode != Connector.READ && mode != Connector.WRITE && mode != Connector.READ_WRITE) {
			throw new IllegalArgumentException("bad mode: " + mode);
		}
		Connection conn = ConnectionFactory.openConnection(name, mode);
		if (conn == null) {
			throw new ConnectionNotFoundException("no connection for: " + name);
		}
		return conn;
	}
}
