/*
 * Exposes the Android Bitmap that backs an image.
 */
package com.lannonia.droidbridge.device.interfaces;

import android.graphics.Bitmap;

public interface IImage {
	Bitmap getBitmap();
}
