/*
 * Shows an ImageItem's picture as a centred ImageView below the label that AndroidItemUI manages.
 * The view is created once per layout, and each updateItemUI replaces its bitmap from the item's
 * current image.
 */
package com.lannonia.droidbridge.device.android;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.IImage;

import javax.microedition.lcdui.ImageItem;

/**
 * 
 * Implementation of an Android specific ImageItem widget
 *
 */
public class AndroidImageItemUI extends AndroidItemUI
{
    private ImageItem mImageitem;
    private ImageView mImageView;

    public AndroidImageItemUI(MIDLetManager manager, ImageItem imageitem)
    {
        super(manager, imageitem);
        mImageitem = imageitem;
    }

    @Override
    protected void createAndroidWidgets()
    {
        super.createAndroidWidgets();
        LinearLayout mylayout = (LinearLayout)mView;
        mImageView = new ImageView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
            (
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            );
        // 8-pixel margins above and below separate the image from the label and from neighbouring
        // items.
        lp.topMargin = 8;
        lp.bottomMargin = 8;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mImageView.setLayoutParams(lp);

        mylayout.addView(mImageView);
    }

    @Override
    protected void updateItemUI()
    {
        super.updateItemUI();
        // Casts the item's image to IImage to reach its bitmap; when there is no image, a null
        // bitmap clears the view.
        IImage image = (IImage)mImageitem.getImage();
        mImageView.setImageBitmap(image != null ? image.getBitmap() : null);
    }
}
