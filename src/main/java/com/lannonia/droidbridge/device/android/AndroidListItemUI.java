/*
 * Draws an ImageStringItem as a horizontal list row: an optional icon followed by large text, at
 * least as tall as the platform's preferred list item height. The row is built once from the item
 * and never refreshed. It replaces the base class layout instead of extending it, so no label row
 * is added.
 */
package com.lannonia.droidbridge.device.android;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.UIUtils;

import javax.microedition.lcdui.ImageStringItem;
import javax.microedition.lcdui.Item;

public class AndroidListItemUI extends AndroidItemUI
{
    private ImageStringItem mImageStringItem;
    /**
     * Icon width and height in pixels, with 5 pixels of padding above and below inside that box.
     */
    private static final int LIST_ITEM_IMAGE_WH = 40;
    private static final int LIST_ITEM_IMAGE_VERTICAL_PAD = 5;

    public AndroidListItemUI(MIDLetManager manager, ImageStringItem imageStringItem)
    {
        super(manager, imageStringItem);
        mImageStringItem = imageStringItem;
    }

    @Override
    protected void createAndroidWidgets()
    {
        // Built here instead of calling super.createAndroidWidgets, giving a horizontal row rather
        // than the base vertical layout.
        mView = new LinearLayout(mActivity);
        LinearLayout mylayout = (LinearLayout)mView;
        mylayout.setOrientation(LinearLayout.HORIZONTAL);
        int preferredItemHeight = UIUtils.getListPreferredItemHeight();
        mView.setMinimumHeight(preferredItemHeight);

        // The icon is added only when the item has an image with a bitmap; otherwise the text
        // starts at the row's left edge.
        if (mImageStringItem.getImage() != null && mImageStringItem.getImage().getBitmap() != null)
        {
            ImageView iv = new ImageView(mActivity);
            iv.setImageBitmap(mImageStringItem.getImage().getBitmap());
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(LIST_ITEM_IMAGE_WH, LIST_ITEM_IMAGE_WH);
            iconLp.gravity = Gravity.CENTER_VERTICAL;
            iv.setLayoutParams(iconLp);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setPadding(0, LIST_ITEM_IMAGE_VERTICAL_PAD, 0, LIST_ITEM_IMAGE_VERTICAL_PAD);
            mylayout.addView(iv);
        }

        TextView tv = new TextView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(lp);
        tv.setTextAppearance(tv.getContext(), UIUtils.getResourceIdForAttr(android.R.attr.textAppearanceLarge));
        tv.setText(mImageStringItem.getText());
        // 3 pixels of left padding separate the text from the icon.
        tv.setPadding(3, 0, 0, 0);
        mylayout.addView(tv);
    }

    /**
     * Skips even the base label update, so item changes reach the screen only when clearView and a
     * later getView rebuild the row.
     */
    @Override
    protected void updateItemUI()
    {
        // These items cannot be changed
    }

    @Override
    public Item getItem()
    {
        return mImageStringItem;
    }
}
