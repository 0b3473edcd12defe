/*
 * Static entry points that let an Android host application start and configure the MIDlet runtime.
 * Startup and service calls forward to singletons (MIDLetManager, PushRegistryManager,
 * JadPropertiesManager, MIDletResourcesManager, AndroidSMSReceiver) or to static MIDletScreen
 * methods. Style ids, softkey labels and control-area ids are simply stored in public static
 * fields for other code to read. runMIDletSuite is the call that creates the MIDLetManager. The
 * query and displayable methods fetch it with getInstance and treat a null manager as not started,
 * so they return false or null or do nothing.
 */
package com.lannonia.droidbridge.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.JadPropertiesManager;
import com.lannonia.droidbridge.common.MIDletPreferencesPropertiesLoader;
import com.lannonia.droidbridge.common.MIDletResourcesManager;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.ImmutableImage;
import com.lannonia.droidbridge.device.MutableImage;
import com.lannonia.droidbridge.device.android.AndroidDisplayGraphics;
import com.lannonia.droidbridge.device.interfaces.IImage;
import com.lannonia.droidbridge.pushregistry.PushRegistryManager;
import com.lannonia.droidbridge.wma.AndroidSMSReceiver;

import java.io.InputStream;
import java.util.Properties;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * DroidBridge API interface.
 */
public class DroidBridge {

	/**
	 * The style ids are plain mutable statics written by the setters below. 0 is the initial value
	 * and, per those setters, selects the platform theme.
	 */
	public static int mFormLabelTextStyleId = 0;

	public static int mFormListViewStyleId = 0;

	public static int mStringItemPlainStyleId = 0;

	public static int mTickerStyleId = 0;

	/**
	 * The softkey labels stay null until setLeftRightSKLabels stores them.
	 */
	public static String mLeftSKLabel = null;

	public static String mRightSKLabel = null;
	
	/**
	 * The layout id and its two button ids start at 0 and are written together by
	 * setControlAreaLayoutId.
	 */
	public static int mControlAreaLayoutId = 0;

	public static int mControlAreaLsk = 0;

	public static int mControlAreaRsk = 0;

	/**
	 * Must be invoked by the activity that defines the entry point of the
	 * DroidBridge engine
	 * 
	 * @param activity
	 *            Activity of the application
	 * @param intent
	 *            Intent including configuration parameters
	 */
	public static void runMIDletSuite(Activity activity, Intent intent) {
		// Create the MIDLetManager
		MIDLetManager midletManager = MIDLetManager.createMIDLetManager(activity);
		// initMIDletSuite takes its configuration from the intent. A false result finishes the
		// host activity, so a failed start ends it rather than leaving it open.
		boolean res = midletManager.initMIDletSuite(intent);
		if (!res) {
			activity.finish();
		}
	}

	/**
	 * Invoked by the Android PushRegistry service implementation on intent
	 * reception.
	 * 
	 * @param context
	 *            Context calling
	 * @param intent
	 *            Intent containing push registry construction parameters
	 * @param startId
	 *            Start id of the service request (not used)
	 */
	public static void startPushRegistryService(Context context, Intent intent, int startId) {
		// Create the PushRegistryManager, which shall handle any push
		// registration with Android
		PushRegistryManager prManager = PushRegistryManager.getInstance();
		// Start the push registry service
		prManager.start(context, intent);
	}

	/**
	 * Sets the Android service class, which implements the Android push
	 * registry
	 * 
	 * @param pushRegistryServiceClass
	 *            Android service implementation of the PushRegistry service
	 */
	public static void setPushRegistryServiceClass(Class<?> pushRegistryServiceClass) {
		// This is a static call, so no PushRegistryManager instance is obtained for it.
		PushRegistryManager.setPushRegistryServiceClass(pushRegistryServiceClass);
	}

	/**
	 * Replaces the JAD/MANIFEST default properties
	 * 
	 * @param props
	 */
	public static void registerPropertiesBefore(Properties props) {
		// Both property methods forward to the JadPropertiesManager singleton. The Properties
		// object is handed over as is, with no copy made here.
		JadPropertiesManager.getInstance().registerPropertiesBefore(props);
	}

	/**
	 * Merges the JAD/MANIFEST properties with the ones given on the maps
	 * 
	 * @param props
	 */
	public static void registerPropertiesAfter(Properties props) {
		JadPropertiesManager.getInstance().registerPropertiesAfter(props);
	}

	/**
	 * Places an external view on the screen
	 * 
	 * @param view
	 *            External view to place on the screen
	 * @param maxPanelPercentage
	 *            Size to allocate for the panel
	 * @param placeOnTop
	 *            Tells whether the panel is placed on top or below of the
	 *            MIDlet rendering canvas
	 */
	public static void setExternalView(View view, int maxPanelPercentage, boolean placeOnTop) {
		// The fourth argument is fixed at true for every external view set through this method.
		// MIDletScreen takes the height in pixels and a flag that puts the view at the bottom.
		int height = Resources.getSystem().getDisplayMetrics().heightPixels * maxPanelPercentage / 100;
		MIDletScreen.setExternalView(view, height, !placeOnTop, true);
	}

	/**
	 * Places an external view on the screen, to be displayed while a MIDLet
	 * is being started.
	 * @param view View to place on the screen
	 */
	public static void setSplashView(View view) {
		MIDletScreen.setSplashView(view);
	}

	/**
	 * To be invoked when a MIDLet creates its displayable
	 * @param view View placed on the screen
	 */
	public static void setMIDletDisplayable(final View view) {
		// If no manager exists yet, the request is dropped without any error.
		final MIDLetManager midletManager = MIDLetManager.getInstance();
		
		if (midletManager != null) {
			// The view is captured in the Runnable and the screen is looked up inside run(), not
			// at call time. If the screen is still null when the Runnable runs, the call is
			// skipped rather than dereferenced.
			UIUtils.post(new Runnable() {
				public void run() {
					MIDletScreen midletScreen = midletManager.getMIDletScreen();
					if (midletScreen != null) {
						midletScreen.setMIDletDisplayable(view);
					}
				}});
		}
	}

	/**
	 * Sets an external properties to be merged with what the MIDlet specifies
	 * @param props
	 */
	public static void setMIDletPreferences(Properties props) {
		MIDletPreferencesPropertiesLoader.setExternalProperties(props);
	}

	/**
	 * Adds a path in the assets to be searched for resources
	 * @param path Path to add in the assets
	 */
	public static void addResourcesAssetsPathBefore(String path) {
		MIDletResourcesManager.getInstance().addAssetsPathBefore(path);
	}

	/**
	 * Adds a path in the assets to be searched for resources, after the specified ones
	 * @param path Path to add in the assets
	 */
	public static void addResourcesAssetsPathAfter(String path) {
		MIDletResourcesManager.getInstance().addAssetsPathAfter(path);
	}

	/**
	 * Retrieves a resource as a stream through the MIDlet manager.
	 * @param caller Class requesting the resource
	 * @param resource The path to the resource
	 * @return InputStream to the resource
	 */
	public static InputStream getResourceAsStream(Class<?> caller, String resource) {
		// This is a static lookup on MIDLetManager, so no manager instance is fetched here.
		return MIDLetManager.getResourceAsStream(caller, resource);
	}

	/** This method registers an external SMS receiver
	 * @param context Context object
	 * @param port Port which shall not be handled by the default SMS receiver
	 */
	public static void registerExternalSMSReceiver(Context context, short port) {
		// Both SMS methods go through AndroidSMSReceiver.getInstance(context). This one excludes a
		// port, and reportSMSReceived hands in an intent that the host's own receiver caught.
		AndroidSMSReceiver smsReceiver = AndroidSMSReceiver.getInstance(context);
		smsReceiver.registerExternalSMSReceiver(port);
	}
	
	/** This method should be invoked by the external SMS receiver to report an SMS has been received
	 * @param context Context object
	 * @param intent Intent holding the received SMS
	 */
	public static void reportSMSReceived(Context context, Intent intent) {
		AndroidSMSReceiver smsReceiver = AndroidSMSReceiver.getInstance(context);
		smsReceiver.reportSMSReceived(intent);
	}

	/**
	 * Retrieves whether the current MIDlet are started
	 * @return True if the MIDlet suite is started
	 */
	public static boolean isMIDletSuiteStarted() {
		MIDLetManager midletManager = MIDLetManager.getInstance();
		// A null manager means there is no suite, so the result is false instead of a
		// NullPointerException.
		return (midletManager == null) ? false : midletManager.isMIDletSuiteStarted();
	}

	/**
	 * Retrieves whether the current MIDlet app is on the foreground and ready
	 * to receive user interaction
	 * @return True if the MIDlet app is on the foreground. False otherwise
	 */
	public static boolean isMIDletSuiteForeground() {
		MIDLetManager midletManager = MIDLetManager.getInstance();
		return (midletManager == null) ? false : midletManager.isMIDletSuiteForeground();
	}

	/**
	 * @param image Image to get a bitmap from
	 * @return The bitmap backing up the image
	 */
	public static Bitmap extractBitmapFromImage(Image image) {
		// The cast throws ClassCastException for any Image that is not an IImage. A null image
		// passes the cast and then fails at getBitmap with a NullPointerException.
		IImage droidImage = (IImage)image;
		return droidImage.getBitmap();
	}
	
	/**
	 * Creates a MIDP Image from an Android Bitmap instance.
	 * @param bitmap Android Bitmap
	 * @return Image instance
	 */
	public static Image createImageFromBitmap(Bitmap bitmap) {
		Image img;
		
		// The bitmap's mutability picks the wrapper. A bitmap from Bitmap.createBitmap(width,
		// height, config) is mutable and becomes a MutableImage, while one decoded by
		// BitmapFactory with default options is immutable and becomes an ImmutableImage. A null
		// bitmap throws NullPointerException here.
		if (bitmap.isMutable()) {
			img = new MutableImage(bitmap);
		} else {
			img = new ImmutableImage(bitmap);
		}

		return img;
	}
	
	/**
	 * Returns the Android Canvas instance associated with an
	 * AndroidDisplayGraphics instance.
	 * @param graphics Graphics instance from where to extract
	 * the Android canvas instance
	 * @return Canvas instance associated with the graphics or null
	 * if graphics is not an AndroidDisplayGraphics instance
	 */
	public static Canvas extractAndroidCanvasFromGraphics(Graphics graphics) {
		// instanceof is false for null, so both a null graphics and any other Graphics
		// implementation return null.
		if (!(graphics instanceof AndroidDisplayGraphics)) {
			return null;
		}
		AndroidDisplayGraphics dg = (AndroidDisplayGraphics)graphics;
		return dg.getCanvas();
	}

	/**
	 * <p>Sets the Form label TextView style id to use when generating instances of TextView
	 * in the Form's ScrollView.</p>
	 * <p>Send 0 to revert to default platform theme.</p>
	 * @param styleId id of the style of android.widget.TextView to
	 * apply to form labels
	 */
	public static void setFormLabelTextStyle(int styleId) {
		// There is no range check: any int is stored as given, and 0 stands for the default theme.
		mFormLabelTextStyleId = styleId;
	}
	
	/**
	 * <p>Sets the ListView style id to use when generating instances of ListView
	 * in the Form's ScrollView.</p>
	 * <p>Send 0 to revert to default platform theme.</p>
	 * @param styleId The id of the style of android.widget.ListView to
	 * apply to form label
	 */
	public static void setFormListViewStyle(int styleId) {
		mFormListViewStyleId = styleId;
	}
	
	/**
	 * <p>Sets the Ticker TextView style id to use when generating instances of TextView
	 * as the ticker text.</p>
	 * <p>Send 0 to revert to default platform theme.</p>
	 * @param styleId id of the style of android.widget.TextView to
	 * apply for the ticker text
	 */
	public static void setTickerStyle(int styleId) {
		mTickerStyleId = styleId;
	}

	/**
	 * Sets the left softkey and right softkey strings to be displayed when the
	 * SoftkeyBar is displayed.
	 * @param lskLabel The string to display for the left soft key
	 * @param rskLabel The string to display for the right soft key
	 */
	public static void setLeftRightSKLabels(String lskLabel, String rskLabel) {
		// Both labels are replaced in the same call, so passing null for one of them clears it.
		mLeftSKLabel = lskLabel;
		mRightSKLabel = rskLabel;
	}

	/**
	 * <p>Sets the StringItem TextView style id to use when generating instances of TextView
	 * in the Form's ScrollView.</p>
	 * <p>Send 0 to revert to default platform theme.</p>
	 * @param styleId id of the style of android.widget.TextView to
	 * apply to StringItems
	 */
	public static void setStringItemPlainStyle(int styleId) {
		mStringItemPlainStyleId = styleId;
	}

	/**
	 * <p>Sets the control area layout resource id, as well as the ids to their Lsk and Rsk
	 * buttons.</p>
	 * @param controlAreaLayout layout resource id
	 * @param controlAreaLsk Button resource id for the Lsk
	 * @param controlAreaRsk Button resource id for the Rsk
	 */
	public static void setControlAreaLayoutId(int controlAreaLayout, int controlAreaLsk, int controlAreaRsk) {
		// All three ids are overwritten in one call, so a layout id is never paired with button
		// ids from an earlier call.
		mControlAreaLayoutId = controlAreaLayout;
		mControlAreaLsk = controlAreaLsk;
		mControlAreaRsk = controlAreaRsk;
	}

	/**
	 * Retrieves the Activity if the MIDletSuite is currently
	 * in foreground
	 * @return Activity if the MIDletSuite is in foreground. Null otherwise
	 */
	public static Activity getActivity() {
		MIDLetManager midletManager = MIDLetManager.getInstance();
		// The activity is returned only when a manager exists and the suite is in the foreground.
		// A started suite that is in the background still yields null.
		return ((midletManager != null) && midletManager.isMIDletSuiteForeground()) ? midletManager.getActivity() : null;
	}
}
