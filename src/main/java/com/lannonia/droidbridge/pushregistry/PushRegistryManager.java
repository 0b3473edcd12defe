package com.lannonia.droidbridge.pushregistry;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.JadMidletEntry;
import com.lannonia.droidbridge.common.JadProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This provides support for MIDlet push registry. It reads JAD for available
 * connections and starts handlers that listen for incoming data.
 */
public class PushRegistryManager {
	
	private static final String SHARED_PREFS_FILE = "dynamicPushConnections";

	public static final String PUSH_CONNECTION_SPEC_EXTRA = "com.lannonia.db.PUSH_CONNECTION_SPEC";

	public static final String UNREGISTER_DYNAMIC_CONNECTION_ACTION = "com.lannonia.db.UNREGISTER_DYNAMIC";

	public static final String REGISTER_DYNAMIC_CONNECTION_ACTION = "com.lannonia.db.REGISTER_DYNAMIC";

	private static final String TAG = "PushRegistryManager";
	
	private static Class<?> sPushRegistryServiceClass = null;
	
	private static PushRegistryManager INSTANCE;
	
	private Context mContext;
	private JadProperties mJadProperties;
	private Vector<JadMidletEntry> mMidletEntries;
	private HashMap<String, PushRegistryConnection> mConnections;
	private HashMap<String, String> mDynamicConnections;
	private boolean mStarted;
	

	private PushRegistryManager() {
		
	}
	
	/**
	 * Access the singleton instance of this class
	 * @return instance of push registry
	 */
	public static synchronized PushRegistryManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PushRegistryManager();
		}
		return INSTANCE;
	}
	
	/**
	 * Sets the service class that will be started if dynamic connection
	 * is added or removed. This must be called before dynamic connections
	 * can be managed.
	 * @param registerManagerServiceClass
	 */
	public static void setPushRegistryServiceClass(Class<?> registerManagerServiceClass) {
		sPushRegistryServiceClass = registerManagerServiceClass;
	}

	/**
	 * Starts PushRegistry. This sets up the manager to the point that it can 
	 * handle indications from the operating system.
	 * @param context android application environment
	 * @param startIntent intent that started the manager
	 */
	public synchronized void start(Context context, Intent startIntent) {
		if (! mStarted) {
			this.mContext = context;
			mStarted = true;
			initConnections();
		}
		actualStart(context, startIntent);
	}

	private void actualStart(Context context, Intent startIntent) {
		if (startIntent != null) {
			String action = startIntent.getAction();
			if (REGISTER_DYNAMIC_CONNECTION_ACTION.equals(action)) {
				String spec = startIntent.getStringExtra(PUSH_CONNECTION_SPEC_EXTRA);
				if (! TextUtils.isEmpty(spec)) {
					actualRegisterDynamicConnection(spec);
				}
			} else if (UNREGISTER_DYNAMIC_CONNECTION_ACTION.equals(action)) {
				String connectionURL = startIntent.getStringExtra(PUSH_CONNECTION_SPEC_EXTRA);
				if (! TextUtils.isEmpty(connectionURL)) {
					actualUnregisterDynamicConnection(connectionURL);
				}
			}		
		}
		if ((context instanceof Service) && (! isMonitoringAnyConnections())) {
			((Service)context).stopSelf();
		}
	}
	
	/**
	 * Check, if this Service has registered any connection
	 */
	public synchronized boolean isMonitoringAnyConnections() {
		return (mConnections != null) && (mConnections.size() > 0);
	}
	
	/**
	 * Adds dynamic connection to the registry.
	 * Actual registration happens asynchronously. The dynamic connection 
	 * will be persisted until removed with {@link #unregisterDynamicConnection(String)}
	 * @param connectionURL
	 * @param midletClassName
	 * @param filter
	 */
	public void registerDynamicPushConnection(String connectionURL,
			String midletClassName, String filter) {
		if (sPushRegistryServiceClass == null) {
			Log.e(TAG, "push register service class is not set - can't register dynamic connection");
			return;
		}
		String fullSpec = connectionURL + "," + midletClassName + "," + filter;
		if (! ensureContext()) {
			return;
		}
		Intent intent = new Intent(mContext, sPushRegistryServiceClass);
		intent.setAction(REGISTER_DYNAMIC_CONNECTION_ACTION);
		intent.putExtra(PUSH_CONNECTION_SPEC_EXTRA, fullSpec);
		mContext.startService(intent);
	}

	/**
	 * Unregisters dynamic connection. The method above must have been
	 * called with a connection with a matching connection URL. Unregistration
	 * happens asynchronously.
	 * @param connectionURL
	 */
	public void unregisterDynamicConnection(String connectionURL) {
		if (sPushRegistryServiceClass == null) {
			Log.e(TAG, "push register service class is not set - can't unregister dynamic connection");
			return;
		}
		if (! ensureContext()) {
			return;
		}
		Intent intent = new Intent(mContext, sPushRegistryServiceClass);
		intent.setAction(UNREGISTER_DYNAMIC_CONNECTION_ACTION);
		intent.putExtra(PUSH_CONNECTION_SPEC_EXTRA, connectionURL);
		mContext.startService(intent);
	}

	/**
	 * Lists connection URLs registered to PushRegistry. This provides
	 * the information that MIDlet push registry provides
	 * @param available if set to <code>true</code>, only connections
	 * that have received data will be shown.
	 * @return array of connection urls
	 */
	public synchronized String[] listConnections(boolean available) {
		ArrayList<String> result = new ArrayList<String>();
		if (mConnections != null) {
			Collection<PushRegistryConnection> values = mConnections.values();
			for (PushRegistryConnection conn : values) {
				if ((! available) || conn.gotData) {
					result.add(conn.connectionURL);
				}
			}
		}
		String[] array = new String[result.size()];
		result.toArray(array);
		return array;
	}
	
	private void initConnections() {
		Log.i(TAG, "initConnections");
		initJadProperties();
		initStaticConnections();
		initDynamicConnections();
	}

	private void initJadProperties() {
		AssetManager assets = mContext.getAssets();
		if (assets == null) {
			Log.e(TAG, "initJadProperties: no assets?");
		}
		InputStream jadStream;
		try {
			jadStream = assets.open("db.jad");
			try {
				JadProperties jp = new JadProperties();
				jp.load(jadStream);
				mJadProperties = jp;
				mMidletEntries = jp.getMidletEntries();
			} finally {
				jadStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "initJadProperties: " + e.toString());
		}
	}

	private void initStaticConnections() {
		if (mJadProperties != null) {
			int counter = 1;
			while (true) {
				String conn = mJadProperties.getProperty("MIDlet-Push-" + counter++);
				if (conn == null) {
					return;
				}
				processPushConnection(conn, false);
			}
		}
	}

	private void initDynamicConnections() {
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		Map<String, ?> entries = prefs.getAll();
		Collection<?> values = entries.values();
		for (Object entry : values) {
			if (! (entry instanceof String)) {
				continue;
			}
			String spec = (String) entry;
			if (TextUtils.isEmpty(spec)) {
				continue;
			}
			PushRegistryConnection pushRegistryConnection = processPushConnection(spec, true);
			if (pushRegistryConnection != null) {
				if (mDynamicConnections == null) {
					mDynamicConnections = new HashMap<String, String>();
				}
				mDynamicConnections.put(pushRegistryConnection.connectionURL, spec);
			}
		}
	}

	private PushRegistryConnection processPushConnection(String conn, boolean isDynamic) {
		Log.i(TAG, "processPushConnection: " + conn);
		String[] tokens = conn.split(",", 3);
		if (tokens	== null || tokens.length < 2) {
			Log.w(TAG, "processPushConnection: invalid entry: " + conn);
			return null;
		}
		String connectionURL = tokens[0].trim();
		String midletClassName = tokens[1].trim();
		if (! verifyMIDletClassName(midletClassName)) {
			Log.w(TAG, "processPushConnection: invalid MIDlet name in: " + conn);
			return null;
		}
		PushRegistryConnection existingPushConnection = getRegisteredPushConnection(connectionURL);
		if (existingPushConnection != null) {
			Log.w(TAG, "processPushConnection: already registered: " + connectionURL);
			return null;
		}
		IPushRegistryConnectionHandler handler = 
			PRConnectionHandlerFactory.createHandler(mContext, connectionURL);
		if (handler == null) {
			Log.w(TAG, "processPushConnection: unsupported: " + connectionURL);
			return null;
		}
		try {
			handler.startListen();
		} catch (IOException e) {
			Log.w(TAG, "cannot start listener for: " + connectionURL);
		}
		String filter = (tokens.length > 2) ? tokens[2].trim() : null;
		return addPushConnection(connectionURL, midletClassName, filter, handler, isDynamic);
	}

	private synchronized PushRegistryConnection addPushConnection(String connectionURL,
			String midletClassName, String filter, IPushRegistryConnectionHandler handler, boolean isDynamic) {
		PushRegistryConnection connection = new PushRegistryConnection();
		connection.connectionURL = connectionURL;
		connection.midletClassName = midletClassName;
		connection.filter = filter;
		connection.handler = handler;
		connection.isDynamic = isDynamic;
		if (mConnections == null) {
			mConnections = new HashMap<String, PushRegistryConnection>();
		}
		mConnections.put(connectionURL, connection);
		handler.setConnectionInfo(this, connection);
		return connection;
	}

	public synchronized PushRegistryConnection getRegisteredPushConnection(
			String connectionURL) {
		PushRegistryConnection existingPushConnection = 
			(mConnections == null) ? null : mConnections.get(connectionURL);
		return existingPushConnection;
	}

	/**
	 * Verify that MIDlet class name is found in the jad
	 * @param midletClassName the referenced MIDlet class name
	 * @return <code>true</code> if the MIDlet is known
	 */
	private boolean verifyMIDletClassName(String midletClassName) {
		int size = mMidletEntries.size();
		for (int i = 0; i < size; ++i) {
			JadMidletEntry jadMidletEntry = mMidletEntries.get(i);
			if (jadMidletEntry.getClassName().equals(midletClassName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This will be called by handlers when they receive the message
	 * that they are expecting.
	 * @param connection the connection that received data
	 */
	public synchronized void notifyIncomingData(PushRegistryConnection connection) {
		connection.gotData = true;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("com.lannonia.db.MIDLET_CLASS_NAME", connection.midletClassName);
		startMIDletActivity(intent);
	}

	/**
	 * Start the activity of the application with given intent
	 * @param intent with suitable parameters
	 */
	private void startMIDletActivity(Intent intent) {
		String packageName = mContext.getPackageName();
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			//shouldn't be possible
			Log.w(TAG, "Failed to get own package info, strange...");
			return;
		}
		if (pinfo.activities == null || pinfo.activities.length == 0) {
			//shouldn't be possible
			Log.w(TAG, "No activities in package info, strange...");
			return;
		}
		ActivityInfo ainfo = pinfo.activities[0];
		intent.setClassName(mContext, ainfo.name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Returns the handler of the named push connection. This is called by the
	 * Connector class on open request from MIDlet. If the connection is managed
	 * by the PushRegistry, it sends the handler to MIDlet.
	 * @param connectionURL
	 * @return handler or null if connection not found.
	 */
	public synchronized IPushRegistryConnectionHandler getHandler(
			String connectionURL) {
		PushRegistryConnection existingPushConnection = 
			(mConnections == null) ? null : mConnections.get(connectionURL);
		return ((existingPushConnection != null) ? existingPushConnection.handler : null);
	}
	
	private void actualRegisterDynamicConnection(String spec) {
		PushRegistryConnection pushRegistryConnection = processPushConnection(spec, true);
		if (pushRegistryConnection != null) {
			if (mDynamicConnections == null) {
				mDynamicConnections = new HashMap<String, String>();
			}
			mDynamicConnections.put(pushRegistryConnection.connectionURL, spec);
			persistDynamicConnections();
		}
	}
	
	/**
	 * Removes the dynamic connection from registry and persistent store.
	 * Does nothing if there is no matching connectionURL. If the connection was
	 * found, it will stop it's listener.
	 * @param connectionURL
	 */
	private void actualUnregisterDynamicConnection(String connectionURL) {
		if (mDynamicConnections == null) {
			Log.w(TAG, "no dynamic connections found, nothing removed");
			return;
		}
		if (! mDynamicConnections.containsKey(connectionURL)) {
			Log.w(TAG, "dynamic connection not found, nothing removed");
			return;
		}
		mDynamicConnections.remove(connectionURL);
		persistDynamicConnections();
		if (mConnections == null) {
			//doesn't happen unless there is a bug
			Log.w(TAG, "no registered connections even though dynamic one remove, strange...");
			return;
		}
		PushRegistryConnection pushRegistryConnection = mConnections.get(connectionURL);
		if (pushRegistryConnection != null) {
			//should be != null, for the same reason as doesn't happen above.
			mConnections.remove(connectionURL);
			if (pushRegistryConnection.handler != null) {
				pushRegistryConnection.handler.stopListen();
			}
		}
	}
	
	/**
	 * Write dynamic push connections to SharedPreferences for 
	 * persistence between runs.
	 */
	private synchronized void persistDynamicConnections() {
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		if (prefs == null) {
			Log.e(TAG, "can't get shared preferences - dynamic connections will not be persisted!!!");
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) {
			Log.e(TAG, "can't edit shared preferences - dynamic connections will not be persisted!!!");
		}
		editor.clear();
		if (mDynamicConnections != null) {
			Collection<String> values = mDynamicConnections.values();
			int cnt = 1;
			for (String v : values) {
				editor.putString("pref" + cnt++, v);
			}
		}
		if (! editor.commit()) {
			Log.e(TAG, "failed to commit shared preferences - dynamic connections not persisted!!!");
		}
	}
	
	private boolean ensureContext() {
		if (mContext == null) {
			MIDLetManager manager = MIDLetManager.getInstance();
			if (manager == null) {
				Log.e(TAG, "no MIDLetManager, can't get context");
				return false;
			}
			mContext = manager.getApplicationContext();
		}
		return true;
	}
}
