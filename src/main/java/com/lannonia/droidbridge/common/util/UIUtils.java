/*
 * Static UI helpers for an Android app. setActivity stores the application context, a Handler and
 * the display density, and most other methods read these fields, so it must run first. Dialog
 * helpers post their work through that Handler. Other methods read theme attributes, find
 * title-bar views through reflected internal ids, draw text that may run right-to-left, measure
 * how a pair of characters renders, and convert dip to pixels.
 */
package com.lannonia.droidbridge.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import android.text.StaticLayout;

import java.text.Bidi;

public class UIUtils {
	private static Context mContext;
	private static Handler handler;
	private static float sDensity;
	
	/**
	 * Must be called before post, postDelayed, the theme lookups or getPixelsFromDip; otherwise
	 * those dereference null fields or use a zero density. new Handler() binds to the calling
	 * thread's Looper, so posted runnables run on that thread.
	 */
	public static void setActivity(Activity activity) {
		mContext = activity.getApplicationContext();
		handler = new Handler();
		Display disp = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
        sDensity = dm.density;
	}
	
	public static boolean post(Runnable r) {
		return handler.post(r);
	}

	public static boolean postDelayed(Runnable r, long delay) {
		return handler.postDelayed(r, delay);
	}
	
	/**
	 * Goes through post, so it can be called off the UI thread; the optional runnable runs when OK
	 * is tapped and may be null.
	 */
	static public void showErrorDialog(final Activity activity,final CharSequence msg,final Runnable runnable) {
		post(new Runnable() {			
			public void run() {
				new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.stat_notify_error)
					.setTitle("Error")
					.setMessage(msg)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(runnable != null) {
								runnable.run();
							}
						}
					}).show();		
			}
		});
	}
	
	static public void showInfoDialog(final Activity activity,final CharSequence msg,final Runnable runnable) {
		post(new Runnable() {			
			public void run() {
				new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("Information")
					.setMessage(msg)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(runnable != null) {
								runnable.run();
							}
						}
					}).show();		
			}
		});
	}


	/**
	 * Tapping OK finishes the activity with RESULT_CANCELED.
	 */
	static public void showErrorAndExit(final Activity activity,final CharSequence msg) {
		showErrorDialog(activity,msg,new Runnable() {
			public void run() {
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			}
		});
	}
	
	/**
	 * Resolves against the application context's theme, not the activity's; gives -1 when the
	 * attribute is not defined.
	 */
	static public int getListPreferredItemHeight() {
		int[] attrs = new int[] { android.R.attr.listPreferredItemHeight };
		TypedArray a = mContext.obtainStyledAttributes(null, attrs);
		int result = a.getDimensionPixelSize(0, -1);
		a.recycle();
		return result;
	}
	
	static public int getResourceIdForAttr(int attr) {
		int[] attrs = new int[] { attr };
		TypedArray a = mContext.obtainStyledAttributes(null, attrs);
		int result = a.getResourceId(0, -1);
		a.recycle();
		return result;
	}
	
	public static CharSequence getBoldString(String text) {
		SpannableString result = new SpannableString(text);
		// EXCLUSIVE_EXCLUSIVE keeps text later inserted at either end unbolded.
		result.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0,result.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}
	
	/**
	 * Tries the container id first, then falls back to the parent of the title view; null if the
	 * window, decor or both lookups are unavailable.
	 */
	public static View getTitleBarContainerView(Activity activity) {
		Window w = activity.getWindow();
		if(w == null) {
			return null;
		} else {
			View decor = w.getDecorView();
			if(decor == null) {
				return null;
			} else {
				int id = getAndroidInternalId("title_container");
				View result = null;
				if(id != -1) {
					result = decor.findViewById(id);
					if(result != null) {
						return result;
					}
				}
				id = getAndroidInternalId("title");
				if(id != -1) {
					View title = decor.findViewById(id);
					if(title != null) {
						return (View)title.getParent();
					}
				}
				return null;
			}
		}
	}
	
	public static TextView getTitleBarTextView(Activity activity) {
		Window w = activity.getWindow();
		if(w == null) {
			return null;
		} else {
			View decor = w.getDecorView();
			if(decor == null) {
				return null;
			} else {
				int id = getAndroidInternalId("title");
				if(id != -1) {
					View title = decor.findViewById(id);
					if(title != null) {
						if(!(title instanceof TextView)) {
							return null;
						}
						return (TextView)title; 
					}
				}
				return null;
			}
		}
	}

	
	/**
	 * Reads a static field of the platform's internal id class by reflection; any of the three
	 * caught failures leaves -1, which callers treat as not found.
	 */
	private static int getAndroidInternalId(String name) {
		int id = -1;
		try {
			Class<?> c = Class.forName("com.android.internal.R$id");
			Integer i = (Integer)c.getField(name).get(null);
			id = i.intValue();
		} catch (ClassNotFoundException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		return id;
	}

	/**
	 * Fully left-to-right strings are drawn directly; otherwise only the text before the first
	 * newline is laid out and drawn.
	 */
	public static void drawBidiText(Canvas canvas,String str, int x,int y, Paint paint) {
		Bidi bidi = new Bidi(str,Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
		if(bidi.isLeftToRight()) {
			canvas.drawText(str,x,y,paint);
		} else {
			// we need a static layout hack to handle the bidi text
			int start = 0;
			int end = str.indexOf('\n');
			if(end < 0) {
				end = str.length();
			}
			TextPaint tpaint = new TextPaint(paint);
			
			float width = StaticLayout.getDesiredWidth(str, start, end, tpaint);
			StaticLayout layout = 
				new StaticLayout(str, start, end, tpaint, Math.round(width), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			canvas.save();
			int baseline = layout.getLineTop(1) - layout.getLineDescent(0);			
			canvas.translate(x, y - baseline);
			layout.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Draws two characters separated by a space in white on a black 40x40 bitmap, then scans
	 * columns left to right. Ink up to the first blank column after any ink counts toward
	 * firstCount, and all later ink counts toward secondCount. Returns true when the first run has
	 * at least as many pixels as the rest, including when nothing is drawn.
	 */
	@SuppressWarnings("unused")
	public static boolean isFullHebrewSupport() {
		
		int width = 40;
		
		Bitmap bmp = Bitmap.createBitmap(width, 40, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmp);
		c.clipRect(0, 0, width, 40);		
		c.drawColor(Color.BLACK);
		
		// draw the text on the bitmap
		StringBuffer sb = new StringBuffer();
		sb.append('\u05d9');
		sb.append(' ');
		sb.append('\u05e9');
		String text = sb.toString();
		Paint white = new Paint();
		white.setColor(Color.WHITE);
		white.setTypeface(Typeface.SANS_SERIF);
		white.setTextSize(12);
		
		c.drawText(text, 0, 12, white);
		
		int[] pixels = new int[40*40];
		bmp.getPixels(pixels, 0, width, 0, 0, width, 40);
		
		boolean reachedFirst = false;
		boolean inSecond = false;
		int firstCount = 0;
		int secondCount = 0;
		for(int x=0;x<width;x++) {
			int index = x;
			// Scan this column for drawn pixels
			boolean isEmptyCol = true;
			for(int y=0;y<40;y++) {
				if(pixels[index] != Color.BLACK) {
					isEmptyCol = false;
					if(inSecond) {
						secondCount++;
					} else {
						firstCount++;
					}
				}
				index += width;
			}
			
			if(!isEmptyCol) {
				if(!reachedFirst) {
					reachedFirst = true;
				}
			} else {
				// Blank columns before any ink are ignored, so leading margin does not end the
				// first run.
				if(reachedFirst) {
					inSecond = true;
				}
			}
		}
		bmp.recycle();
		return (firstCount >= secondCount);
	}
	/**
	 * Truncates toward zero: 10 dip at density 1.5 gives 15, and at 1.33 gives 13; before
	 * setActivity the density is 0, so the result is 0.
	 */
	public static int getPixelsFromDip( int dip ){
		return (int)(dip * sDensity);
	}
}
