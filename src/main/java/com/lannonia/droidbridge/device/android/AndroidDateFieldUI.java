package com.lannonia.droidbridge.device.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.DateField;

/**
 *
 * DateField UI Implementation
 * */
public class AndroidDateFieldUI extends AndroidItemUI {


    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    DateField mDateField;
    TextView mDateDisplay;
    Button mShowDialogButton;
    protected int mYear;
    protected int mMonth;
    protected int mDay;
    private int mHour;
    private int mMinute;

    public AndroidDateFieldUI(MIDLetManager midletManager, DateField item) {
        super(midletManager, item);

    }

    /* (non-Javadoc)
     * @see com.lannonia.droidbridge.device.android.AndroidItemUI#createAndroidWidgets()
     */
    @SuppressWarnings("deprecation")
    protected void createAndroidWidgets() {
        super.createAndroidWidgets();

        DateField dateField = (DateField) mItem;
        mDateField = dateField;

        /*
         * If date is not null, then pass the value to separate values for dialog and calendar
         * If date is null, current date is passed separately for the dialog and calendar component
         * */
        if(dateField.getDate() != null)
        {
            // Date.getYear() is relative to 1900
            mYear = dateField.getDate().getYear() + 1900;
            mMonth = dateField.getDate().getMonth();
            mDay = dateField.getDate().getDate();
            mHour = dateField.getDate().getHours();
        	mMinute = dateField.getDate().getMinutes();
        }
        else
        {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            mHour = c.get(Calendar.HOUR_OF_DAY);
        	mMinute = c.get(Calendar.MINUTE);
        }

        createDateFieldControl();
    }

    /*
     * Creating a custom layout for the DateField UI
     * */
    private void createDateFieldControl()
    {
    		
    		LinearLayout mylayout = (LinearLayout) mView;
    		
    		//Creating parent layout for the DateField UI Child elements
        	LinearLayout parentView = new LinearLayout(mActivity);
        	LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        	         LinearLayout.LayoutParams.WRAP_CONTENT);
        	parentView.setLayoutParams(lp);
        	parentView.setOrientation(LinearLayout.HORIZONTAL);
        	
        	//Creating The TextView to show the date field
        	mDateDisplay = new TextView(mActivity);
        	LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
       	         LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
        	mDateDisplay.setLayoutParams(lp1);
        	parentView.addView(mDateDisplay);
        	
        	//Creating Button to show the Date and Time Picker Dialog 
        	mShowDialogButton = new Button(mActivity);
        	
        	LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(48, 
       	         LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f);
        	mShowDialogButton.setLayoutParams(lp2);
        	
        	mShowDialogButton.setText("...");
        	
        	parentView.addView(mShowDialogButton);
    	
    		/* Set Action When a user Clicks on the the button to show the dialog */
        	mShowDialogButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	
                	// Disabling the button and displaying the dialog box
                	mShowDialogButton.setEnabled(false);

                	if(mDateField.getInputMode() == DateField.DATE || mDateField.getInputMode() == DateField.DATE_TIME)
                	{
                		Dialog dlg = createDialog(DATE_DIALOG_ID);
                		dlg.setOnDismissListener(dismissListener);
                		dlg.show();
                	} 
                	else if(mDateField.getInputMode() == DateField.TIME)
                	{

                		Dialog dlg = createDialog(TIME_DIALOG_ID);
                		dlg.setOnDismissListener(dismissListener);
                		dlg.show();
                	}
                               	
                }
            });
        	
        	/* function to display the date on the first time*/
        	if(mDateField.getInputMode() == DateField.DATE || mDateField.getInputMode() == DateField.DATE_TIME)
        		updateDateDisplay();
        	else if(mDateField.getInputMode() == DateField.TIME)
        		updateTimeDisplay();
        	mylayout.addView(parentView);
    
    }
    
    /*
     * Setting The event listener for DatePickerDialog 
     * */
    
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                
                //Updating textview to show the date after setting date
                updateDateDisplay();

                Date date = new Date();
                date.setDate(mDay);
                date.setMonth(mMonth);
                // Date.setYear() expects the year relative to 1900
                date.setYear(mYear - 1900);
                mDateField.setDate(date);
                
                //Re-enable the dialog button once a date is set
                mShowDialogButton.setEnabled(true);

                // a date and time field goes on to the time
                if(mDateField.getInputMode() == DateField.DATE_TIME)
                	createDialog(TIME_DIALOG_ID).show();
            }
        };

    /*
     * Setting The event listener for TimePickerDialog 
     * */    
        private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                    
                    if(mDateField.getInputMode() == DateField.DATE_TIME)
                    	updateDateDisplay();
                    else
                    	updateTimeDisplay();
                    
                    //Creating Date and Time Value, on the picked day for a date and time field
                    Date date = mDateField.getInputMode() == DateField.DATE_TIME ? new Date(mYear - 1900, mMonth, mDay) : new Date();
                    date.setHours(mHour);
                    date.setMinutes(mMinute);
                    mDateField.setDate(date);
                    mShowDialogButton.setEnabled(true);
                }
            };
            
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			mShowDialogButton.setEnabled(true);
		}
	};

        /*
         * Function to create the date or time picker dialog
         * */
        private Dialog createDialog(int dialogId) {
            switch (dialogId) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(mActivity,
                            mDateSetListener,
                            mYear, mMonth, mDay);
            case TIME_DIALOG_ID:
                return new TimePickerDialog(mActivity,
                        mTimeSetListener, mHour, mMinute, true);
                        
            }
            return null;
        }
        
        /* This function is used to display the date in the TextView */
        @SuppressWarnings("deprecation")
		private void updateDateDisplay() {
        	mDateDisplay.setText(
                    new StringBuilder()
                    // Month is 0 based so add 1
                    .append(mMonth + 1).append("-")
                    .append(mDay).append("-")
                    .append(mYear).append(" ")
                    // a date and time field shows the time after the date
                    .append(mDateField.getInputMode() == DateField.DATE_TIME ? pad(mHour) + ":" + pad(mMinute) : ""));

        	setStyle();
    }
        
        /* Function to apply the Style for the date Text*/
        private void setStyle()
        {
        	mDateDisplay.setGravity(Gravity.CENTER_HORIZONTAL);
        	mDateDisplay.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        	mDateDisplay.setTextSize(20);
        }
        
        /* This function is used to display the time in the TextView */
        private void updateTimeDisplay() {
        	mDateDisplay.setText(
    			new StringBuilder()
                .append(pad(mHour)).append(":")
                .append(pad(mMinute)));
        	
        	setStyle();
    }
        
        private static String pad(int c) {
            if (c >= 10)
                return String.valueOf(c);
            else
                return "0" + String.valueOf(c);
        }
}
