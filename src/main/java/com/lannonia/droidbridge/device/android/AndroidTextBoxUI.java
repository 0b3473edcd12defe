/*
 * Shows a TextBox as an EditText in a vertical layout below the ticker. mText holds the text and
 * is guarded by MIDletScreen.LOCK. The view is built later, so a setString call that comes before
 * it only stores mText, and createAndroidView then loads mText into the EditText. The watcher
 * copies the user's edits back into mText.
 */
package com.lannonia.droidbridge.device.android;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.TextBoxUI;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;

import javax.microedition.lcdui.TextBox;

/**
 * Shows a MIDP TextBox as a full-screen EditText. The text is kept here as
 * well, so the MIDlet reads it from its own thread; the user's edits update
 * it and the MIDlet's setString is posted to the view.
 */
public class AndroidTextBoxUI extends AndroidDisplayableUI implements TextBoxUI
{
    private EditText mEditText;
    private String mText = "";

    public AndroidTextBoxUI(MIDLetManager manager, TextBox textBox)
    {
        super(manager, textBox);
        // The view is only scheduled here, so mEditText stays null for a while; the task posted by
        // setString and getCaretPosition both check for that.
        scheduleCreateAndroidView();
    }

    @Override
    protected void createAndroidView()
    {
        TextBox textBox = (TextBox) displayable;
        view = new LinearLayout(activity);
        ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        addTicker(view);

        mEditText = new EditText(activity);
        mEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        mEditText.setGravity(Gravity.TOP);
        AndroidTextFieldUI.setupEditText(mEditText, textBox.getConstraints(), textBox.getMaxSize());
        // Holding the lock means a setString that races with creation either lands in mText before
        // this read or is applied later by its posted task.
        synchronized (MIDletScreen.LOCK)
        {
            mEditText.setText(mText);
            // Puts the caret at the end of the text.
            mEditText.setSelection(mEditText.length());
        }
        mEditText.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            public void afterTextChanged(Editable s)
            {
                // setText in setString's posted task also fires this watcher, on the same thread
                // and already holding the lock; the lock is reentrant, so it only stores the same
                // text again.
                synchronized (MIDletScreen.LOCK)
                {
                    mText = s.toString();
                }
            }
        });
        ((LinearLayout) view).addView(mEditText);
    }

    public String getString()
    {
        synchronized (MIDletScreen.LOCK)
        {
            return mText;
        }
    }

    public void setString(final String text)
    {
        synchronized (MIDletScreen.LOCK)
        {
            mText = text;
        }
        UIUtils.post(new Runnable()
        {
            public void run()
            {
                synchronized (MIDletScreen.LOCK)
                {
                    // The equality check skips setText when the view already shows the text, so
                    // the user's caret is not moved to the end for nothing.
                    if (mEditText != null && !text.equals(mEditText.getText().toString()))
                    {
                        mEditText.setText(text);
                        mEditText.setSelection(mEditText.length());
                    }
                }
            }
        });
    }

    public int getCaretPosition()
    {
        synchronized (MIDletScreen.LOCK)
        {
            // Before the view exists, the caret is reported at the end of the stored text.
            return mEditText != null ? mEditText.getSelectionEnd() : mText.length();
        }
    }
}
