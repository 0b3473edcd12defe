package com.lannonia.droidbridge.device.android.media;

import android.hardware.Camera;
import android.util.Log;

/**
 * Holds reference to Camera, preventing multiple attempts to open the Camera.
 */
public class CameraHolder {

    private static String TAG = "CameraHolder";

    public static CameraHolder INSTANCE = new CameraHolder();

    private CameraHolder() {
        // no-op
    }

    private Camera camera;

    public synchronized Camera getCamera() {
        if (camera != null) {
            return null;
        }
        try {
            camera = Camera.open();
        } catch (Throwable t) {
            t.printStackTrace();
            // possibly caused by failure in midlet permissions
            Log.e(TAG, "failed to get camera - check MIDlet permissions");
        }
        return camera;
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
