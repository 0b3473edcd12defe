package com.minotra.fakecall;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;

import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.launcher.MIDletLauncher;

import java.util.Locale;
import java.util.Properties;

public class FakeCallActivity extends MIDletLauncher {
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	/* DroidBridge: When overriding this method, be careful to call the corresponding 
	 * method in the DroidBridge class (see below). This is necessary to initialize framework
	 * classes and prepare the execution of the MIDlet.
	 */
	protected void runMIDletSuite(Intent midlet) {
		// Do some preparations - initialize language resources ...
		initLanguageResources();
		
		// ... and check the screen's resolution
		checkResolutionPreferences();
		
		// ... start the push registry service, which listens on the suite's push connections ...
		DroidBridge.setPushRegistryServiceClass(PushRegistryService.class);
		startService(new Intent(this, PushRegistryService.class));
		
		// ... and execute the MIDlet suite
		DroidBridge.runMIDletSuite(this, midlet);
	}

	/**
	 * Picks the predefined resolution closest to the device's display and, if it
	 * differs from the display, sets MIDlet preferences so that the display of the
	 * JavaME application is scaled onto the physical display of the device.
	 */
	 private void checkResolutionPreferences() {
		
		// get the correct resolution for the current display
		Display disp = getWindowManager().getDefaultDisplay();
		int w = disp.getWidth();
		int h = disp.getHeight();

		// predefined resolutions
		int[] supportedResolutions = new int[] { 480, 800 };
		int bestResolution = -1;
		int wcomp = -1, hcomp = -1;
		
		// check all predefined resolutions for the best match
		for (int i = 0; i < supportedResolutions.length; i += 2) {
			int cur_wcomp = supportedResolutions[i];
			int cur_hcomp = supportedResolutions[i + 1];
			
			int res = Math.abs(w - cur_wcomp) + Math.abs(h - cur_hcomp);
			if (bestResolution < 0 || bestResolution > res) {
				bestResolution = res;
				wcomp = cur_wcomp;
				hcomp = cur_hcomp;				
			}
		}
		
		// Set resolution preferences to scale the MIDlet's display
		if (wcomp != w || hcomp != h) {
			Properties prefs = new Properties();
			prefs.setProperty("midlet_org_width", "" + wcomp);
			prefs.setProperty("midlet_org_height", "" + hcomp);
			prefs.setProperty("scale_to_fit", "true");
			prefs.setProperty("scale_to_fit_filter", "true");
			DroidBridge.setMIDletPreferences(prefs);
		}
	 }

	 /**
	  * Searches for language resources of the language key from the android
	  * application's locale setting in the assets folder and 
	  * adds the path with the language resources to the list of paths, 
	  * where DroidBridge searches for resources. 
	  */
	 private void initLanguageResources() {

		 // languages with resources in the assets folder
		 String[] languages = {"de","en","es","fr","it","pt"};
			
		 // retrieve language key of current locale
		 Locale locale = Locale.getDefault();
		 String lang = locale.getLanguage().toLowerCase();
		
		 // check if there are language resources available for the language
		 boolean supported = false;
		 for (int i = 0; i < languages.length; i++) {
			 if (lang.equals(languages[i])) {
				 supported = true;
				 break;
			 }
		 }
			
		 // if locale is not supported, set language to "en"
		 if (!supported)
			 lang = "en";
			
		 // set the path to the language resources
		 String path = "languages/" + lang;
		 DroidBridge.addResourcesAssetsPathBefore(path);
	 }

}
