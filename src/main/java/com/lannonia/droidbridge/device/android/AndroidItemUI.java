/*
 * Base of the Android item widgets: it owns the item's Android view, builds it lazily and keeps
 * its bold label row in step with the item. The first time getView needs a view, it calls the
 * subclass's createAndroidWidgets and then updateItemUI. clearView drops the view so that the next
 * getView builds a new one. Reads and writes of mView run under MIDletScreen.LOCK, and
 * itemContentsChanged keeps at most one refresh posted at a time.
 */
package com.lannonia.droidbridge.device.android;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.ItemUI;

import javax.microedition.lcdui.Item;

/**
 * Android implementation of an item widget
 */
public abstract class AndroidItemUI implements ItemUI
{
    /**
     * Label text size used when no form label style is configured.
     */
    public final static int DEFAULT_TEXT_SIZE = 16;
    protected Activity mActivity;
    protected MIDLetManager mManager;
    protected Item mItem;
    protected View mView;
    protected TextView mLabelView;
    /**
     * True while a refresh runnable is posted but has not yet run; stops repeated content changes
     * from queuing more than one.
     */
    private boolean mItemContentsUpdatePending = false;


    public AndroidItemUI(MIDLetManager mManager, Item item)
    {
        this.mManager = mManager;
        this.mActivity = mManager.getActivity();
        mItem = item;
    }

    /**
     * Subclasses that call this get a vertical layout, into which updateItemLabelUI inserts the
     * label at the top.
     */
    protected void createAndroidWidgets()
    {
        mView = new LinearLayout(mActivity);
        ((LinearLayout)mView).setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Subclasses call this first so that the label is current before their own content updates.
     */
    protected void updateItemUI()
    {
        updateItemLabelUI();
    }

    protected void dispatchDefaultItemCommand()
    {
        mManager.getDisplayAccess().dispatchDefaultItemCommand(mItem);
    }

    protected void dispatchOkCommand()
    {
        mManager.getDisplayAccess().dispatchOkCommand();
    }

    public Item getItem()
    {
        return mItem;
    }

    public View getView()
    {
        synchronized (MIDletScreen.LOCK)
        {
            // Building and the first update happen together under the lock, so a returned view
            // reflects the item at that moment.
            if (mView == null)
            {
                createAndroidWidgets();
                updateItemUI();
            }
            return mView;
        }
    }

    public void clearView()
    {
        synchronized (MIDletScreen.LOCK)
        {
            mView = null;
            // the label belongs to the cleared view; the next view gets its own
            mLabelView = null;
        }
    }
    public void itemContentsChanged(Item item)
    {
        synchronized (MIDletScreen.LOCK)
        {
            // Without a view there is nothing to refresh; the next getView builds one from the
            // item's current state.
            if ((!mItemContentsUpdatePending) && (mView != null))
            {
                mItemContentsUpdatePending = true;
                UIUtils.post(new Runnable()
                {
                    public void run()
                    {
                        synchronized (MIDletScreen.LOCK)
                        {
                            // Cleared before updating, so a change that arrives during this update
                            // posts a fresh refresh.
                            mItemContentsUpdatePending = false;
                            // a view cleared meanwhile is rebuilt from the item by getView
                            if (mView != null)
                                updateItemUI();
                        }
                    }
                });
            }
        }
    }

    private void updateItemLabelUI()
    {
        String label = mItem.getLabel();
        // An empty or null label removes any existing label view.
        if (TextUtils.isEmpty(label))
        {
            if (mLabelView != null)
            {
                ((ViewGroup)mView).removeView(mLabelView);
                mLabelView = null;
            }
        }
        else
        {
            if (mLabelView == null)
            {
                mLabelView = new TextView(mActivity);

                // The label is inserted at index 0 so it sits above the widgets that subclasses
                // add.
                LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tlp.rightMargin = 8;
                mLabelView.setLayoutParams(tlp);       
                ((ViewGroup)mView).addView(mLabelView, 0);
                // A positive configured style id takes precedence over the default size.
                if(DroidBridge.mFormLabelTextStyleId > 0)
                    mLabelView.setTextAppearance(mActivity, DroidBridge.mFormLabelTextStyleId);
                else
                    mLabelView.setTextSize(DEFAULT_TEXT_SIZE);
            }
            // Bold is applied from index 0 to the label's length, covering the whole text.
            SpannableString s = new SpannableString(label);
            s.setSpan
            (
                new StyleSpan(Typeface.BOLD),
                0,
                label.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            mLabelView.setText(s);
        }
    }
}
