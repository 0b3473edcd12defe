/*
 * Launch activity that routes on the intent's action: a missing or main action starts the MIDlet
 * suite, while the two preference actions copy this activity's private preferences to or from a
 * Bundle extra and finish with a result. Starting the suite loads a class through DBClassLoader
 * and calls its static runMIDletSuite reflectively with this activity and the intent; any failure
 * shows an error dialog that finishes the activity once dismissed. After a delegate activity is
 * set, menu, key, trackball and configuration callbacks are passed to it, and pause, resume and
 * destroy are signalled by replacing its intent with a notify action.
 */
package com.lannonia.droidbridge.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class MIDletLauncher extends Activity {

	public final static String ACTION_SET_PREFERENCES = "com.lannonia.db.SET_PREFERENCES";
	public final static String ACTION_GET_PREFERENCES = "com.lannonia.db.GET_PREFERENCES";
	public final static String INTENT_PREFERENCES_KEY = "com.lannonia.db.PREFERENCES";
	private final static String TAG = "MIDletLauncher";

	public final static String ACTION_ON_DESTROY  = "com.lannonia.droidbridge.notify.onDestroy";
	public final static String ACTION_ON_PAUSE    = "com.lannonia.droidbridge.notify.onPause";
	public final static String ACTION_ON_RESUME   = "com.lannonia.droidbridge.notify.onResume";

	private final static String DB_COMM_CLASS  = "com.lannonia.droidbridge.app.DroidBridge";

	/**
	 * Bound to the thread that creates the activity, normally the main thread, so posted runnables
	 * run there.
	 */
	private Handler  handler = new Handler();
	/**
	 * Null until setActivityDelegate is called; every forwarding method checks for null first.
	 */
	private Activity activityDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();

		if ((action == null) || action.equals(Intent.ACTION_MAIN)) {
			runMIDletSuite(intent);
		}
		else if (action.equals(ACTION_GET_PREFERENCES)) {
			// getPreferences is scoped to this activity class, so both preference actions read and
			// write the same store.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			Bundle b = PreferencesUtil.sharedPreferencesToBundle(prefs);
			Intent backIntent = new Intent();
			backIntent.putExtra(INTENT_PREFERENCES_KEY, b);
			setResult(RESULT_OK, backIntent);
			finish();
		}
		else if (action.equals(ACTION_SET_PREFERENCES)) {
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			Bundle b = intent.getBundleExtra(INTENT_PREFERENCES_KEY);
			// bundleToSharedPreferences clears the store first, so the passed Bundle replaces
			// every stored value.
			PreferencesUtil.bundleToSharedPreferences(b, prefs);
			setResult(RESULT_OK);
			finish();
		}
		else {
			// Unknown actions are only logged; the activity is not finished here.
			Log.e(TAG, "unknown action: " + action.toString());
		}

	}

	protected void runMIDletSuite(Intent intent)
	{
		try {
			DBClassLoader cl = DBClassLoader.getInstance(this);
			Class<?> mlArbiter = cl.loadClass(DB_COMM_CLASS);
			// The target must be a public static method taking (Activity, Intent), since invoke
			// gets null as the instance.
			Method mtd = mlArbiter.getMethod("runMIDletSuite", Activity.class, Intent.class);
			mtd.invoke(null, this, intent);
		}
		catch (Throwable t) {
			t.printStackTrace();
			showErrorAndExit("Problem starting MIDlet. Please check that DroidBridge is installed  (Error:  "
					+ t.toString() + " )");
		}
	}

	
	public void showErrorDialog(final CharSequence msg, final Runnable runnable)
	{
		// Posted through the handler so the dialog is built on the handler's thread even when this
		// is called from another thread.
		post(new Runnable() {
			public void run() {
				(new AlertDialog.Builder(
					MIDletLauncher.this)).setIcon(android.R.drawable.stat_notify_error).setTitle("Error")
					.setMessage(msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The caller's action runs only when OK is pressed.
							runnable.run();
						}
					}).show();
			}
		});
	}

	public void showErrorAndExit(final CharSequence msg)
	{
		showErrorDialog(msg, new Runnable() {
			public void run() {
				MIDletLauncher.this.setResult(RESULT_CANCELED);
				MIDletLauncher.this.finish();
			}
		});
	}

	public boolean post(final Runnable r)
	{
		return handler.post(r);
	}

	public void setActivityDelegate(Activity activityDelegate) {
		this.activityDelegate = activityDelegate;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return (activityDelegate != null) ? activityDelegate.onPrepareOptionsMenu(menu) : false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return (activityDelegate != null) ? activityDelegate.onOptionsItemSelected(item) : false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		if (activityDelegate != null) {
			result = activityDelegate.onKeyDown(keyCode, event);
		}

		// Default handling runs only when there is no delegate or the delegate returns false.
		if (!result) {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = false;

		if (activityDelegate != null) {
			result = activityDelegate.onKeyUp(keyCode, event);
		}

		if (!result) {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (activityDelegate != null) {
			// The delegate is told of the lifecycle change only by this action-only intent
			// replacing its current one.
			Intent l_kvmIntent = new Intent(ACTION_ON_PAUSE);
			activityDelegate.setIntent(l_kvmIntent);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (activityDelegate != null) {
			Intent l_kvmIntent = new Intent(ACTION_ON_RESUME);
			activityDelegate.setIntent(l_kvmIntent);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (activityDelegate != null) {
			Intent l_kvmIntent = new Intent(ACTION_ON_DESTROY);
			activityDelegate.setIntent(l_kvmIntent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (activityDelegate != null) {
			activityDelegate.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		// Unlike the key handlers there is no fallback to the default here; with no delegate the
		// event is reported as unhandled.
		boolean result = false;

		if (activityDelegate != null) {
			result = activityDelegate.onTrackballEvent(event);
		}

		return result;
	}

}
