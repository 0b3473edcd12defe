/*
 * Sends the launcher's set-preferences action to FakeCallActivity with a Bundle, then builds a
 * second activity with the get-preferences action and checks that its result intent carries the
 * same values back. Each activity is created from its own intent, and create() alone sets its
 * result code and result intent, so the values must outlive the first activity.
 */
package com.lannonia.droidbridge.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minotra.fakecall.FakeCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MIDletLauncherTest {

    @Test
    public void preferencesRoundTripThroughTheLaunchersActions() {
        Bundle prefs = new Bundle();
        prefs.putString("midlet_org_width", "240");
        prefs.putBoolean("scale_to_fit", true);
        Intent set = new Intent(MIDletLauncher.ACTION_SET_PREFERENCES)
                .putExtra(MIDletLauncher.INTENT_PREFERENCES_KEY, prefs);
        ShadowActivity setShadow = shadowOf(Robolectric.buildActivity(FakeCallActivity.class, set).create().get());
        // RESULT_OK confirms the set action accepted the bundle.
        assertEquals(Activity.RESULT_OK, setShadow.getResultCode());

        Intent get = new Intent(MIDletLauncher.ACTION_GET_PREFERENCES);
        ShadowActivity getShadow = shadowOf(Robolectric.buildActivity(FakeCallActivity.class, get).create().get());
        assertEquals(Activity.RESULT_OK, getShadow.getResultCode());
        Bundle back = getShadow.getResultIntent().getBundleExtra(MIDletLauncher.INTENT_PREFERENCES_KEY);
        assertEquals("240", back.getString("midlet_org_width"));
        assertEquals(true, back.getBoolean("scale_to_fit"));
    }
}
