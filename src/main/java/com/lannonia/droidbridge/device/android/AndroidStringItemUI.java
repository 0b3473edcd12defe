/*
 * Builds the Android widget for a StringItem from its appearance mode: a Button for BUTTON, a
 * clickable bold underlined TextView for HYPERLINK, or a styled plain TextView. updateItemUI runs
 * the superclass update, then updateStringItemWidgets, which creates the widget the first time
 * there is something to show, updates its text, and removes it when the text becomes empty.
 * Clicking a button or a hyperlink dispatches the item's first command as an item command; with no
 * commands, clicks do nothing.
 */
package com.lannonia.droidbridge.device.android;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.MIDLetManager;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * This class provides the UI for the LCDUI API StringItem
 * item.
 */

public class AndroidStringItemUI extends AndroidItemUI
{
    private TextView mText;
    private StringItem mStringItem; 

    public AndroidStringItemUI(MIDLetManager manager, StringItem item)
    {
        super(manager, item);
        mStringItem = item;
    }
    /**
     * Any mode other than HYPERLINK or BUTTON gets the plain view. The new widget is appended to
     * mView, which must be a ViewGroup.
     */
    private void createAndroidTextView()
    {
        int appearance = mStringItem.getAppearanceMode();
        
        if (appearance == StringItem.HYPERLINK)
        {
            createHyperlinkTextView();
        }
        else if (appearance == StringItem.BUTTON)
        {
            createButtonView();
        }
        else
        {
            createPlainTextView();
        }
        ((ViewGroup)mView).addView(mText);
    }
    protected void updateItemUI()
    {
        super.updateItemUI();
        updateStringItemWidgets();
    }
    private void createButtonView()
    {
        mText = new Button(mActivity);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same 4-pixel side margins used by the plain text view.
        lp.rightMargin = 4;
        lp.leftMargin = 4;
        mText.setLayoutParams(lp);
        mText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Vector<Command> commands = getItem().getCommands();
                if (commands != null && commands.size() > 0) {
                    Command cmd = commands.get(0);
                    mManager.getDisplayAccess().dispatchCommand(cmd.asItemCommand(mStringItem));
                }
            }
        });

    }
    private void createHyperlinkTextView()
    {
        mText = new TextView(mActivity);
        mText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Vector<Command> commands = mStringItem.getCommands();
                if (commands != null && commands.size() > 0) {
                    Command cmd = commands.get(0);
                    mManager.getDisplayAccess().dispatchCommand(cmd.asItemCommand(mStringItem));
                }
            }
        });
    }
    private void createPlainTextView()
    {
            mText = new TextView(mActivity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A style id above zero is applied as a text appearance; otherwise only the default
            // text size is set.
            if (DroidBridge.mStringItemPlainStyleId > 0)
            {
                mText.setTextAppearance(mActivity, DroidBridge.mStringItemPlainStyleId);
            }
            else
            {
                mText.setTextSize(DEFAULT_TEXT_SIZE);
            }
            lp.rightMargin = 4;
            lp.leftMargin = 4;
            mText.setLayoutParams(lp);

            // Check for layout directive in a text for center alignment only.
            int layout = mStringItem.getLayout();
            // Only the LAYOUT_CENTER bits are checked; all of them must be set to center the text,
            // and other layout bits are ignored.
            if ((layout & Item.LAYOUT_CENTER) == Item.LAYOUT_CENTER) {
                mText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
    }
    private void updateStringItemWidgets()
    {
        String text = mStringItem.getText();
        int appearance = mStringItem.getAppearanceMode();

        // A BUTTON is always shown, even with null or empty text; other modes need non-empty text,
        // so a PLAIN item with "" removes its widget.
        boolean hasText = (appearance == StringItem.BUTTON || (text != null && text.length() > 0));

        if (hasText) { // Display text only if it's not empty

          // The appearance mode is read only when the widget is first created; later updates reuse
          // that widget.
          if (mText == null)
          {
              createAndroidTextView();
          }

          if (appearance == StringItem.HYPERLINK) {
              SpannableString spanStr = new SpannableString(mStringItem.getText());
              // The spans cover the whole text, which is non-empty here because HYPERLINK items
              // reach this branch only with text.
              spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              spanStr.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              mText.setText(spanStr);
          } else {
              mText.setText(text);
          }
        } else { // if no text, hide mText if it exists
          if (mText != null) {
            ((ViewGroup)mView).removeView(mText);
            // Resetting to null makes the next non-empty text create a new widget and add it
            // again.
            mText = null;
          }
        }
    }
}
