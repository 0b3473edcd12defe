/*
 * Base for the Android side of an MIDP Displayable, holding the shared manager, activity, screen
 * and a lazily built view. Subclasses create the view in createAndroidView. getView builds it on
 * first request, scheduleCreateAndroidView does the same later on the UI thread, and
 * attachToAndroidUI installs it as the MIDlet's content. Subclasses using a LinearLayout can add a
 * ticker line whose text follows both the Displayable's ticker and that ticker's own text changes.
 */
package com.lannonia.droidbridge.device.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.DisplayableUI;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Ticker;

public abstract class AndroidDisplayableUI implements DisplayableUI {

    protected MIDletScreen midletScreen;

    protected MIDLetManager manager;

    protected Activity activity;

    /**
     * Stays null until a subclass's createAndroidView assigns it, so with the default
     * implementation getView returns null.
     */
    protected View view;

    protected Displayable displayable;

    private Ticker mTicker;

    private TextView mTickerView;

    protected AndroidDisplayableUI(MIDLetManager manager, Displayable displayable) {
        this.manager = manager;
        this.displayable = displayable;
        this.activity = manager.getActivity();
        this.midletScreen = manager.getMIDletScreen();
    }

    public void scheduleCreateAndroidView() {
        UIUtils.post(new Runnable() {
            public void run() {
                // View may have already been created after the request was
                // queued
                if (view == null) {
                    createAndroidView();
                }
            }
        });
    }

    protected void createAndroidView() {
        // do nothing by default
    }

    /**
     * Does nothing when no view can be created; otherwise the view becomes the MIDlet content and
     * is given focus.
     */
    public void attachToAndroidUI() {
        // Attach to a view
        View curView = getView();
        if (curView != null) {
            // It's a view that can be placed inside the content frame

            manager.setMidletContentView(curView);

            curView.requestFocus();
        }
    }

    // ------- Implement DisplayableUI Interface --------------------------

    public void itemContentsChanged(Item item) {
        // ignore
    }

    @Override
    public Item getSelectedItem() {
        // ignore
        return null;
    }

    public void paint(Rect r) {
        // ignore
    }

    public void updateSurface(Rect r) {
        // ignore
    }

    public Displayable getDisplayable() {
        return displayable;
    }

    // ------- inner methods ----------------------------------------------

    public View getView() {
        if (view == null) {
            createAndroidView();
        }
        return view;
    }

    public void clearView() {
    }

    /**
     * The layout must be a LinearLayout. The ticker view must exist before updateAndShowTicker
     * runs, because that method writes to it. A configured style id above 0 takes precedence over
     * the theme's small text appearance.
     */
    protected void addTicker(View layout) {
        mTickerView = new TextView(activity);
        mTickerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (DroidBridge.mTickerStyleId > 0) {
            mTickerView.setTextAppearance(activity, DroidBridge.mTickerStyleId);
        } else {
            int styleId = UIUtils.getResourceIdForAttr(android.R.attr.textAppearanceSmall);
            mTickerView.setTextAppearance(activity, styleId);
        }

        ((LinearLayout) layout).addView(mTickerView);
        updateAndShowTicker();

        // A later ticker change on the Displayable re-reads the ticker on the UI thread, which
        // shows, replaces or hides the line.
        displayable.setOnTickerListener(new Displayable.OnSetTickerListener() {

            public void onSetTicker(Ticker ticker) {
                scheduleUpdateAndShowTicker();
            }

        });
    }

    /**
     * With no ticker, the line is set to GONE so it takes no space; otherwise its text is set, and
     * the ticker's later text changes are posted to the UI thread.
     */
    private void updateAndShowTicker() {
        mTicker = displayable.getTicker();
        if (mTicker == null) {
            mTickerView.setVisibility(View.GONE);
        } else {
            mTickerView.setText(mTicker.getString());
            mTicker.setListener(new Ticker.OnTextChangedListener() {

                public void onTextChanged(final String str) {
                    UIUtils.post(new Runnable() {

                        public void run() {
                            mTickerView.setText(str);
                        }

                    });
                }

            });
            mTickerView.setVisibility(View.VISIBLE);
        }
    }

    private void scheduleUpdateAndShowTicker() {
        UIUtils.post(new Runnable() {

            public void run() {
                updateAndShowTicker();
            }

        });
    }
}
