/*
 * Where a MIDlet opens every connection; it hands each call on to the runtime's ConnectorImpl.
 */
package javax.microedition.io;

import com.lannonia.droidbridge.io.ConnectorDelegate;
import com.lannonia.droidbridge.io.ConnectorImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Mode flags passed to open; READ_WRITE is READ | WRITE (1 | 2 = 3).
 */
public class Connector {

	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	/**
	 * One ConnectorImpl, made when the class is initialized, serves every static call. Each method
	 * hands its arguments on unchanged, so URL parsing, mode checks and the IOExceptions all come
	 * from that object.
	 */
	private static final ConnectorDelegate sDelegate = new ConnectorImpl();

	/**
	 * Private, so Connector is used only through its static methods.
	 */
	private Connector() {
	}

	public static Connection open(String name) throws IOException {
		return sDelegate.open(name);
	}

	public static Connection open(String name, int mode) throws IOException {
		return sDelegate.open(name, mode);
	}

	/**
	 * timeouts is passed through as given; what it changes is up to ConnectorImpl.
	 */
	public static Connection open(String name, int mode, boolean timeouts) throws IOException {
		return sDelegate.open(name, mode, timeouts);
	}

	public static InputStream openInputStream(String name) throws IOException {
		return sDelegate.openInputStream(name);
	}

	public static OutputStream openOutputStream(String name) throws IOException {
		return sDelegate.openOutputStream(name);
	}

	public static DataInputStream openDataInputStream(String name) throws IOException {
		return sDelegate.openDataInputStream(name);
	}

	public static DataOutputStream openDataOutputStream(String name) throws IOException {
		return sDelegate.openDataOutputStream(name);
	}
}
