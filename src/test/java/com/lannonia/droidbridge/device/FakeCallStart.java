package com.lannonia.droidbridge.device;

import android.content.Intent;

import com.minotra.fakecall.FakeCallActivity;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the program from FakeCallActivity before each test and stops it after. */
public class FakeCallStart extends ExternalResource {

	private ActivityController<FakeCallActivity> mController;

	@Override
	protected void before() throws Exception {
		// one Display per process: let this start make its own
		Field f = Display.class.getDeclaredField("INSTANCE");
		f.setAccessible(true);
		f.set(null, null);
		mController = Robolectric.buildActivity(FakeCallActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	@Override
	protected void after() {
		mController.pause().stop().destroy();
	}
}
