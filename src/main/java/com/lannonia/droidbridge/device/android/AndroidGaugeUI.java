/*
 * Renders a MIDP Gauge inside the item's vertical layout as one of four Android widget rows. The
 * row is chosen by whether the gauge is interactive, whether it has a definite maximum, or whether
 * its indefinite value is continuous or incremental. createAndroidWidgets picks the kind and
 * builds its row. updateItemUI works out the kind again on every refresh, rebuilds the row only
 * when the kind changed, then pushes the gauge value into the row. The builders and
 * updateGaugeValue share mCurrentGaugeType, mProgressBar, mGaugeLabel and mInterpolatorValue, so a
 * builder must run before any value update reads them.
 */
package com.lannonia.droidbridge.device.android;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;

import javax.microedition.lcdui.Gauge;

/**
 * 
 * Implementation of an Android specific Gauge widget
 *
 */
public class AndroidGaugeUI extends AndroidItemUI
{
    /**
     * Widget-kind codes stored in mCurrentGaugeType; they are local to this class and are not the
     * Gauge API constants.
     */
    private final int GAUGE_INCREMENTAL = 0;
    private final int GAUGE_CONTINUOUS = 1;
    private final int GAUGE_NONINTERACTIVE = 2;
    private final int GAUGE_INTERACTIVE = 3;
    private int mCurrentGaugeType;
    /**
     * Step from 0 to 9 used by the incremental gauge's interpolator; it is reset to 0 whenever
     * that widget is built.
     */
    private int mInterpolatorValue;

    private Gauge mGauge;
    /**
     * Row added to mView for the current widget kind, kept so that a kind change can remove it.
     */
    private View mProgressContainer;

    private TextView mGaugeLabel;
    private ProgressBar mProgressBar;
    /**
     * The continuous spinner's original interpolator, kept so that a running state can restore it
     * after the idle state replaced it.
     */
    private Interpolator savedInterpolator;


    public AndroidGaugeUI(MIDLetManager manager, Gauge gaugeJ2ME)
    {
        super(manager, gaugeJ2ME);
        mGauge = gaugeJ2ME;
    }

    @Override
    protected void createAndroidWidgets()
    {
        // The base class creates the vertical mView that the gauge row is added to, so it must run
        // first.
        super.createAndroidWidgets();

        mCurrentGaugeType = calculateGaugeWidgetType();
        createGaugeWidget();
    }


    private int calculateGaugeWidgetType()
    {
        int gaugeType;
        
        // Order matters: interactivity wins, then a definite maximum, and only an indefinite
        // non-interactive gauge is split by its value; for example a non-interactive gauge with
        // maximum 100 is non-interactive whatever its value.
        if(mGauge.isInteractive())
        {
            gaugeType = GAUGE_INTERACTIVE;            
        }
        else if(mGauge.getMaxValue() != Gauge.INDEFINITE)
        {
            gaugeType = GAUGE_NONINTERACTIVE;
        }
        else if(mGauge.getValue() == Gauge.CONTINUOUS_IDLE || mGauge.getValue() == Gauge.CONTINUOUS_RUNNING)
        {
            gaugeType = GAUGE_CONTINUOUS;
        }
        else
        {
            // Any other indefinite value, such as the incremental idle or updating states, lands
            // here.
            gaugeType = GAUGE_INCREMENTAL;
        }
        return gaugeType;
    }


    private void createGaugeWidget()
    {
        //remove any existing gauge widgets
        if(mProgressContainer != null)
        {
            ((LinearLayout)mView).removeView(mProgressContainer);
            // Nulling the references keeps updateGaugeValue away from widgets of the removed row;
            // mGaugeLabel stays null for the kinds that build no label.
            mProgressContainer = null;
            mProgressBar = null;
            mGaugeLabel = null;
        }
        switch(mCurrentGaugeType)
        {
            case GAUGE_INCREMENTAL:
            {
                createIncrementalGauge();
                break;
            }

            case GAUGE_CONTINUOUS:
            {
                createContinuousGauge();
                break;
            }
            case GAUGE_NONINTERACTIVE:
            {
                createNonInteractiveGauge();
                break;
            }
            case GAUGE_INTERACTIVE:
            {
                createInteractiveGauge();
            }
        }      
    }
    
    private void createIncrementalGauge()
    {
        LinearLayout mylayout = (LinearLayout)mView;
        LinearLayout parentView = new LinearLayout(mActivity);
        LinearLayout.LayoutParams lp;

        // Fixed 50-pixel-tall row spanning the parent's width; every gauge kind uses this same row
        // shape.
        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
        parentView.setLayoutParams(lp);
        parentView.setOrientation(LinearLayout.HORIZONTAL);
        
        mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        lp1.gravity = Gravity.CENTER_VERTICAL;
        mProgressBar.setLayoutParams(lp1);
        // Indeterminate horizontal bar whose animation position comes from the interpolator below
        // rather than from a progress value.
        mProgressBar.setIndeterminate(true);
        mInterpolatorValue = 0;
        mProgressBar.setInterpolator
        (
            new Interpolator()
            {
                public float getInterpolation(float input)
                {
                    // Ignores the animation input and returns a fixed fraction of the current
                    // step, e.g. step 3 gives 0.3, so the bar only moves when updateGaugeValue
                    // advances the step.
                    return mInterpolatorValue / 10.0f;
                }
            }
        );
        parentView.addView(mProgressBar);
        mylayout.addView(parentView);
        mProgressContainer = parentView;
        
    }
    
    private void createContinuousGauge()
    {
            // linear layout with textview (blank), progress bar, textview (blank)
        LinearLayout mylayout = (LinearLayout)mView;
        LinearLayout parentView = new LinearLayout(mActivity);
        LinearLayout.LayoutParams lp;

        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
        parentView.setLayoutParams(lp);
        parentView.setOrientation(LinearLayout.HORIZONTAL);

        TextView tvleft = new TextView(mActivity);
        // The blank views on each side carry equal 0.4 weights, which leaves the spinner, at
        // weight 0.01, centred in the row.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.4f);
        tvleft.setLayoutParams(lp1);
        parentView.addView(tvleft);

        // Default-style progress bar, unlike the horizontal style used by the other kinds.
        mProgressBar = new ProgressBar(mActivity);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.01f);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        mProgressBar.setLayoutParams(lp2);
        mProgressBar.setIndeterminate(true);
        savedInterpolator = mProgressBar.getInterpolator();
        parentView.addView(mProgressBar);

        TextView tvright = new TextView(mActivity);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.4f);
        tvright.setLayoutParams(lp3);
        parentView.addView(tvright);
        mylayout.addView(parentView);
        mProgressContainer = parentView;        
    }
    
    private void createNonInteractiveGauge()
    {
        // linear layout with textview to hold value, horizontal progress bar to depict gauge level.
        LinearLayout mylayout = (LinearLayout)mView;
        LinearLayout parentView = new LinearLayout(mActivity);
        LinearLayout.LayoutParams lp;

        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
        lp.gravity = Gravity.CENTER_VERTICAL;
        parentView.setLayoutParams(lp);
        parentView.setOrientation(LinearLayout.HORIZONTAL);

        mGaugeLabel = new TextView(mActivity);
        // Weights 0.1 and 0.9 split the spare width one to nine between the value label and the
        // bar.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.1f);
        mGaugeLabel.setLayoutParams(lp1);
        mGaugeLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        parentView.addView(mGaugeLabel);

        mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.9f);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        mProgressBar.setLayoutParams(lp2);
        parentView.addView(mProgressBar);
        mylayout.addView(parentView);
        mProgressContainer = parentView;
    }
    

    private void createInteractiveGauge()
    {
// | [-] | --------[][][][]---------- | 123 | [+]
// separate textview to hold gauge value
        LinearLayout mylayout = (LinearLayout)mView;
        LinearLayout parentView = new LinearLayout(mActivity);
        LinearLayout.LayoutParams lp;

        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
        lp.gravity = Gravity.CENTER_VERTICAL;
        parentView.setLayoutParams(lp);
        parentView.setOrientation(LinearLayout.HORIZONTAL);
        Button btnl = new Button(mActivity);
        // The buttons and the value label get small weights, which leaves nearly all spare width
        // (0.97) to the bar.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.01f);
        lp1.gravity = Gravity.CENTER_VERTICAL;
        btnl.setLayoutParams(lp1);
        btnl.setText(" - ");
        parentView.addView(btnl);

        mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.97f);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        mProgressBar.setLayoutParams(lp2);
        parentView.addView(mProgressBar);
        // textview to show gauge value
        mGaugeLabel = new TextView(mActivity);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.01f);
        mGaugeLabel.setLayoutParams(lp3);
        parentView.addView(mGaugeLabel);
        final Button btnr = new Button(mActivity);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.01f);
        lp4.gravity = Gravity.CENTER_VERTICAL;
        btnr.setLayoutParams(lp4);
        btnr.setText(" + ");
        parentView.addView(btnr);
        mylayout.addView(parentView);
        mProgressContainer = parentView;
        
        // Buttons step the gauge value up and down within its range.
        btnr.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Raises the value by one only while it is below the gauge maximum, so it never
                // passes it; the on-screen bar follows when updateItemUI next runs.
                int currval = mGauge.getValue();
                if(currval < mGauge.getMaxValue())
                    mGauge.setValue(currval + 1);
            }
        });
        btnl.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Lowers the value by one, stopping at 0.
                int currval = mGauge.getValue();
                if(currval > 0)
                    mGauge.setValue(currval - 1);
            }
        });
    }

    @Override
    protected void updateItemUI()
    {
        super.updateItemUI();
        // A value or maximum change can move the gauge to another kind. For example, a
        // non-interactive gauge whose maximum becomes INDEFINITE turns continuous or incremental,
        // so the row is swapped before the value is applied.
        int gaugeType = calculateGaugeWidgetType();
        if(gaugeType != mCurrentGaugeType)
        {
            mCurrentGaugeType = gaugeType;
            createGaugeWidget();
        }

        updateGaugeValue();
    }


    private void updateGaugeValue()
    {
        // Incremental has no value so therefore by default will cycle on every update.
        int currval = mGauge.getValue();
        int maxval = mGauge.getMaxValue();
        
        // Touches only the widgets built for mCurrentGaugeType; only the two kinds that create a
        // label use it.
        switch(mCurrentGaugeType)
        {
            case GAUGE_INCREMENTAL:
            {
                // Idle parks the bar at step 0; any other value advances one step and wraps after
                // 9, so 9 becomes 0.
                if(currval == Gauge.INCREMENTAL_IDLE)
                {
                    mInterpolatorValue = 0;
                }
                else
                {
                    mInterpolatorValue = (mInterpolatorValue + 1) % 10;
                }
                break;
            }

            case GAUGE_CONTINUOUS:
            {
                if(currval == Gauge.CONTINUOUS_IDLE)
                {
                    // A constant-zero interpolator freezes the spinner while the gauge is idle.
                    mProgressBar.setInterpolator
                    (
                        new Interpolator()
                        {
                            public float getInterpolation (float input)
                            {
                                return 0.0f;
                            }
                        }
                    );
                }
                else
                {
                    // Restores the spinner's own animation when the gauge runs.
                    mProgressBar.setInterpolator(savedInterpolator);

                }
                break;
            }
            case GAUGE_NONINTERACTIVE:
            case GAUGE_INTERACTIVE:
            {
                // The maximum is set before the progress so that a value above the old maximum is
                // not clamped against it; the label shows the raw value, e.g. "42" for 42 of 100.
                mProgressBar.setMax(maxval);
                mProgressBar.setProgress(currval);
                mGaugeLabel.setText(Integer.toString(currval));
                break;
            }
        }
    }
}
