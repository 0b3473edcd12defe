package com.lannonia.droidbridge.device.android;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.ITextFieldAccessor;

import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;

/**
 * Shows a MIDP TextField as an EditText. The user's edits go back to the
 * TextField through the accessor; a text that the MIDlet sets is put into the
 * view by updateItemUI.
 */
public class AndroidTextFieldUI extends AndroidItemUI
{
    private TextField mTextField;
    private ITextFieldAccessor mAccessor;
    private EditText mEditText;

    public AndroidTextFieldUI(MIDLetManager manager, TextField textField, ITextFieldAccessor accessor)
    {
        super(manager, textField);
        mTextField = textField;
        mAccessor = accessor;
    }

    @Override
    protected void createAndroidWidgets()
    {
        super.createAndroidWidgets();
        mEditText = new EditText(mActivity);
        mEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setupEditText(mEditText, mTextField.getConstraints(), mTextField.getMaxSize());
        mEditText.setText(mTextField.getString());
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
                mAccessor.setTextFromUI(s.toString());
            }
        });
        // The field takes the focus from the Form's list, so the Form is told
        // itself; the field's commands then show on the soft keys.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                Screen owner = mItem.getOwner();
                if (hasFocus && owner != null)
                {
                    ((AndroidFormUI) owner.getUI()).itemFocusReceived(mItem);
                }
            }
        });
        ((ViewGroup) mView).addView(mEditText);
    }

    @Override
    protected void updateItemUI()
    {
        super.updateItemUI();
        String text = mTextField.getString();
        if (!text.equals(mEditText.getText().toString()))
        {
            mEditText.setText(text);
        }
    }

    /**
     * Gives the EditText of a TextField or a TextBox the input type of the
     * MIDP constraints and the maximum size.
     */
    static void setupEditText(EditText editText, int constraints, int maxSize)
    {
        int inputType;
        switch (constraints & TextField.CONSTRAINT_MASK)
        {
            case TextField.NUMERIC:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case TextField.DECIMAL:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case TextField.PHONENUMBER:
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            default:
                inputType = InputType.TYPE_CLASS_TEXT;
                if ((constraints & TextField.PASSWORD) != 0)
                {
                    inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
        }
        editText.setInputType(inputType);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
    }
}
