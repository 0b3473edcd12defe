/*
 * Lays out twelve non-focusable SoftButtons labelled 1 to 9, *, 0 and # in a four-row,
 * three-column TableLayout inside a vertical LinearLayout. Each button's press and release is
 * forwarded to an IKeypadListener as that button's character code. The constructor creates the
 * buttons, places them row by row, then attaches per-button callbacks. Those callbacks read the
 * listener field when the event happens, so setKeypadListener may be called after construction.
 */
package com.lannonia.droidbridge.app.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

public class NumericKeypadView extends LinearLayout {

	private int NUMBER_OF_COLUMNS_IN_KB = 3;
	private int NUMBER_OF_ROWS_IN_KB = 4;
	private int KEY_WIDTH = 80;
	private int KEY_HEIGHT = 50;
	/**
	 * ButtonCode and numericButtonMapCode are parallel arrays in row-major order, matching the
	 * indices of buttonKB.
	 */
	private String[] ButtonCode = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "*", "0", "#" };
	// Character codes reported to the listener for each button in ButtonCode
	private int[] numericButtonMapCode = { '1', '2',
			'3', '4', '5',
			'6', '7', '8', '9',
			'*', '0', '#' };

	private SoftButton[] buttonKB = new SoftButton[NUMBER_OF_COLUMNS_IN_KB
	                                               * NUMBER_OF_ROWS_IN_KB];
	private TableRow[] kbTableRow = new TableRow[NUMBER_OF_ROWS_IN_KB];
	// listener
	private IKeypadListener mListener;
	protected static final String KEYPAD_TAG = "Keypad";

	public NumericKeypadView(Context context) {
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
		int i = 0;
		int lWidth = LinearLayout.LayoutParams.WRAP_CONTENT, lHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		TableLayout myTablelayout = new TableLayout(context);

		for (i = 0; i < buttonKB.length; i++) {
			buttonKB[i] = new SoftButton(context);
			buttonKB[i].setText(ButtonCode[i]);
			buttonKB[i].setFocusable(false);
			buttonKB[i].setLayoutParams(new TableRow.LayoutParams(KEY_WIDTH,
					KEY_HEIGHT));
		}
		for (int j = 0; j < NUMBER_OF_ROWS_IN_KB; j++) {
			kbTableRow[j] = new TableRow(context);
			kbTableRow[j]
					.setLayoutParams(new TableLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			kbTableRow[j].setFocusable(false);

			// Row j takes buttons 3j to 3j+2; for j = 3 that is indices 9, 10 and 11, which are
			// the *, 0 and # keys.
			for (i = 0; i < NUMBER_OF_COLUMNS_IN_KB; i++) {
				kbTableRow[j].addView(buttonKB[i
						+ (NUMBER_OF_COLUMNS_IN_KB * j)]);
			}
			myTablelayout.addView(kbTableRow[j]);
			myTablelayout.setFocusable(false);
		}
		addView(myTablelayout, new LinearLayout.LayoutParams(lWidth, lHeight));
		hookButton();
	}

	private void hookButton() {
		setListeners();
	}

	// Keypad interface to MIDlet can pass as reference
	public static interface IKeypadListener {
		public void buttonPressed(int keypadNum);

		public void buttonReleased(int keypadNum);
	}
	private void setListeners() {
		for (int i = 0; i < buttonKB.length; i++) {
			// j is a final copy of i+1 so the anonymous class can use it, and j-1 recovers the
			// index. For example, the button at index 10 reports '0', which is the int 48.
			final int j = i + 1;
			buttonKB[i].setOnPressedListener(new SoftButton.OnPressListener() {

				public void buttonPressed(View v) {
					Log.i(KEYPAD_TAG, "buttonPressed :="+ j);
					// Reads the field once into a local so the null check and the call use the
					// same listener.
					IKeypadListener listener = mListener;
					if (listener != null) {
						listener.buttonPressed(numericButtonMapCode[j-1]);
					}
				}

				public void buttonReleased(View v) {
					Log.i(KEYPAD_TAG, "buttonReleased :="+ j);
					IKeypadListener listener = mListener;
					if (listener != null) {
						listener.buttonReleased(numericButtonMapCode[j-1]);
					}
				}
			});
		}
	}

	public void setKeypadListener(IKeypadListener listener) {
		mListener = listener;
	}
}
