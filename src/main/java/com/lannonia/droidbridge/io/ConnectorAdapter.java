/*
 * Abstract base for connector delegates: the shorter open calls reduce to open(name, mode,
 * timeouts), and the stream openers open the connection in READ or WRITE mode and hand out its
 * stream. The connection is left open, so the stream keeps working after the opener returns.
 */
package com.lannonia.droidbridge.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public abstract class ConnectorAdapter implements ConnectorDelegate
{
	public Connection open(String name) throws IOException {
		return open(name, Connector.READ_WRITE);
	}

	public Connection open(String name, int mode) throws IOException {
		return open(name, mode, false);
	}

	public InputStream openInputStream(String name) throws IOException {
		return ((InputConnection) open(name, Connector.READ)).openInputStream();
	}

	public OutputStream openOutputStream(String name) throws IOException {
		return ((OutputConnection) open(name, Connector.WRITE)).openOutputStream();
	}

	public DataInputStream openDataInputStream(String name) throws IOException {
		return ((InputConnection) open(name, Connector.READ)).openDataInputStream();
	}

	public DataOutputStream openDataOutputStream(String name) throws IOException {
		return ((OutputConnection) open(name, Connector.WRITE)).openDataOutputStream();
	}
}
