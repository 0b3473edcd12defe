/*
 * On each start request, loads the bridge class through DBClassLoader and reflectively calls its
 * static startPushRegistryService(Context, Intent, int) with this service, the intent and the
 * start id; binding is not offered.
 */
package com.lannonia.droidbridge.launcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Method;

public class PushRegistryService extends Service {

	private final static String DB_COMM_CLASS = "com.lannonia.droidbridge.app.DroidBridge";
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
    public void onCreate()
	{
		super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
		startPushRegistryService(intent, startId);
    }

	protected void startPushRegistryService(Intent intent, int startId) 
	{
		try {
			DBClassLoader cl = DBClassLoader.getInstance(this.getApplicationContext());
			Class<?> mlArbiter = cl.loadClass(DB_COMM_CLASS);
			Method mtd = mlArbiter.getMethod("startPushRegistryService",
					new Class[] { Context.class, Intent.class, Integer.TYPE });
			// Any failure, including the other package not being installed, is only printed; the
			// service is not stopped here.
			mtd.invoke(null, new Object[] { this, intent, startId });
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
