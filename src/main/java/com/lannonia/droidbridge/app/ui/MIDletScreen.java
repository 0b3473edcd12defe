/*
 * Builds and maintains the Android view tree that hosts a MIDlet: a LinearLayout holding an
 * optional external view, a weighted area for the current Displayable's view, and an optional
 * control area with soft keys, a directional keypad and a toggle for a floating numeric keypad.
 * The constructor applies window flags from MIDletPreferences, createMIDletScreen assembles the
 * tree, and setMIDletDisplayable places a Displayable's view inside it. Touches on the controls
 * become canvas key codes or Android KeyEvents sent through the manager's display access, and each
 * layout pass of the MIDlet area reports the resulting display size back. On a configuration
 * change the orientation is cached and the whole tree is rebuilt, reusing the same external view
 * container.
 */
package com.lannonia.droidbridge.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.MIDletPreferences;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.common.util.Utils;
import com.lannonia.droidbridge.device.android.AndroidCanvasUI;
import com.lannonia.droidbridge.device.android.AndroidInputMethod;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class MIDletScreen {
	Context mContext;
	Window mWindow;
	
	static public final Object LOCK = new Object();
	
	/**
	 * Values of keypadStatus, read as the action the next click of the middle control key
	 * performs: KEYPAD_SHOW shows the numeric keypad, KEYPAD_REMOVE hides it.
	 */
	private static final int KEYPAD_REMOVE = 0;
	private static final int KEYPAD_SHOW = 1;
	
	/**
	 * Soft key identifiers, passed to the handleSoftKey methods and to
	 * manager.dispatchSoftKeyCommand; LEFT_SK is also set as the left button's view id, and A_SK
	 * reaches the default branch of mapSoftKeyToCanvasKeyCode.
	 */
	private static final int LEFT_SK = 0 ;
	private static final int RIGHT_SK = 1;
	private static final int A_SK = 2;
	public static final String DEFAULT_LEFT_SK_LABEL = "<";
	
	public static final String DEFAULT_RIGHT_SK_LABEL = ">";
	
	private static final String TAG = "MIDletScreen";
	
	/**
	 * Width in dip, converted to pixels by UIUtils.getPixelsFromDip; createControlAreaView lowers
	 * it to 60 when the directional keypad is shown.
	 */
	private static final int SOFT_BUTTON_WIDTH = 80;
	/**
	 * Static settings from setExternalView; they outlive any single MIDletScreen and are read when
	 * createMIDletScreen first builds the external view container.
	 */
	private static View sExternalView;
	private static boolean sExternalViewAtBottom;
	private static int sExternalViewHeight;
	private static boolean sIsExternalViewVisible;
	
	private MIDLetManager manager;
	private Activity activity;
	
	private MIDletPreferences midletPrefs;
	
	private ViewGroup midletScreen;
	private ViewGroup midletAreaView;
	private View controlAreaView;
	private SoftButton leftSK;
	private SoftButton aSK;
	private SoftButton rightSK;
	private SoftButton exitKey;
	
	private SoftButton middleKPControlKey;
	private NumericKeypadView numericKP;
	
	/**
	 * Displayable that was current when a soft key went down; handleSoftKeyClicked dispatches a
	 * command only if the same Displayable is still current at click time.
	 */
	private Displayable savedDisplayable;
	private ViewGroup externalViewContainer;

	private View currentDisplayableView;
	/**
	 * Lookup tables indexed by KeypadView state codes; only the five directional entries are
	 * filled by the init methods, every other slot stays 0.
	 */
	private int[] keypadCodeToCanvasCodes = new int[KeypadView.KEYPAD_MAX];
	private int[] keypadCodeToKeyEventCodes = new int[KeypadView.KEYPAD_MAX];
	/**
	 * Set while an updateSoftKeys runnable is queued, so repeated calls before it runs collapse
	 * into one update.
	 */
	private boolean updateSoftKeysPending = false;
	
	private String ADD_KP = "KB^";
	private String REMOVE_KP = "KBv";
	/**
	 * Keypad state whose press was last sent and not yet released, or -1 when no keypad key is
	 * held.
	 */
	private int mLastPressedKeypadState = -1;
	WindowManager mWindowManager;
	/**
	 * Window parameters for the floating numeric keypad, filled in createKeypadWindow and handed
	 * to WindowManager.addView by showKB.
	 */
	private final  WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	private int keypadStatus = KEYPAD_SHOW;
	private KeypadView keypadView;
	
	LinearLayout keypadWindowLayout;
	/**
	 * Size of the floating keypad window, assigned to the window parameters in raw pixels without
	 * dip conversion.
	 */
	private int NUMERIC_KEYPAD_VEIW_WIDTH = 240;
	private int NUMERIC_KEYPAD_VEIW_HEIGTH = 200;
	/**
	 * Last value given to setInputType while a screen existed; returned unchanged by getInputType.
	 */
	private int mInputType = 0;
	
	public MIDletScreen(MIDLetManager manager) {
		this.manager = manager;
		activity = manager.getActivity();
		midletPrefs = manager.getMIDletPreferences();
		
		// initialize -1
		midletAreaHeight = -1;
		midletAreaWidth = -1;
		midletDisplayHeight = -1;
		midletDisplayWidth = -1;
		
		initKeypadCodeToCanvasKeyCodeMap();
		initKeypadCodeToKeyEventCodesMap();
		
		// Chooses whether the activity window is resized or panned when the soft keyboard appears.
		if(midletPrefs.getSoftInputModeResize()) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		else
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// global android settings
		if (midletPrefs.getGlobalRemoveAndroidTitleBar()) {
			try {
				activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (AndroidRuntimeException ex) {
				// This is due to requestFeature being called after the
				// content
				// is set. Not a problem, just suppress. User just has to
				// manually
				// configure it in the manifest
				Log.w(TAG, "requestFeature failed, content already set");
			}
		}
		// Window flags are only ever added here, never cleared, so a preference turned off later
		// takes no effect on this window.
		if (midletPrefs.getKeepScreenOn()) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (midletPrefs.getAndroidFullScreenMode()) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} 
	}
	
	/**
	 * Child order in the root: external view (unless placed at the bottom), the MIDlet area with
	 * weight 1 taking all remaining space, the control area, then the external view if placed at
	 * the bottom. The new root is stored in midletScreen and returned; defineMIDletContentView
	 * installs it with setContentView.
	 */
	public View createMIDletScreen() {
		midletScreen = new LinearLayout(activity) {
			protected void onLayout( boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
			}
		};
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.FILL_PARENT);
		midletScreen.setLayoutParams(lp);
		
		// A custom control area layout always gets a vertical root; only the built-in control area
		// is placed beside the MIDlet area in landscape.
		if(isLandscapeOrientation() && DroidBridge.mControlAreaLayoutId == 0)
			((LinearLayout)midletScreen).setOrientation(LinearLayout.HORIZONTAL);
		else
			((LinearLayout)midletScreen).setOrientation(LinearLayout.VERTICAL);
		
		// the external view container is made once and moved into each recreated screen
		if (externalViewContainer == null && sExternalView != null) {
			externalViewContainer = createExternalViewContainer();
			// the controlling midlet may have made the externalView visible or invisible
			setExternalViewVisible(sIsExternalViewVisible);
		}
		
		if (externalViewContainer != null && !sExternalViewAtBottom ) 
			midletScreen.addView(externalViewContainer);

		midletAreaView = new MIDletAreaLayout(activity);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		midletAreaView.setLayoutParams(lp2);
		midletScreen.addView(midletAreaView);
		
		// The splash view stays in the area until the first setMIDletDisplayable call removes it
		// and clears sSplashView.
		if (sSplashView != null) {
			midletAreaView.addView(sSplashView);
		}
		
		if(midletPrefs.getShowOnScreenControls()) {
			controlAreaView = createControlAreaView();
			midletScreen.addView(controlAreaView);
		}

		if (externalViewContainer != null && sExternalViewAtBottom) {
			midletScreen.addView(externalViewContainer);
		}
		
		return midletScreen;
	}
	
	/**
	 * Sizes the view either to fill the area or to the preference display size, swapped in
	 * landscape: with preferences 240 wide and 320 high, landscape gives a centered view 320 wide
	 * and 240 high. The view is remembered in currentDisplayableView so refreshMIDletArea and a
	 * rebuild can place it again.
	 */
	public void setMIDletDisplayable(View view) {
		currentDisplayableView = view;
		
		int width, height;
		
		if(midletPrefs.getUseMaxDisplaySize()) {
			width = RelativeLayout.LayoutParams.FILL_PARENT;
			height = RelativeLayout.LayoutParams.FILL_PARENT;
		}
		else if(isLandscapeOrientation()) {
			width = midletPrefs.getDisplayHeight();
			height = midletPrefs.getDisplayWidth();
		} else {
			width = midletPrefs.getDisplayWidth();
			height = midletPrefs.getDisplayHeight();
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(lp);
		
		// Clearing all children removes the splash view and any previous displayable view; nulling
		// sSplashView keeps later rebuilds from adding the splash again.
		midletAreaView.removeAllViews();  // remove the splash view
		midletAreaView.addView(view);
		// Focus on the displayable view lets hardware key events and showVirtualKeyboard find it.
		view.requestFocus();
		sSplashView = null;
	}
	
	
	/**
	 * Returns the inflated custom layout when one is configured; otherwise builds a RelativeLayout
	 * holding an optional centered directional keypad, the left and right soft keys, optional A
	 * and Exit keys (only together with the keypad), and an optional numeric keypad toggle. The
	 * root is sized to the keypad's adjusted width in landscape or adjusted height in portrait, or
	 * wraps content without a keypad.
	 */
	public View createControlAreaView() {
		if(DroidBridge.mControlAreaLayoutId != 0) {
			return createCustomControlAreaView();
		}
		
		RelativeLayout root = new RelativeLayout(activity);
		
		if (midletPrefs.getSoftArrowsKey()) {
			keypadView = new KeypadView(activity);
			RelativeLayout.LayoutParams keypad_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			keypad_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			keypadView.setLayoutParams(keypad_lp);
			keypadView.setKeypadListener(new KeypadView.KeypadListener() {
				public void onKeypadStateChanged(View keypadView, int oldState, int state) {
					handleKeypadStateChanged(oldState, state);
				}
			});
			root.addView(keypadView);
		}
		
		// always need a left soft key
		leftSK = new SoftButton(activity);
		// Example: 80 dip normally, 60 dip with the keypad, then converted to pixels; every button
		// gets this as its minimum width, while actualWidth switches to WRAP_CONTENT when dynamic
		// soft buttons are enabled so long labels can widen them.
		int width = SOFT_BUTTON_WIDTH;
		
		if (midletPrefs.getSoftArrowsKey())
			width = 60;
		
		width = UIUtils.getPixelsFromDip(width);
		
		int actualWidth;
		if (midletPrefs.getControlAreaDynamicSoftButtons()) 
			actualWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
		else
			actualWidth = width;

		leftSK.setMinWidth(width);
		RelativeLayout.LayoutParams leftSK_lp;
		
		
		// In landscape the control area is a vertical strip, so the left soft key sits at its
		// bottom and the right soft key at its top; in portrait they take the left and right
		// edges.
		if (isLandscapeOrientation()) {
			leftSK_lp = new RelativeLayout.LayoutParams(actualWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftSK_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			leftSK_lp = new RelativeLayout.LayoutParams(actualWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftSK_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		
		leftSK.setLayoutParams(leftSK_lp);
		leftSK.setOnPressedListener(new SoftButton.OnPressListener() {

			public void buttonPressed(View button) {
				handleSoftKeyPressed(LEFT_SK);
			}

			public void buttonReleased(View button) {
				handleSoftKeyReleased(LEFT_SK);
			}
		});
		leftSK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleSoftKeyClicked(LEFT_SK);
			}
		});
		leftSK.setSingleLine();
		leftSK.setId(LEFT_SK);
		root.addView(leftSK);
		
		// The A key only forwards press and release as A_KeyCode; it has no click listener, so it
		// never dispatches a command.
		if (midletPrefs.getSoftArrowsKey() && midletPrefs.getA_key()) {
			aSK = new SoftButton(activity);
			aSK.setText("A");
			aSK.setMinWidth(width);
			RelativeLayout.LayoutParams aSK_lp; 
			aSK_lp = new RelativeLayout.LayoutParams(actualWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			aSK_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			aSK_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			aSK.setLayoutParams(aSK_lp);
			aSK.setOnPressedListener(new SoftButton.OnPressListener() {
				
				public void buttonPressed(View button) {
					handleSoftKeyPressed(A_SK);
				}
				
				public void buttonReleased(View button) {
					handleSoftKeyReleased(A_SK);
				}
			});
			aSK.setSingleLine();
			root.addView(aSK);
		}

		// Clicking Exit goes straight to manager.notifyMIDletDestroyed, without involving any
		// MIDlet command.
		if (midletPrefs.getSoftArrowsKey() && midletPrefs.getExitKey()) { 
			exitKey = new SoftButton(activity);
			exitKey.setText("Exit");
			exitKey.setMinWidth(width);
			RelativeLayout.LayoutParams exitKey_lp; 
			exitKey_lp = new RelativeLayout.LayoutParams(actualWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			exitKey_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			exitKey_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			exitKey.setLayoutParams(exitKey_lp);
			exitKey.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					manager.notifyMIDletDestroyed();
				}
			});
			exitKey.setSingleLine();
			root.addView(exitKey);
		}
		
		if(midletPrefs.getVirtualNumKeypad()) {	
			middleKPControlKey = new SoftButton(activity); 
			RelativeLayout.LayoutParams middleKPControlKey_lp;
				
			if (isLandscapeOrientation()) { 
				middleKPControlKey_lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT); 
				middleKPControlKey_lp.addRule(RelativeLayout.CENTER_HORIZONTAL); 
		    } else { 
		    	middleKPControlKey_lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		    	middleKPControlKey_lp.addRule(RelativeLayout.CENTER_HORIZONTAL); 
		    } 
			middleKPControlKey.setText(ADD_KP); 
			middleKPControlKey.setLayoutParams(middleKPControlKey_lp); 
			
			// Prepares the floating keypad window without adding it; showKB adds it on the first
			// toggle.
			createKeypadWindow();
			
			middleKPControlKey.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With the Android keyboard option the state stays KEYPAD_SHOW, so every click
					// calls showKB again and the label never changes; with the floating keypad the
					// state alternates so each addView is paired with one removeView.
					if(keypadStatus == KEYPAD_SHOW) {
						showKB();
						if(!midletPrefs.getVirtualNumKeypadUseAndroid()) {
							middleKPControlKey.setText(REMOVE_KP);
							keypadStatus = KEYPAD_REMOVE; 
						}
					} else {
						middleKPControlKey.setText(ADD_KP);
						hideKB();
						keypadStatus = KEYPAD_SHOW;
					}
				}
			}); 
			middleKPControlKey.setSingleLine();
			root.addView(middleKPControlKey);
		} 
		
		rightSK = new SoftButton(activity);
		rightSK.setMinWidth(width);
		RelativeLayout.LayoutParams rightSK_lp;
		
		if (isLandscapeOrientation()) {
			rightSK_lp = new RelativeLayout.LayoutParams(actualWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rightSK_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			rightSK_lp = new RelativeLayout.LayoutParams(actualWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rightSK_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		rightSK.setLayoutParams(rightSK_lp);
		rightSK.setOnPressedListener(new SoftButton.OnPressListener() {

			public void buttonPressed(View button) {
				handleSoftKeyPressed(RIGHT_SK);
			}

			public void buttonReleased(View button) {
				handleSoftKeyReleased(RIGHT_SK);
			}
		});
		rightSK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleSoftKeyClicked(RIGHT_SK);
			}
		});
		rightSK.setSingleLine();
		root.addView(rightSK);
			
		// hide soft keys until the first displayable is shown
		if(currentDisplayableView == null) {
			leftSK.setVisibility(View.INVISIBLE);
			rightSK.setVisibility(View.INVISIBLE);
			if(middleKPControlKey != null)
				middleKPControlKey.setVisibility(View.INVISIBLE);
		}
		
		// In landscape the control area is beside the MIDlet area, so its width is fixed and its
		// height fills; in portrait it is below, so the reverse.
		LinearLayout.LayoutParams lp;
		if (isLandscapeOrientation()) {
			int w = keypadView != null ? keypadView.getAdjustedWidth() : LinearLayout.LayoutParams.WRAP_CONTENT;
			lp = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
		} else {
			int h = keypadView != null ? keypadView.getAdjustedHeight() : LinearLayout.LayoutParams.WRAP_CONTENT;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
		}

		root.setLayoutParams(lp);

		return root;
	}

	/**
	 * Looks up the left and right soft keys by the configured ids; either may be missing, leaving
	 * its field null. If a found view is not a SoftButton the cast throws, the trace is printed,
	 * and the layout is returned with only the listeners attached before the failure. No keypad,
	 * A, Exit or numeric toggle is made in this path.
	 */
	private View createCustomControlAreaView() {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(DroidBridge.mControlAreaLayoutId, null);
		
		try {
			leftSK = (SoftButton)root.findViewById(DroidBridge.mControlAreaLsk);
			if(leftSK != null) {
				leftSK.setOnPressedListener(new SoftButton.OnPressListener() {
					public void buttonPressed(View button) {
						handleSoftKeyPressed(LEFT_SK);
					}
					public void buttonReleased(View button) {
						handleSoftKeyReleased(LEFT_SK);
					}
				});
				leftSK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						handleSoftKeyClicked(LEFT_SK);
					}
				});
			}
			rightSK = (SoftButton)root.findViewById(DroidBridge.mControlAreaRsk);
			if(rightSK != null) { 
				rightSK.setOnPressedListener(new SoftButton.OnPressListener() {

					public void buttonPressed(View button) {
						handleSoftKeyPressed(RIGHT_SK);
					}

					public void buttonReleased(View button) {
						handleSoftKeyReleased(RIGHT_SK);
					}
				});
					
				rightSK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						handleSoftKeyClicked(RIGHT_SK);
					}
				});
			}			
		} catch (ClassCastException ex) {
			ex.printStackTrace();
		}

		return root;
	}

	/**
	 * Gives 2 when both soft keys exist and 1 for only the left; without a left key it gives 0
	 * even if a right key exists.
	 */
	public int getNumOnScreenSoftButtons() {
		if (leftSK != null)
			return rightSK != null ? 2 : 1;
		
		return 0;
	}

	/**
	 * Filled by MIDletAreaLayout.onLayout on every layout pass; the display sizes stay -1 until
	 * the first pass.
	 */
	private int midletAreaWidth;
	private int midletAreaHeight;

	private int midletDisplayWidth;

	private int midletDisplayHeight;

	public int getMIDletDisplayWidth() {
		return midletDisplayWidth;
	}

	public int getMIDletDisplayHeight () {
		return midletDisplayHeight;
	}
	
	/**
	 * Container for the displayable view whose layout and window visibility callbacks report
	 * display size, orientation and visibility to the display access and the manager.
	 */
	private class MIDletAreaLayout extends RelativeLayout {

		public MIDletAreaLayout(Context context) {
			super (context);
		}

		@Override
		protected void onLayout (boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			
			Log.i(TAG, "onLayout, changed = " + changed);

			midletAreaWidth = MIDletAreaLayout.this.getWidth();
			midletAreaHeight = MIDletAreaLayout.this.getHeight();
			
			Log.i(TAG, "midlet area = " + midletAreaWidth + ", " + midletAreaHeight);
			
			// Same sizing rule as setMIDletDisplayable: in max size mode a 480 by 700 area reports
			// 480 by 700, otherwise the preference size, swapped in landscape, is reported
			// whatever the area measures.
			if(midletPrefs.getUseMaxDisplaySize()) {
				midletDisplayWidth = midletAreaWidth;
				midletDisplayHeight = midletAreaHeight;
			}
			else if(isLandscapeOrientation()) {
				midletDisplayWidth = midletPrefs.getDisplayHeight();
				midletDisplayHeight = midletPrefs.getDisplayWidth();
			} else {
				midletDisplayWidth = midletPrefs.getDisplayWidth();
				midletDisplayHeight = midletPrefs.getDisplayHeight();
			}
			
			// Runs on every layout pass, including ones where changed is false, notifying size and
			// orientation first, then the layout pass, then the manager.
			manager.getDisplayAccess().notifyDisplaySizeAndOrientation(midletDisplayWidth, midletDisplayHeight, isLandscapeOrientation());
			manager.getDisplayAccess().notifyLayoutPass();
			manager.notifyMIDletDisplaySizeChanged(midletDisplayWidth, midletDisplayHeight);
		}
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			
			Log.i(TAG, "onAttachedToWindow");
			// Reports the visibility once at attach time, since the window may already be visible
			// before any visibility change callback arrives.
			boolean visible = getWindowVisibility() == View.VISIBLE;
			manager.getDisplayAccess().notifyVisibilityChanged(visible);
		}
		
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();

			Log.i(TAG, "onDetachedFromWindow");
		}
		
		@Override
		protected void onWindowVisibilityChanged(int visibility) {
			super.onWindowVisibilityChanged(visibility);

			Log.i(TAG, "onWindowVisibilityChanged, visibility=" + visibility);
			
			boolean visible = visibility == View.VISIBLE;
			manager.getDisplayAccess().notifyVisibilityChanged(visible);
		}
	}
	
	/**
	 * Full-width FrameLayout of the configured external height holding the static external view;
	 * it is built once per MIDletScreen and re-added to each rebuilt root, which is why
	 * defineMIDletContentView detaches it from the old root first.
	 */
	private ViewGroup createExternalViewContainer() {
		FrameLayout fl = new FrameLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				sExternalViewHeight);
		fl.setLayoutParams(lp);
		fl.addView(sExternalView);
		return fl;
	}
	
	/**
	 * Canvas screens get canvas key codes directly through the display access; other screens get
	 * synthesized DPAD KeyEvents through the decor view so focused widgets react. Any change first
	 * releases the held key: sliding from state 1 to 2 releases 1, presses 2 and stores 2;
	 * returning to 0 releases 2 and stores -1.
	 */
	private void handleKeypadStateChanged(int oldState, int state) {
		Displayable current = manager.getDisplayAccess().getCurrent();
		boolean fastDispatch = (current.getUI() instanceof AndroidCanvasUI);
		
		// state 0 means no key is pressed
		if (state == KeypadView.KEYPAD_DEFAULT) {
			// The check against 0 also skips -1, so no release is sent when nothing is held.
			if (mLastPressedKeypadState > 0) {
				sendKeypadKeyRelease(mLastPressedKeypadState, fastDispatch);
				mLastPressedKeypadState = -1;
			}
		} else {
			if (mLastPressedKeypadState > 0) {
				sendKeypadKeyRelease(mLastPressedKeypadState, fastDispatch);
				mLastPressedKeypadState = -1;
			}
			
			sendKeypadKeyPress(state, fastDispatch);
			mLastPressedKeypadState = state;
		}
	}
	
	private void sendKeypadKeyRelease(int state, boolean fastDispatch) {
		if (fastDispatch) {
			int keycode = mapKeypadKeyToCanvasKeyCode(state);
			manager.getDisplayAccess().keyReleased(keycode);
		} else {
			int keyEventCode = mapKeypadKeyToKeyEventCode(state);
			// The synthesized event carries no timing or repeat data, only action and key code.
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, keyEventCode);
			activity.getWindow().getDecorView().dispatchKeyEvent(event);
		}
	}
	
	private void sendKeypadKeyPress(int state, boolean fastDispatch) {
		if (fastDispatch) {
			int keycode = mapKeypadKeyToCanvasKeyCode(state);
			manager.getDisplayAccess().keyPressed(keycode);
		} else {
			int keyEventCode = mapKeypadKeyToKeyEventCode(state);
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode);
			activity.getWindow().getDecorView().dispatchKeyEvent(event);
		}
	}
	
	/**
	 * The state must be a valid index below KeypadView.KEYPAD_MAX, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int mapKeypadKeyToCanvasKeyCode(int keypadCode) {
		return keypadCodeToCanvasCodes[keypadCode];
	}
	
	private int mapKeypadKeyToKeyEventCode(int keypadCode) {
		return keypadCodeToKeyEventCodes[keypadCode];
	}

	/**
	 * Press and release only forward soft key codes; a command is dispatched separately from the
	 * click listener.
	 */
	private void handleSoftKeyPressed(int softkey) {
		savedDisplayable = manager.getDisplayAccess().getCurrent();
		int keycode = mapSoftKeyToCanvasKeyCode(softkey);
		manager.getDisplayAccess().keyPressed(keycode);
	}

	private void handleSoftKeyReleased(int softkey) {
		int keycode = mapSoftKeyToCanvasKeyCode(softkey);
		manager.getDisplayAccess().keyReleased(keycode);
	}
	
	private void handleSoftKeyClicked(int softkey) {
		Displayable current = manager.getDisplayAccess().getCurrent();
		if (current == savedDisplayable) {
			manager.dispatchSoftKeyCommand(softkey);
		}
	}
	
	/**
	 * Any value other than LEFT_SK and RIGHT_SK, including A_SK, maps to A_KeyCode.
	 */
	private int mapSoftKeyToCanvasKeyCode(int softKey) {
		int keycode;
		
		switch (softKey) {
		case LEFT_SK:
			keycode = AndroidInputMethod.LeftSoftKeyCode;
			break;
		case RIGHT_SK:
			keycode = AndroidInputMethod.RightSoftKeyCode;
			break;
		default:
			keycode = AndroidInputMethod.A_KeyCode;
			break;
		}
		
		return keycode;
	}
	
	private void initKeypadCodeToCanvasKeyCodeMap() {
		// keypad states 1..5: up, right, down, left, center
		keypadCodeToCanvasCodes[KeypadView.KEYPAD_UP] = AndroidInputMethod.UpKeyCode;
		keypadCodeToCanvasCodes[KeypadView.KEYPAD_RIGHT] = AndroidInputMethod.RightKeyCode;
		keypadCodeToCanvasCodes[KeypadView.KEYPAD_DOWN] = AndroidInputMethod.DownKeyCode;
		keypadCodeToCanvasCodes[KeypadView.KEYPAD_LEFT] = AndroidInputMethod.LeftKeyCode;
		keypadCodeToCanvasCodes[KeypadView.KEYPAD_CENTER] = AndroidInputMethod.FireKeyCode;
	}
	
	/**
	 * DPAD codes used when the current screen is not a canvas and events go through the Android
	 * view tree.
	 */
	private void initKeypadCodeToKeyEventCodesMap() {
		keypadCodeToKeyEventCodes[KeypadView.KEYPAD_UP] = KeyEvent.KEYCODE_DPAD_UP;
		keypadCodeToKeyEventCodes[KeypadView.KEYPAD_RIGHT] = KeyEvent.KEYCODE_DPAD_RIGHT;
		keypadCodeToKeyEventCodes[KeypadView.KEYPAD_DOWN] = KeyEvent.KEYCODE_DPAD_DOWN;
		keypadCodeToKeyEventCodes[KeypadView.KEYPAD_LEFT] = KeyEvent.KEYCODE_DPAD_LEFT;
		keypadCodeToKeyEventCodes[KeypadView.KEYPAD_CENTER] = KeyEvent.KEYCODE_DPAD_CENTER;
	}
	
	/**
	 * Does nothing when neither soft key exists. Otherwise queues one update: the first command
	 * from Display.getCommands labels the left key and the second the right, and the right key is
	 * hidden when only one command exists. With no commands both keys are hidden, or given the
	 * DroidBridge labels or the defaults, depending on preferences. The numeric toggle, hidden at
	 * creation, is made visible in every case.
	 */
	public void updateSoftKeys() {
		
		if (leftSK == null && rightSK == null) {
			return;
		}  
		
		if (updateSoftKeysPending) {
			return;
		}
		
		updateSoftKeysPending = true;
		UIUtils.post(new Runnable() {
			public void run() {
				// Cleared at the start of the run, so a call arriving while this runnable executes
				// queues another update instead of being lost.
				updateSoftKeysPending = false;
				Vector<Command> commands = Display.getInstance().getCommands();
				if (commands != null && commands.size() > 0) {
					Command left = commands.get(0);
					if (leftSK != null) {
						leftSK.setText(left.getLabel());
						leftSK.setEnabled(true);
						leftSK.setVisibility(View.VISIBLE);
					}
					
					if (rightSK != null) {
						if (commands.size() > 1) {
							Command right = commands.get(1);
							rightSK.setText(right.getLabel());
							rightSK.setEnabled(true);
							rightSK.setVisibility(View.VISIBLE);
						} else {
							rightSK.setText("");
							rightSK.setEnabled(false);
							rightSK.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					boolean hide = midletPrefs.getHideUnusedSoftKeys();
					
					if (hide) {
						if (leftSK != null)
							leftSK.setVisibility(View.INVISIBLE);
						
						if (rightSK != null)
							rightSK.setVisibility(View.INVISIBLE);
					} else {
						if (leftSK != null) {
							if(DroidBridge.mLeftSKLabel != null)
								leftSK.setText(DroidBridge.mLeftSKLabel);
							else
								leftSK.setText(DEFAULT_LEFT_SK_LABEL);
							
							leftSK.setEnabled(true);
							leftSK.setVisibility(View.VISIBLE);
						}
						
						if (rightSK != null) {
							if(DroidBridge.mRightSKLabel != null)
								rightSK.setText(DroidBridge.mRightSKLabel);
							else
								rightSK.setText(DEFAULT_RIGHT_SK_LABEL);
							
							rightSK.setEnabled(true);
							rightSK.setVisibility(View.VISIBLE);
						}
					}
				}
				
				if(middleKPControlKey != null) 
					middleKPControlKey.setVisibility(View.VISIBLE);	
			}
		});
	}
	
	/**
	 * Deferred through UIUtils.post; after the title changes, the title bar text view, when found,
	 * is asked to lay out again.
	 */
	public void setWindowTitle(final String title) {
		UIUtils.post(new Runnable() {	public void run() {
			activity.setTitle(Utils.checkNull(title, ""));
			TextView tv = UIUtils.getTitleBarTextView(activity);
			
			if (tv != null)
				tv.requestLayout();
		}
		});
	}
	
	/**
	 * Unlike setWindowTitle this acts immediately rather than through UIUtils.post.
	 */
	public void setWindowTitleVisibility(boolean visible) {
		View titleBar = UIUtils.getTitleBarContainerView(activity);
		if (titleBar != null)
			titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Preference 0 accepts any orientation and returns true. 2 asks for landscape and any other
	 * value for portrait: when the current configuration differs, the other orientation is
	 * requested and false is returned so handleConfigurationChange skips the rebuild for this
	 * pass; when it matches, the orientation is locked and true is returned.
	 */
	public boolean verifyMIDletOrientation() {
		int requestedOrientation = midletPrefs.getDisplayOrientation();
		
		if( requestedOrientation == 0 ) 
			return true;
		
		Configuration currentConfig = activity.getResources().getConfiguration();
		
		int currentOrientation = currentConfig.orientation;
		
		if(currentOrientation == Configuration.ORIENTATION_PORTRAIT
				&& requestedOrientation == 2) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			return false;
		} else if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE
				&& requestedOrientation == 1) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			return false;
		}
		
		int orientation = requestedOrientation == 2
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		activity.setRequestedOrientation(orientation);
				
		return true;
	}
	
	/**
	 * Returns the value cached by cacheCurrentOrientation, which is false until
	 * handleConfigurationChange first runs, since the constructor does not cache it.
	 */
	public boolean isLandscapeOrientation() {
		return landscapeOrientation;
	}
	
	public boolean isShowingSoftKeys() {
		return midletPrefs.getShowOnScreenControls();
	}
	
	/**
	 * Re-applies setMIDletDisplayable to the remembered view, deferred through UIUtils.post; it
	 * needs a displayable view to have been set first.
	 */
	public void refreshMIDletArea() {
		UIUtils.post(new Runnable() {			
			public void run() {
				setMIDletDisplayable (currentDisplayableView);
			}});
	}

	
	
	/**
	 * The orientation is cached first because the rebuild reads isLandscapeOrientation; with the
	 * rebuild preference set, the rebuild waits 500 ms.
	 */
	public void handleConfigurationChange() {
		
		cacheCurrentOrientation();
		
		if(verifyMIDletOrientation()) {
			if (midletPrefs.getOrientationChangeRebuildLayoutHack()) {
				UIUtils.postDelayed(new Runnable() {  // TODO: still necessary ?
					public void run() {
						defineMIDletContentView();
					}}, 500);
			} else {
				defineMIDletContentView();
			}
		}
	}
	/**
	 * The numeric keypad forwards its key codes directly to the display access without mapping.
	 * Its window is half transparent and not touch modal, so touches outside it reach the
	 * activity, and neither it nor its container take focus.
	 */
	public void createKeypadWindow(){
		
		mWindowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		numericKP = new NumericKeypadView(activity);
		numericKP.setFocusable(false);
		
		numericKP.setKeypadListener(new NumericKeypadView.IKeypadListener() {
			public void buttonPressed(int keyCode) {
				manager.getDisplayAccess().keyPressed(keyCode);
			}
			
			public void buttonReleased(int keyCode) {
				manager.getDisplayAccess().keyReleased(keyCode);
			}
		});
		keypadWindowLayout = new LinearLayout(activity);
		keypadWindowLayout.setOrientation(LinearLayout.VERTICAL);
		keypadWindowLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		keypadWindowLayout.setGravity(Gravity.BOTTOM);
		keypadWindowLayout.setFocusable(false);
		keypadWindowLayout.addView(numericKP);
		
		mParams.height = NUMERIC_KEYPAD_VEIW_HEIGTH;
		mParams.width = NUMERIC_KEYPAD_VEIW_WIDTH;
		mParams.flags = mParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mParams.alpha = 0.5f;
		
	}
	
	/**
	 * With the Android keyboard option, sets a phone input type and shows the soft keyboard on the
	 * focused view; otherwise adds the floating keypad window, which must not already be added.
	 */
	public void showKB(){
		if(midletPrefs.getVirtualNumKeypadUseAndroid()) {
	       this.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
	       this.showVirtualKeyboard(true);
		}
		else {
		   mWindowManager.addView(keypadWindowLayout, mParams);
		   keypadWindowLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Must mirror showKB: the floating window path removes the window that showKB added.
	 */
	public void hideKB(){
		if(midletPrefs.getVirtualNumKeypadUseAndroid()) {
			this.showVirtualKeyboard(false);
		}
		else {
		   keypadWindowLayout.setVisibility(View.GONE);
		   mWindowManager.removeView(keypadWindowLayout);
		}			
	}
	/**
	 * Discards the old tree, detaching the shared external container, builds a new one and
	 * installs it. If a displayable had been shown, the current Displayable is fetched, with an
	 * Alert replaced by the Displayable beneath it, its UI is cleared and asked for a new view,
	 * and that view is placed and soft keys refreshed. Full-screen visibility is reapplied last
	 * because the new control area starts visible.
	 */
	private void defineMIDletContentView() {

		if (midletAreaView != null) {
			midletAreaView.removeAllViews();
			midletScreen.removeView(externalViewContainer);
			midletAreaView = null;
			midletScreen = null;
		}

		createMIDletScreen();
		activity.setContentView(midletScreen);
		if (currentDisplayableView != null) {
			Displayable current = manager.getDisplayAccess().getCurrent();
			if (current != null && current instanceof Alert) {
				current = manager.getDisplayAccess().getCurrentBeforeAlert();
			}
			if (current != null) {
				// The current Displayable's UI must be an AndroidDisplayableUI or this cast throws
				// ClassCastException.
				AndroidDisplayableUI aui = (AndroidDisplayableUI) current.getUI();
				aui.clearView();
				currentDisplayableView = aui.getView();
			}
			setMIDletDisplayable(currentDisplayableView);
			updateSoftKeys();
		}
		updateUIForFullScreenMode(manager.getDisplayAccess().isFullScreenMode());
	}
	
	private void cacheCurrentOrientation() {
		Configuration currentConfig = activity.getResources().getConfiguration();
		landscapeOrientation = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	private boolean landscapeOrientation;
	
	/**
	 * Each part is hidden only when its own preference allows it; the layout request lets the
	 * MIDlet area take over the freed space and report the new size from onLayout.
	 */
	public void updateUIForFullScreenMode(boolean fullScreen) {
		boolean hideControlArea = midletPrefs.getCanvasFullScreenHideControlArea();
		
		if (hideControlArea && controlAreaView != null) {
			controlAreaView.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
		}
		
		boolean hideTitleBar = midletPrefs.getCanvasFullScreenHideTitle();
		
		if (hideTitleBar) {
			View titleBar = UIUtils.getTitleBarContainerView(activity);
			if (titleBar != null)
				titleBar.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
		}
		
		if (midletAreaView != null) 
			midletAreaView.requestLayout();
	}
	
	/**
	 * Stores static settings that take effect only when a MIDletScreen builds its external
	 * container, so it must be called before that; later calls do not change an existing
	 * container, except that visibility can be changed with setExternalViewVisible.
	 */
	public static void setExternalView(View view, int height, boolean atBottom, boolean visible) {
		sExternalView = view;
		sExternalViewHeight = height;
		sExternalViewAtBottom = atBottom;
		sIsExternalViewVisible = visible;
	}
	
	private static View sSplashView;
	
	/**
	 * The splash view is shown by the next createMIDletScreen and dropped by the first
	 * setMIDletDisplayable.
	 */
	public static void setSplashView(View view) {
		sSplashView = view;
	}
	
	public void setExternalViewVisible(final boolean visible) {
		UIUtils.post(new Runnable() {
			public void run() {
				if (externalViewContainer != null) {
					externalViewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
	
	/**
	 * Does nothing before a screen is built. Showing needs a focused view inside the current
	 * displayable view; hiding works from the root's window token alone.
	 */
	public void showVirtualKeyboard(boolean show) {
		if (midletScreen != null) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (show) {
				if (currentDisplayableView != null) {
					View v = currentDisplayableView.findFocus();
					if (v != null) {
						imm.showSoftInput(v, 0);
					}
				}
			} else {
				imm.hideSoftInputFromWindow(midletScreen.getApplicationWindowToken(), 0);
			}
		}
	}
	
	/**
	 * Stores the type only once a screen exists, then restarts input on the focused view so the
	 * input method picks up the new state.
	 */
	public void setInputType(int type) {
		if (midletScreen != null) {
			mInputType = type;
			// TODO: fix this when we have editor classes
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (currentDisplayableView != null) {
				View v = currentDisplayableView.findFocus();
				if (v != null) {
					imm.restartInput(v);
				}
			}
		}
	}
	
	public int getInputType() {
		return mInputType;
	}
}
