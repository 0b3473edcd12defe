/*
 * A Button that reports press and release through its own OnPressListener. A flag makes sure each
 * reported press is followed by at most one reported release.
 */
package com.lannonia.droidbridge.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class SoftButton extends Button {
	private boolean mPressedState;
	private OnPressListener mOnPressListener;
	
	
	public static interface OnPressListener {
		void buttonPressed(View v);
	    void buttonReleased(View v);
	}

	
	public SoftButton(Context context) {
	    super(context);
	    mPressedState = false;
	    setFocusable(false);
	}

	
	public SoftButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    mPressedState = false;
	    setFocusable(false);
	}
	
    
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    switch (ev.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	        // A second DOWN with no UP or CANCEL in between is not reported again.
	        if (!mPressedState) {
	            mPressedState = true;
	            OnPressListener l = mOnPressListener;
	            if (l != null) {
	                l.buttonPressed(this);
	            }
	        }
	        break;
	    case MotionEvent.ACTION_UP:
	        // fall through
	    case MotionEvent.ACTION_CANCEL:
	        // CANCEL is handled like UP, so a gesture taken over by a parent still ends with
	        // buttonReleased.
	        if (mPressedState) {
	            mPressedState = false;
	            OnPressListener l = mOnPressListener;
	            if (l != null) {
	                l.buttonReleased(this);
	            }
	        }
	        break;
	    }
	    
	    // Passes the event on so the normal Button pressed appearance and click handling still
	    // run.
	    return super.onTouchEvent(ev);
	}
	
	
	public void setOnPressedListener(OnPressListener l) {
	    mOnPressListener = l;
	}
	
}
