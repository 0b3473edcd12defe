/*
 * Shows a MIDP ChoiceGroup as Android widgets: check boxes for MULTIPLE, radio buttons for
 * EXCLUSIVE (both in a vertical LinearLayout held in mContainer), or a Spinner for POPUP.
 * updateItemUI rebuilds every row from the ChoiceGroup and then clears the accessor's
 * dataset-changed flag. The public setters may run on any thread. While that flag is clear, they
 * post work to the UI thread, where the actual* methods check the flag again and patch single
 * rows, found by the view id element index + 1. User clicks go back through listeners to
 * mAccessor.setSelectedIndex. All of this runs under MIDletScreen.LOCK.
 */
package com.lannonia.droidbridge.device.android;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.IChoiceGroupAccessor;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

public class AndroidChoiceGroupUI extends AndroidItemUI {
    private static final String TAG = "AndroidChoiceGroupUI";

    private static final int CHOICE_ITEM_IMAGE_WH = 40; // [pix]
    private static final int CHOICE_ITEM_IMAGE_VERTICAL_PAD = 5; // [pix]
    /**
     * One id shared by the icon of every row. Lookups with it are always made on a single row
     * root, so the repeat does no harm, but it must not equal any row id 1..size.
     */
    private static final int IMAGE_VIEW_ID = 0x7f000000;

    private IChoiceGroupAccessor mAccessor;
    /**
     * Set only for MULTIPLE and EXCLUSIVE groups. It stays null for POPUP, which is why the patch
     * methods test it before use.
     */
    private ChoiceGroup mChgrp;
    private ViewGroup mContainer;
    /**
     * The radio button now checked. The buttons sit in a plain LinearLayout, not a RadioGroup, so
     * Android does not keep them exclusive; the code unchecks this button by hand before it checks
     * another.
     */
    private CompoundButton mSelectedButton;

    /**
     * Created only for POPUP groups; null otherwise.
     */
    private Spinner mSpinner;
    private BaseAdapter mSpinnerAdapter;

    public AndroidChoiceGroupUI(MIDLetManager manager, ChoiceGroup chgrp, IChoiceGroupAccessor accessor) {
        super(manager, chgrp);
        mChgrp = chgrp;
        mAccessor = accessor;
    }

    @Override
    protected void createAndroidWidgets() {
        super.createAndroidWidgets();

        // The same choice type decides, in every later method, which of mContainer and mSpinner is
        // in use.
        if (mChgrp.getChoiceType() == Choice.MULTIPLE) {
            createCheckBoxGroup();
        } else if (mChgrp.getChoiceType() == Choice.EXCLUSIVE) {
            createRadioGroup();
        } else if (mChgrp.getChoiceType() == Choice.POPUP) {
            createPopUpGroup();
        } else {
            Log.e(TAG, "invalid choice type in UI");
        }
    }

    private void createPopUpGroup() {
        // mView is cast to LinearLayout, so the superclass must create it as one.
        LinearLayout mylayout = (LinearLayout) mView;

        RelativeLayout.LayoutParams rlp;
        RelativeLayout layout = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);

        mSpinner = new Spinner(mActivity);
        // The spinner height is fixed at 48 pixels rather than taken from the list item height.
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 48);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mSpinner.setLayoutParams(rlp);
        mSpinner.setPadding(5, 2, 5, 2);
        layout.addView(mSpinner);

        mSpinnerAdapter = new AndroidSpinnerAdapter();
        mSpinner.setAdapter(mSpinnerAdapter);
        mylayout.addView(layout);

        AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                synchronized (MIDletScreen.LOCK) {
                    // The adapter may still show rows that were removed from the ChoiceGroup, so
                    // out-of-range positions are not passed to the accessor.
                    if (position < mChgrp.size()) {
                        mAccessor.setSelectedIndex(position, true, true);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        mSpinner.setOnItemSelectedListener(selectListener);
    }

    private void createRadioGroup() {
        LinearLayout mylayout = (LinearLayout) mView;
        mylayout.setOrientation(LinearLayout.VERTICAL);

        // A plain LinearLayout, so exclusivity comes from the listener and mSelectedButton, not
        // from Android.
        LinearLayout radioGroup = new LinearLayout(mActivity);
        mContainer = radioGroup;
        radioGroup.setOrientation(LinearLayout.VERTICAL);

        mylayout.addView(radioGroup);
    }

    private void createCheckBoxGroup() {
        LinearLayout mylayout = (LinearLayout) mView;
        mylayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout checkBoxGroup = new LinearLayout(mActivity);
        mContainer = checkBoxGroup;
        checkBoxGroup.setOrientation(LinearLayout.VERTICAL);

        mylayout.addView(checkBoxGroup);
    }

    /**
     * Rebuilds the rows for the current choice type. The posted patch methods skip their work
     * while the dataset-changed flag is set, because this rebuild will pick up their changes.
     */
    protected void updateItemUI() {
        super.updateItemUI();
        int type = mChgrp.getChoiceType();
        switch (type) {
        case Choice.EXCLUSIVE:
            updateExclusiveChoiceGroup();
            break;
        case Choice.MULTIPLE:
            updateMultipleChoiceGroup();
            break;
        case Choice.POPUP:
            updatePopupChoiceGroup();
            break;
        default:
            Log.w(TAG, "invalid choice group type");
        }
        // Cleared only after the rebuild, so later single-row patches apply to the new views.
        mAccessor.clearDatasetChangedFlag();
    }

    private void updatePopupChoiceGroup() {
        // getCount reads the live ChoiceGroup size, so this call makes the spinner see added or
        // removed entries.
        mSpinnerAdapter.notifyDataSetChanged();
        int index = mChgrp.getSelectedIndex();
        mSpinner.setSelection(index);
    }

    private void updateExclusiveChoiceGroup() {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Uncheck events are ignored. They come from this class's own setChecked(false)
                // calls and must not clear the selection in the model.
                if (isChecked) {
                    // Turns the view id back into the element index. For example, the button with
                    // id 3 stands for element 2.
                    int index = button.getId() - 1; // 0-based index
                    synchronized (MIDletScreen.LOCK) {
                        if ((mSelectedButton != null) && (mSelectedButton != button)) {
                            // Unchecking fires this listener again with isChecked false, which
                            // returns at once. LOCK is reentrant, so the nested synchronized block
                            // does not deadlock.
                            mSelectedButton.setChecked(false);
                        }
                        mSelectedButton = button;
                        if (index < mChgrp.size()) {
                            mAccessor.setSelectedIndex(index, isChecked, true);
                        }
                    }
                }
            }
        };

        // Reset because the buttons it could point to are removed just below.
        mSelectedButton = null;

        // Every row is discarded and rebuilt, so any icon or text changes are taken from the
        // ChoiceGroup again.
        mContainer.removeAllViewsInLayout(); // we'll need a more sophisticated method here

        // Add button per each item to layout
        int size = mChgrp.size();
        // The selected button is checked only after all rows exist. Its listener is already
        // attached, so checking it reports the same index back to the accessor. Because
        // mSelectedButton already equals this button, no other button gets unchecked.
        RadioButton selectedButton = null;
        for (int i = 0; i < size; i++) {
            String str = mChgrp.getString(i);
            RadioButton rb = new RadioButton(mActivity);
            rb.setText(str);
            rb.setId(i + 1); // 0 not allowed
            rb.setOnCheckedChangeListener(listener);

            Image img = mChgrp.getImage(i);
            Bitmap bmp = null;
            if (img != null) {
                bmp = AndroidDeviceDisplay.getAndroidBitmap(img);
            }
            View itemView = getViewForItemWithImage(rb, bmp);

            mContainer.addView(itemView);
            // If more than one element reports selected, the last one wins.
            if (mChgrp.isSelected(i)) {
                selectedButton = rb;
            }
        }

        if (selectedButton != null) {
            mSelectedButton = selectedButton;
            selectedButton.setChecked(true);
        }
    }

    private void updateMultipleChoiceGroup() {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                int index = button.getId() - 1; // 0-based index
                synchronized (MIDletScreen.LOCK) {
                    if (index < mChgrp.size()) {
                        mAccessor.setSelectedIndex(index, isChecked, true);
                    }
                }
            }
        };
        mContainer.removeAllViewsInLayout(); // we'll need a more sophisticated method here
        // Add button per each item to layout
        int size = mChgrp.size();
        for (int i = 0; i < size; i++) {
            String str = mChgrp.getString(i);
            CheckBox cb = new CheckBox(mActivity);
            cb.setText(str);
            cb.setId(i + 1); // 0 not allowed
            // The initial state is set before the listener is attached, so building the rows
            // reports nothing back to the accessor.
            cb.setChecked(mChgrp.isSelected(i));
            cb.setOnCheckedChangeListener(listener);

            Image img = mChgrp.getImage(i);
            Bitmap bmp = null;
            if (img != null) {
                bmp = AndroidDeviceDisplay.getAndroidBitmap(img);
            }
            View itemView = getViewForItemWithImage(cb, bmp);

            mContainer.addView(itemView);
        }

    }

    /**
     * Wraps a button in a horizontal full-width row, with an optional icon on its left. actualSet
     * later reaches this row through the button's getParent.
     */
    private View getViewForItemWithImage(View itemView, Bitmap bitmap) {
        // Need to accommodate the option of having image/s. If image is present, we need to
        // create
        // a layout for the icon
        LinearLayout result = new LinearLayout(mActivity);
        result.setOrientation(LinearLayout.HORIZONTAL);

        UIUtils.getListPreferredItemHeight();
        result.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLp.gravity = Gravity.CENTER_VERTICAL;
        itemView.setLayoutParams(itemLp);

        addViewsToItemLayout(result, itemView, bitmap);
        return result;
    }

    /**
     * The icon is added first so it sits to the left of the button. actualSet inserts new icons at
     * index 0 to keep the same order.
     */
    private void addViewsToItemLayout(ViewGroup itemRoot, View itemView, Bitmap bitmap) {
        if (bitmap != null) {
            ImageView iv = createImageViewForListItem();
            iv.setImageBitmap(bitmap);
            itemRoot.addView(iv);
        }
        itemRoot.addView(itemView);
    }

    /**
     * Builds a 40x40 pixel icon box with 5 pixels of padding above and below; FIT_CENTER scales
     * the bitmap into what remains.
     */
    private ImageView createImageViewForListItem() {
        ImageView iv = new ImageView(mActivity);
        iv.setId(IMAGE_VIEW_ID);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(CHOICE_ITEM_IMAGE_WH, CHOICE_ITEM_IMAGE_WH);
        iconLp.gravity = Gravity.CENTER_VERTICAL;
        iv.setLayoutParams(iconLp);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setPadding(0, CHOICE_ITEM_IMAGE_VERTICAL_PAD, 0, CHOICE_ITEM_IMAGE_VERTICAL_PAD);
        return iv;
    }

    /**
     * Data Getters / Setters
     */
    public void set(final int elementNum, final String stringPart, final Image imagePart) {
        synchronized (MIDletScreen.LOCK) {
            if (!mAccessor.isDatasetChanged()) {
                UIUtils.post(new Runnable() {
                    public void run() {
                        actualSet(elementNum, stringPart, imagePart);
                    }
                });
            }
        }
    }

    /**
     * Finds the text view and row root of one element and updates its text and icon. In list modes
     * the button itself (a TextView) has id elementNum + 1, and its parent is the row. For
     * example, element 2 is found by id 3.
     */
    private void actualSet(final int elementNum, final String stringPart, final Image imagePart) {
        synchronized (MIDletScreen.LOCK) {
            if (!mAccessor.isDatasetChanged()) {
                TextView tv = null;
                ViewGroup itemRoot = null;
                int id = elementNum + 1;
                switch (mChgrp.getChoiceType()) {
                case Choice.MULTIPLE:
                case Choice.EXCLUSIVE:
                    if (mContainer == null) {
                        break;
                    }
                    View itemView = mContainer.findViewById(id);
                    if (itemView != null) {
                        tv = (TextView) itemView;
                        itemRoot = (ViewGroup) itemView.getParent();
                    }
                    break;
                case Choice.POPUP:
                    if (mSpinner == null) {
                        break;
                    }
                    // A closed spinner shows only the selected entry. The adapter builds the other
                    // rows again from the ChoiceGroup whenever the drop-down opens.
                    if (elementNum != mChgrp.getSelectedIndex()) {
                        // nothing to do here
                        break;
                    }
                    View itemRootView = mSpinner.getSelectedView();
                    if (itemRootView != null) {
                        itemRoot = (ViewGroup) itemRootView;
                        // In the selected view, the TextView carries id position + 1, as set by
                        // the adapter.
                        tv = (TextView) itemRoot.findViewById(id);
                    }
                    break;
                }

                if ((tv != null) && (itemRoot != null)) {
                    tv.setText(stringPart);
                    ImageView iv = (ImageView) itemRoot.findViewById(IMAGE_VIEW_ID);
                    Bitmap bmp = AndroidDeviceDisplay.getAndroidBitmap(imagePart);
                    // A missing bitmap removes any icon already there; a present one reuses the
                    // icon view or adds a new one.
                    if (bmp != null) {
                        if (iv == null) {
                            iv = createImageViewForListItem();
                            // Index 0 keeps the icon to the left of the text, matching
                            // addViewsToItemLayout.
                            itemRoot.addView(iv, 0);
                        }
                        iv.setImageBitmap(bmp);
                    } else if (iv != null) {
                        itemRoot.removeView(iv);
                    }
                }
            }
        }
    }

    /**
     * flags holds one value per element for MULTIPLE groups; selectedIndex is used for EXCLUSIVE
     * and POPUP groups.
     */
    public void updateSelectedItems(final boolean flags[], final int selectedIndex) {
        synchronized (MIDletScreen.LOCK) {
            if (!mAccessor.isDatasetChanged()) {
                UIUtils.post(new Runnable() {
                    public void run() {
                        actualUpdateSelectedItems(flags, selectedIndex);
                    }
                });
            }
        }
    }

    private void actualUpdateSelectedItems(final boolean[] flags, int selectedIndex) {
        synchronized (MIDletScreen.LOCK) {
            if (!mAccessor.isDatasetChanged()) {
                if (mChgrp.getChoiceType() == Choice.MULTIPLE) {
                    if (mContainer != null) {
                        // Rows with no matching id are skipped, so a flags array longer than the
                        // rows is tolerated. Each setChecked fires the listener, which reports the
                        // state back to the accessor.
                        for (int i = 0; i < flags.length; i++) {
                            int id = i + 1;
                            View view = mContainer.findViewById(id);
                            if (view != null) {
                                CheckBox cb = (CheckBox) view;
                                cb.setChecked(flags[i]);
                            }
                        }
                    }
                } else if (mChgrp.getChoiceType() == Choice.EXCLUSIVE) {
                    if (mContainer != null) {
                        if (mSelectedButton != null) {
                            // The listener ignores unchecks. Setting the field to null lets the
                            // listener, when the new button is checked, record that button without
                            // touching any other.
                            mSelectedButton.setChecked(false);
                            mSelectedButton = null;
                        }
                        // An index of -1 gives id 0. No row uses that id, so all radio buttons end
                        // up unchecked.
                        int id = selectedIndex + 1;
                        View itemView = mContainer.findViewById(id);
                        if (itemView != null) {
                            RadioButton rb = (RadioButton) itemView;
                            rb.setChecked(true);
                            mSelectedButton = rb;
                        }
                    }
                } else {
                    if (mSpinner != null) {
                        mSpinner.setSelection(selectedIndex);
                    }
                }
            }
        }
    }

    public void setSelectedIndex(final int elementNum, final boolean selected) {
        synchronized (MIDletScreen.LOCK) {
            if (!mAccessor.isDatasetChanged()) {
                UIUtils.post(new Runnable() {
                    public void run() {
                        actualSetSelectedIndex(elementNum, selected);
                    }
                });
            }
        }
    }

    /**
     * Updates one element. In the EXCLUSIVE and POPUP branches, selected is not read and
     * elementNum is always chosen.
     */
    private void actualSetSelectedIndex(final int elementNum, final boolean selected) {
        synchronized (MIDletScreen.LOCK) {
            if (!mAccessor.isDatasetChanged()) {
                if (mChgrp.getChoiceType() == Choice.MULTIPLE) {
                    if (mContainer != null) {
                        int id = elementNum + 1;
                        View view = mContainer.findViewById(id);
                        if (view != null) {
                            CheckBox cb = (CheckBox) view;
                            cb.setChecked(selected);
                        }
                    }
                } else if (mChgrp.getChoiceType() == Choice.EXCLUSIVE) {
                    if (mContainer != null) {
                        if (mSelectedButton != null) {
                            mSelectedButton.setChecked(false);
                            mSelectedButton = null;
                        }
                        int id = elementNum + 1;
                        View itemView = mContainer.findViewById(id);
                        if (itemView != null) {
                            RadioButton rb = (RadioButton) itemView;
                            rb.setChecked(true);
                            mSelectedButton = rb;
                        }
                    }
                } else {
                    if (mSpinner != null) {
                        mSpinner.setSelection(elementNum);
                    }
                }
            }
        }
    }

    // ///////////////////////////////////////////////////
    // Android Spinner Adapter
    // Used both for the selected item and the drop-down list
    private class AndroidSpinnerAdapter extends BaseAdapter {

        /**
         * Builds a new row on every call and does not reuse convertView. Position holds the
         * element index.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String str = null;
            Image img = null;
            // The ChoiceGroup can shrink before the spinner is told, so an out-of-range position
            // leaves str null.
            try {
                str = mChgrp.getString(position);
                img = mChgrp.getImage(position);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            // A missing string produces an empty placeholder row rather than an exception.
            if (str == null) {
                // empty item
                return new LinearLayout(mActivity);
            }

            LinearLayout mylayout = new LinearLayout(mActivity);
            mylayout.setOrientation(LinearLayout.HORIZONTAL);

            int derivedHeight = UIUtils.getListPreferredItemHeight();
            // The row height is the platform's preferred list item height. AbsListView params are
            // used because the row's parent is the spinner's list.
            mylayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, derivedHeight));

            Bitmap bmp = null;
            if (img != null) {
                bmp = AndroidDeviceDisplay.getAndroidBitmap(img);
            }
            if (bmp != null) {
                ImageView iv = new ImageView(mActivity);
                iv.setId(IMAGE_VIEW_ID);
                iv.setImageBitmap(bmp);
                LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                        CHOICE_ITEM_IMAGE_WH, CHOICE_ITEM_IMAGE_WH);
                iconLp.gravity = Gravity.CENTER_VERTICAL;
                iv.setLayoutParams(iconLp);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setPadding(0, CHOICE_ITEM_IMAGE_VERTICAL_PAD, 0, CHOICE_ITEM_IMAGE_VERTICAL_PAD);
                mylayout.addView(iv);
            }

            TextView tv = new TextView(mActivity);
            // Same id scheme as the button rows, so actualSet can find this text by element index
            // + 1.
            tv.setId(position + 1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            tv.setLayoutParams(lp);
            tv.setTextAppearance(tv.getContext(),
                    UIUtils.getResourceIdForAttr(android.R.attr.textAppearanceLargeInverse));
            // Applied after the large inverse appearance, so where both set the same attribute,
            // the drop-down style wins.
            tv.setTextAppearance(tv.getContext(),
                    UIUtils.getResourceIdForAttr(android.R.attr.dropDownItemStyle));
            tv.setText(str);
            tv.setPadding(3, 0, 0, 0);
            mylayout.addView(tv);

            return mylayout;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The closed spinner and the drop-down list use the same row layout.
            return getView(position, convertView, parent);

        }

        @Override
        public int getCount() {
            // Follows the live ChoiceGroup size, which is why the position guards above are
            // needed.
            return mChgrp.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
