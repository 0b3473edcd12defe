/*
 * Turns a connection URL into a Connection by matching the text it starts with. Socket, SSL, HTTP,
 * HTTPS, SMS, datagram and file connections are built directly, while Bluetooth and iDEN are
 * reached through reflection so those modules can be absent at run time. init must run first: it
 * copies the HTTP content-length preference into sHttpContentLengthHack and looks up the iDEN open
 * method, and without that method every unrecognised URL ends in ConnectionNotFoundException.
 * Socket and SSL URLs go through parseHostPortConnectionName, whose HostPortConnectionInfo decides
 * between a client and a server socket.
 */
package com.lannonia.droidbridge.io;

import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.MIDletPreferences;
import com.lannonia.droidbridge.device.android.file.FileConnectionFactory;
import com.lannonia.droidbridge.wma.AndroidSMSConnection;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

/**
 * ConnectionFactory creates connections given a connection URL.
 * 
 * The protocol is selected by the leading characters of the URL. Bluetooth
 * and iDEN connections are created reflectively, so those modules are
 * optional.
 */
public class ConnectionFactory {

	/**
	 * Static copy of the MIDlet preference, filled in by init; it stays false until init runs.
	 */
	public static boolean sHttpContentLengthHack;

	public static final String URL_SEPARATOR = ":";
	public static final String HOST_PREFIX = "//";

	public static final String PROTOCOL_HTTP = "http";
	public static final String PROTOCOL_HTTPS = "https";
	public static final String PROTOCOL_SOCKET = "socket";
	public static final String PROTOCOL_SSL = "ssl";
	public static final String PROTOCOL_FILE = "file";
	public static final String PROTOCOL_DATAGRAM = "datagram";
	public static final String PROTOCOL_SMS = "sms";
	public static final String PROTOCOL_BTSPP = "btspp";

	private static final String TAG = "ConnectionFactory";
	private static final String ANDROID_IDEN_CONNECTION_FACTORY = "com.lannonia.droidbridge.iden.io.ConnectionFactory";
	private static final String ANDROID_IDEN_CONNECTION_OPEN = "open";
	public static final String ANDROID_BLUETOOTH_CREATE_SOCKET_FUNCTION_NAME = "createBluetoothSocket";
	/**
	 * Static iDEN open(String, int) method found by initIDENConnectionFactory; it is null when
	 * init has not run or the class or method is missing, and then openIDENConnection returns
	 * null.
	 */
	private static Method sIdenOpenConnection;

	public static void init(MIDLetManager manager) {
		MIDletPreferences prefs = manager.getMIDletPreferences();
		sHttpContentLengthHack = prefs.getHttpContentLengthHack();
		initIDENConnectionFactory();
	}

	/**
	 * Attempt to load the iDEN connection factory and get the open() method. 
	 * 
	 */
	private static void initIDENConnectionFactory() {
		// A missing class only logs a warning and a missing open method only prints a stack trace;
		// either way sIdenOpenConnection stays null and startup continues.
		try {
			/* find the iDEN connection factory */
			Class<?> idenConnectionFactory = Class.forName(ANDROID_IDEN_CONNECTION_FACTORY);

			/* find its open function */
			sIdenOpenConnection = idenConnectionFactory.getMethod(ANDROID_IDEN_CONNECTION_OPEN, new Class[]{String.class,int.class});
		}
		catch(java.lang.ClassNotFoundException exception)
		{
			Log.w(TAG,"iDEN connection factory class not found!");
		}
		catch(java.lang.NoSuchMethodException exception)
		{
			exception.printStackTrace();
		}
	}
	/**
	 * Method to invoke android-iDEN connection factory method 
	 * 
	 * @param  name of the connection to open
	 * @param  mode for the connection to be opened in
	 * 
	 * @return Connection for the given connection, or null if none
	 */
	private static Connection openIDENConnection(String name, int mode) throws IOException {
		Connection result = null;

		/* have we loaded the open() method? */
		if(sIdenOpenConnection != null)
		{
			try {
				// The method is static, so the target is null; mode is boxed to an Integer for the
				// reflective call.
				result =  (Connection)sIdenOpenConnection.invoke(null, new Object[] {name,mode});
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				// Only an IOException thrown inside the iDEN open reaches the caller; any other
				// cause is printed and null is returned, which openConnection turns into
				// ConnectionNotFoundException.
				Throwable targetException = e.getCause();
				if(targetException instanceof IOException)
				{
					throw (IOException)targetException;
				}
			}
		}
		
		return result;
	}

	/**
	 * Factory for creating Connection objects, presumably only accessed
	 * by Connector.open(), will attempt to construct a Connection object
	 * based on its name string. The string passed is expected to have
	 * a leading protocol type string followed by a colon (:) and then
	 * protocol specific details.
	 * 
	 * Examples:
	 * 
	 *   "socket://127.0.0.1:80" - client socket connection.
	 *     
	 *     Server sockets are created with an empty host field:
	 *     
	 *     "socket://:8080" will return a ServerSocketConnection listening on port 8080
	 *     
	 * Unknown protocols are passed to the iDEN connection factory, if present.
	 * 
	 * @param  name of the connection to open
	 * @param  mode for the connection to be opened in
	 * 
	 * @return Connection for the given connection
	 */

	public static Connection openConnection(String name, int mode)
	throws IOException {
		Log.i(TAG,"openConnection: "+name);

		if (name == null) 
			throw new IllegalArgumentException("null url");
		Connection conn = null;

		// check scheme protocol to see if it is handled by us
		if (name.startsWith(PROTOCOL_FILE)) {
			conn = FileConnectionFactory.getInstance().createConnection(
					name, mode);
		} else if (name.startsWith(PROTOCOL_HTTPS)) {
			conn = new AndroidHttpsConnection(name);

		} else if (name.startsWith(PROTOCOL_HTTP)) {
			conn = new AndroidHttpConnection(name);

		} else if (name.startsWith(PROTOCOL_SMS)) {
			conn = new AndroidSMSConnection(name);
			
		} else if (name.startsWith(PROTOCOL_DATAGRAM)) {
			conn = new AndroidDatagramConnection(name);

		} else if (name.startsWith(PROTOCOL_SOCKET)) {
			conn = createSocketConnection(name, mode);
			
		} else if (name.startsWith(PROTOCOL_SSL)) {
			conn = createSSLSocketConnection(name, mode);

		} else if (name.startsWith(PROTOCOL_BTSPP)) {
			// This can return null, because createBluetoothSocketConnection prints and swallows
			// reflective failures other than an IOException from the socket's creation;
			// ConnectorImpl turns that null into ConnectionNotFoundException.
			conn = createBluetoothSocketConnection(name, mode);
			
		} else {
			/* is it an iDEN connection? */
			conn = openIDENConnection(name,mode);
			if(conn == null)
			{
				throw new ConnectionNotFoundException("Unknown connection type: " + name);
			}
		}
		return conn;
	}

	/**
	 * Splits a "protocol://host:port" name into its protocol, host and
	 * port. A returned port of -1 means no port was specified.
	 * 
	 * @param name
	 * @return the parsed connection info
	 */
	public static HostPortConnectionInfo parseHostPortConnectionName(String name) {
		HostPortConnectionInfo info = new HostPortConnectionInfo();

		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}

		String[] sections = name.split(URL_SEPARATOR);
		if (sections == null || sections.length < 2) {
			throw new IllegalArgumentException("bad name: not enough segments");
		}

		info.protocol = sections[0].trim();

		// host should begin with "//"
		String host = sections[1].trim();
		if (host.startsWith(HOST_PREFIX)) {
			// allow server socket creation with empty host name
			info.host = host.substring(HOST_PREFIX.length());
		} else
			throw new IllegalArgumentException("host must start with //");

		if (sections.length > 2) {
			int port = -1;
			String portString = sections[2].trim();
			try {
				port = Integer.parseInt(portString);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad port number");
			}
			// Negative or too-large numbers, such as 70000, fail here rather than in parseInt; 0
			// is accepted.
			if (port < 0 || port > 65535) {
				throw new IllegalArgumentException(
				"port number must be in range 0-65535");
			}
			info.port = port;
		} else {
			info.port = -1; // no port specified
		}
		return info;
	}

	/**
	 * Create normal client or server socket connection
	 * 
	 * @param name
	 * @param mode
	 * @return the socket connection
	 * @throws IOException
	 */
	private static Connection createSocketConnection(String name, int mode)
	throws IOException {
		Connection conn;
		HostPortConnectionInfo info = parseHostPortConnectionName(name);
		if (info.host.length() > 0) {
			if (info.port == -1)
				throw new IllegalArgumentException(
				"port number must be specified for client socket connection");
			conn = new AndroidSocketConnection(name, info.host, info.port);
		} else {
			conn = new AndroidServerSocketConnection(name, info.port);
		}
		return conn;
	}

	/**
	 * Create SSL client socket connection
	 * 
	 * @param name
	 * @param mode
	 * @return the SSL socket connection
	 * @throws IOException
	 */
	private static Connection createSSLSocketConnection(String name, int mode)
	throws IOException {
		Connection conn;
		HostPortConnectionInfo info = parseHostPortConnectionName(name);
		// The host and port rules are the same as in createSocketConnection, except that an empty
		// host is refused with IOException instead of opening a server.
		if (info.host.length() > 0) {
			if (info.port == -1)
				throw new IllegalArgumentException(
				"port number must be specified for client socket connection");
			conn = new AndroidSSLSocketConnection(name, info.host, info.port);
		} else {
			throw new IOException("SSL server sockets not supported");
		}
		return conn;
	}
	
	/**
	 * Looks up the Bluetooth manager class and its static createBluetoothSocket(String) on every
	 * call and passes only the URL; an IOException thrown inside the target reaches the caller,
	 * and any other reflective failure is printed and null is returned.
	 */
	private static Connection createBluetoothSocketConnection(String name, int mode) throws IOException {
		Connection bluetoothSocket = null;

		try {
			Class<?> androidBluetoothManager = Class.forName("com.lannonia.droidbridge.bluetooth.AndroidBluetoothManager");
			Method createBluetoothSocketFunction = androidBluetoothManager.getMethod("createBluetoothSocket", new Class[]{String.class});
			bluetoothSocket = (Connection)createBluetoothSocketFunction.invoke(null,new Object[]{name});
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
		}
		return bluetoothSocket;
	}
	
	
	/**
	 * Result holder filled by parseHostPortConnectionName; host is empty for server-style URLs and
	 * port is -1 when none was written.
	 */
	public static class HostPortConnectionInfo {
		public String protocol;
		public String host;
		public int port;
	}
}
