package com.lannonia.droidbridge.device;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lannonia.droidbridge.device.android.AndroidDeviceDisplay;
import com.lannonia.droidbridge.device.interfaces.IDevice;

/**
 * Holds the device the MIDLetManager registers at start.
 */
public class DeviceFactory {

    private static IDevice device;

    public static void setDevice(IDevice newDevice) {
        device = newDevice;
    }

    public static IDevice getDevice() {
        return device;
    }

    /**
     * Creates the off-screen buffer a Canvas paints into, in 16 bits when
     * use_16_bit_bitmaps is set.
     */
    public static MutableImage createCanvasOffScreenImage(int width, int height) {
        Bitmap.Config config = AndroidDeviceDisplay.sUse16bitBitmaps ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        bitmap.eraseColor(Color.WHITE);
        return new MutableImage(bitmap);
    }
}
