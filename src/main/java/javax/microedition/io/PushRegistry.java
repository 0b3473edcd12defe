/*
 * Static MIDP push-registry calls, each going through PushRegistryManager.getInstance() to the
 * PushRegistryConnection record kept for a connection string. Registration hands the manager a
 * dynamic entry, and removal is allowed only for a record whose isDynamic flag is set. getMIDlet
 * and getFilter read fields of that record.
 */
package javax.microedition.io;

import java.io.IOException;

import com.lannonia.droidbridge.pushregistry.PushRegistryConnection;
import com.lannonia.droidbridge.pushregistry.PushRegistryManager;

/**
 * The MIDP push registry: connections on which the runtime's push registry service
 * listens and launches the MIDlet when data arrives.
 */
public class PushRegistry {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private PushRegistry() {
	}

	public static void registerConnection(String connection, String midlet, String filter)
			throws ClassNotFoundException, IOException {
		PushRegistryManager.getInstance().registerDynamicPushConnection(connection, midlet, filter);
	}

	public static boolean unregisterConnection(String connection) {
		PushRegistryManager manager = PushRegistryManager.getInstance();
		PushRegistryConnection registered = manager.getRegisteredPushConnection(connection);
		// only dynamic registrations can be removed; the JAD's stay
		if (registered == null || !registered.isDynamic) {
			// An unknown connection and a static one both give false, so a caller cannot tell them
			// apart from the result.
			return false;
		}
		manager.unregisterDynamicConnection(connection);
		return true;
	}

	public static String[] listConnections(boolean available) {
		return PushRegistryManager.getInstance().listConnections(available);
	}

	public static String getMIDlet(String connection) {
		PushRegistryConnection registered = PushRegistryManager.getInstance().getRegisteredPushConnection(connection);
		// null when no record exists for the connection string; getFilter below behaves the same
		// way.
		return (registered == null) ? null : registered.midletClassName;
	}

	public static String getFilter(String connection) {
		PushRegistryConnection registered = PushRegistryManager.getInstance().getRegisteredPushConnection(connection);
		return (registered == null) ? null : registered.filter;
	}
}
