/*
 * Shows a Spacer as an empty TextView as wide as its parent and as tall as the spacer's preferred
 * height, added to the item view built by the superclass.
 */
package com.lannonia.droidbridge.device.android;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;

import javax.microedition.lcdui.Spacer;

/**
 * This class provides the UI for the LCDUI API Spacer
 * item.
 */

public class AndroidSpacerUI extends AndroidItemUI
{
    private Spacer mSpacer;

    public AndroidSpacerUI(MIDLetManager manager, Spacer spacer)
    {
        super(manager, spacer);
        mSpacer = spacer;
    }
    protected void createAndroidWidgets()
    {
        super.createAndroidWidgets();
        // The cast requires the superclass to have built mView as a LinearLayout.
        LinearLayout mylayout =  (LinearLayout)mView;
        TextView tv = new TextView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mSpacer.getPreferredHeight());
        tv.setLayoutParams(lp);
        mylayout.addView(tv);
    }
}
