/*
 * Runs the Android camera as a JSR-135 player that shows a live preview and takes JPEG snapshots.
 * realize() gets the shared camera from CameraHolder and builds a SurfaceView for it, and
 * initDisplayMode() attaches that view either as an overlay on a Canvas or inside a media item.
 * The preview runs only while the player is STARTED, display mode is set and the surface exists;
 * start(), the surface callbacks and getSnapshot() each try to start it. getSnapshot() sets
 * capture parameters, calls takePicture and waits on the player's monitor until the JPEG callback
 * stores the data and notifies. The lifecycle state is an int compared with < and >, relying on
 * the ordering of the Player state constants.
 */
package com.lannonia.droidbridge.device.android.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.android.AndroidCanvasUI;
import com.lannonia.droidbridge.device.android.AndroidDeviceDisplay;
import com.lannonia.utils.MutableBoolean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.VideoControl;

/**
 * Implements SurfaceHolder.Callback so that the surface's creation and destruction start and stop
 * the preview; the player object is also its own only control.
 */
public class AndroidVideoRecorder implements Player, VideoControl, SurfaceHolder.Callback {

    protected static final String CONTROL_PREFIX = "javax.microedition.media.control.";

    private static final String TAG = "AndroidVideoRecorder";

    /**
     * Fully qualified control names for which getControl returns this player; it holds only the
     * VideoControl name.
     */
    private static final HashSet<String> videoControls = new HashSet<String>();

    /**
     * Snapshot size requested from the camera when neither the locator nor the snapshot type gives
     * a width (width is -1).
     */
    private static final int DEFAULT_CAMERA_SNAPSHOT_WIDTH = 640;

    private static final int DEFAULT_CAMERA_SNAPSHOT_HEIGHT = 480;

    static {
        videoControls.add(VideoControl.class.getName());
    }

    /**
     * Moves forward through realize, prefetch and start, and back through stop and deallocate;
     * once CLOSED, verifyPlayerOpen rejects most further calls.
     */
    private int mPlayerState = Player.UNREALIZED;

    /**
     * Created on the first addPlayerListener call, so it stays null until then.
     */
    private ArrayList<PlayerListener> mListeners;

    private ShutterCallback mShutterCallback;

    private RawPictureCallback mRawPictureCallback;

    private JpegPictureCallback mJpegPictureCallback;

    /**
     * Null until realize succeeds; close releases it through CameraHolder so that another player
     * can open the camera.
     */
    private Camera mCamera;

    private MIDLetManager manager;

    /**
     * Parsed once from the constructor's locator; getSnapshot copies it before applying its own
     * type string, so these base values are never changed.
     */
    private AndroidMediaManager.ImageEncodingParameters mLocatorParams;

    /**
     * Set once by initDisplayMode, and a second call throws; the display size getters, getSnapshot
     * and the preview all require it.
     */
    private boolean mInitDisplayModeCalled;

    private AndroidMediaItem mVideoItem;

    private Canvas mVideoCanvas;

    private SurfaceView mVideoScreen;

    /**
     * Preview rectangle in MIDlet coordinates; -1 means unset and is replaced by
     * initDefaultVideoPositionAndDimensions.
     */
    private int mPreviewY;

    private int mPreviewX;

    private int mPreviewHeight;

    private int mPreviewWidth;

    private boolean mFullScreenMode;

    /**
     * True between surfaceCreated and surfaceDestroyed; the preview can only start while it holds.
     */
    private boolean mHasSurface;

    /**
     * Guards against starting or stopping the preview twice; getSnapshot also clears it, because
     * the camera stops its preview after takePicture.
     */
    private boolean mPreviewStarted;

    private SurfaceHolder mSurfaceHolder;

    /**
     * True while a takePicture is waiting for its JPEG callback; stop waits for it to clear, and a
     * second getSnapshot is rejected while it is set.
     */
    private boolean mGetSnapshotStarted;

    /**
     * Written by the JPEG callback, then consumed and reset to null by getSnapshot.
     */
    private byte[] mJpegData;

    /**
     * The three camera callbacks are created once and reused for every takePicture call.
     */
    public AndroidVideoRecorder(final MIDLetManager manager, final AndroidLocatorParser locator) throws MediaException {
        mShutterCallback = new ShutterCallback();
        mRawPictureCallback = new RawPictureCallback();
        mJpegPictureCallback = new JpegPictureCallback();
        Log.i(TAG, "creating for locator:" + locator.getLocatorString());

        this.manager = manager;
        mLocatorParams = AndroidMediaManager.parseImageEncoding(locator);
    }

    public synchronized void addPlayerListener(final PlayerListener plistener) {
        if (mListeners == null)
            mListeners = new ArrayList<PlayerListener>();
        mListeners.add(plistener);
    }

    /**
     * Can be called more than once, since later calls see CLOSED and do nothing; a MediaException
     * from stop is swallowed so that the view is still detached and the camera still released.
     */
    public synchronized void close() {
        Log.i(TAG, "close");
        if (mPlayerState != Player.CLOSED) {
            if (mPlayerState == Player.STARTED) {
                try {
                    stop();
                } catch (MediaException m) {
                }
            }
            removeVideoFromUI();
            if (mCamera != null) {
                CameraHolder.INSTANCE.releaseCamera();
                mCamera = null;
            }
            mPlayerState = Player.CLOSED;
        }
    }

    /**
     * STARTED first drops to PREFETCHED through stop, and PREFETCHED then becomes REALIZED;
     * UNREALIZED and REALIZED are left as they are, and the camera stays held.
     */
    public synchronized void deallocate() {
        Log.i(TAG, "deallocate");
        verifyPlayerOpen();
        if (mPlayerState == Player.STARTED) {
            try {
                stop();
            } catch (MediaException m) {
            }
        }
        if (mPlayerState > Player.REALIZED)
            mPlayerState = Player.REALIZED;
    }

    public String getContentType() {
        return null;
    }

    public long getDuration() {
        return -1L;
    }

    public long getMediaTime() {
        return -1L;
    }

    public int getState() {
        return mPlayerState;
    }

    public TimeBase getTimeBase() {
        return null;
    }

    /**
     * Realizes first if needed; apart from that it only advances the state, because realize
     * already acquired the camera.
     */
    public synchronized void prefetch() throws MediaException {
        Log.i(TAG, "prefetch");
        verifyPlayerOpen();
        if (mPlayerState < Player.PREFETCHED) {
            if (mPlayerState < Player.REALIZED)
                realize();
            mPlayerState = Player.PREFETCHED;
        }
    }

    /**
     * Opening the camera and building the SurfaceView are posted with UIUtils.post, and this
     * thread blocks until the runnable signals done; the player's monitor stays held while it
     * waits.
     */
    public synchronized void realize() throws MediaException {
        Log.i(TAG, "realize");
        verifyPlayerOpen();
        if (mPlayerState < Player.REALIZED) {
            // done is read and written under sync, so a notify that happens before this thread
            // reaches wait is not lost.
            final Object sync = new Object();
            final MutableBoolean done = new MutableBoolean();

            UIUtils.post(new Runnable() {

                public void run() {
                    // CameraHolder returns null when it already holds a camera or when Camera.open
                    // fails; both cases end in the MediaException below.
                    mCamera = CameraHolder.INSTANCE.getCamera();
                    if (mCamera != null) {
                        mVideoScreen = new SurfaceView(AndroidVideoRecorder.this.manager.getActivity());
                        mSurfaceHolder = mVideoScreen.getHolder();
                        mSurfaceHolder.addCallback(AndroidVideoRecorder.this);
                        // Push-buffer surface type, which older Android releases need for camera
                        // preview surfaces.
                        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    }

                    synchronized (sync) {
                        done.value = true;
                        sync.notify();
                    }
                }
            });

            synchronized (sync) {
                try {
                    if (!done.value) {
                        // A single wait: if an interrupt ends it before the runnable ran, mCamera
                        // is still null and realize throws "cannot open the camera".
                        sync.wait();
                    }
                } catch (InterruptedException e) {
                }
            }

            if (mCamera == null) {
                throw new MediaException("cannot open the camera");
            }
            // Reset to the -1 sentinel so that addVideoToUI later fills in defaults from the
            // canvas or the screen size.
            mPreviewHeight = -1;
            mPreviewWidth = -1;
            mPreviewY = -1;
            mPreviewX = -1;
            mPlayerState = Player.REALIZED;
        }
    }

    public synchronized void removePlayerListener(PlayerListener plistener) {
        if (mListeners != null) {
            mListeners.remove(plistener);
        }
    }

    /**
     * Only validates: -1 and any value of 0 or more pass, while -2 throws; the count itself is not
     * stored.
     */
    public void setLoopCount(int count) {
        if (count < -1)
            throw new IllegalArgumentException("illegal loop count");
        if (mPlayerState == Player.STARTED || mPlayerState == Player.CLOSED) {
            throw new IllegalStateException("illegal player state");
        }
    }

    /**
     * The realized check comes first, so an unrealized player gets IllegalStateException instead
     * of the MediaException.
     */
    public long setMediaTime(long now) throws MediaException {
        verifyPlayerRealized();
        throw new MediaException("cannot set media time in video recorder");
    }

    public void setTimeBase(TimeBase master) {
        // no-op, unsupported
    }

    /**
     * The state is set to STARTED before startCameraPreview because that method requires it; if
     * the display mode or surface is still missing, surfaceCreated starts the preview later.
     */
    public synchronized void start() throws MediaException {
        Log.i(TAG, "start");
        verifyPlayerOpen();
        if (mPlayerState != Player.STARTED) {
            if (mPlayerState < Player.PREFETCHED)
                prefetch();
            mPlayerState = Player.STARTED;
            startCameraPreview();
        }
    }

    /**
     * wait() releases the monitor, so the JPEG callback can run and its notifyAll wakes this loop;
     * the preview is stopped only after any snapshot in flight is done.
     */
    public synchronized void stop() throws MediaException {
        Log.i(TAG, "stop");
        verifyPlayerOpen();
        if (mPlayerState == Player.STARTED) {
            while (mGetSnapshotStarted) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            stopCameraPreview();
            mPlayerState = Player.PREFETCHED;
        }
    }

    /**
     * A name without a dot gets the package prefix, so "VideoControl" becomes
     * "javax.microedition.media.control.VideoControl"; names with a dot are used as given, and any
     * other name gives null.
     */
    public Control getControl(String type) {
        verifyPlayerRealized();
        String controlType = type;
        if (type.indexOf('.') < 0) {
            controlType = CONTROL_PREFIX + type;
        }
        if (videoControls.contains(controlType))
            return this;
        return null;
    }

    /**
     * Unlike getControl, this does no state check.
     */
    public Control[] getControls() {
        Control[] controls = new Control[1];
        controls[0] = this;
        return controls;
    }

    /**
     * After initDisplayMode this returns the size addVideoToUI last settled on, which is the
     * canvas or screen height unless setDisplaySize changed it.
     */
    public synchronized int getDisplayHeight() {
        if (!mInitDisplayModeCalled) {
            throw new IllegalStateException("initDisplayMode not called");
        }
        return mPreviewHeight;
    }

    public synchronized int getDisplayWidth() {
        if (!mInitDisplayModeCalled) {
            throw new IllegalStateException("initDisplayMode not called");
        }
        return mPreviewWidth;
    }

    /**
     * No display-mode check here; returns -1 if it is called before any defaults were filled in.
     */
    public int getDisplayX() {
        return mPreviewX;
    }

    public int getDisplayY() {
        return mPreviewY;
    }

    /**
     * Needs STARTED and an initialized display; the type string is parsed as locator parameters
     * over a copy of the constructor's ones. takePicture's JPEG callback ends the wait below, the
     * preview is restarted, and the JPEG is decoded, rotated by 90 degrees and re-encoded at
     * quality 85.
     */
    public synchronized byte[] getSnapshot(String type) throws MediaException {
        Log.i(TAG, "getSnapshot " + type);
        if (mPlayerState != Player.STARTED || !mInitDisplayModeCalled) {
            throw new IllegalStateException("initDisplayMode not called");
        }
        if (mGetSnapshotStarted) {
            throw new MediaException("getSnapshot in progress in another thread");
        }
        AndroidMediaManager.ImageEncodingParameters locatorParams = new AndroidMediaManager.ImageEncodingParameters(mLocatorParams);
        if (type != null) {
            AndroidLocatorParser locator = new AndroidLocatorParser(type);
            locatorParams = AndroidMediaManager.parseImageEncoding(locator, locatorParams);
        }
        // Runs before any flag is set, so an unsupported type or a camera that rejects the
        // parameters fails here with no snapshot marked as in progress.
        setCameraCaptureParameters(locatorParams);
        // Cleared because takePicture stops the camera preview; otherwise startCameraPreview below
        // would see it as running and skip the restart.
        mPreviewStarted = false;
        mGetSnapshotStarted = true;
        try {
            mCamera.takePicture(mShutterCallback, mRawPictureCallback, mJpegPictureCallback);
        } catch (RuntimeException e) {
            // no picture comes: mJpegData stays null and the snapshot fails below
            e.printStackTrace();
            mGetSnapshotStarted = false;
        }

        try {
            if (mGetSnapshotStarted) {
                // wait() releases the monitor so that the synchronized JPEG handler can run; the
                // handler cannot run before this point because this thread holds the monitor from
                // takePicture until the wait.
                wait();
            }
        } catch (InterruptedException e) {
        }
        mGetSnapshotStarted = false;
        startCameraPreview();
        if (mJpegData == null) {
            throw new MediaException("getSnapshot failed, null jpegData");
        }

        // rotate jpeg by 90 degrees, catching OutOfMemoryError
        try {
            // If decoding returns null, compress fails or memory runs out, the unrotated camera
            // JPEG is returned instead.
            Bitmap bmp = BitmapFactory.decodeByteArray(mJpegData, 0, mJpegData.length);
            if (bmp != null) {
                Matrix m = new Matrix();
                // Rotation swaps the dimensions, so a 640x480 capture comes back as 480x640.
                m.preRotate(90);
                Bitmap rbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
                bmp.recycle();

                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                if (rbmp.compress(Bitmap.CompressFormat.JPEG, 85, bout)) {
                    mJpegData = bout.toByteArray();
                }
                rbmp.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // The field is cleared so that a later snapshot cannot return this image again.
        byte[] result = mJpegData;
        mJpegData = null;
        return result;
    }

    /**
     * Returns the fixed value 100, whatever the camera's size.
     */
    public int getSourceHeight() {
        Log.i(TAG, "getSourceHeight called");
        // TODO: what to return here?
        return 100;
    }

    public int getSourceWidth() {
        Log.i(TAG, "getSourceWidth called");
        // TODO: what to return here?
        return 100;
    }

    /**
     * Builds the encoding string for jpeg only, the single type that setCameraCaptureParameters
     * accepts.
     */
    public static String getSnapshotEncodings() {
        // only JPEG snapshots are supported
        String encodings = AndroidLocatorParser.encodingParameter("jpeg");
        return encodings;
    }

    /**
     * In full-screen mode addVideoToUI uses the full-screen overlay and ignores the preview
     * rectangle.
     */
    public void setDisplayFullScreen(boolean fullscreenMode) {
        Log.i(TAG, "setDisplayFullScreen");
        mFullScreenMode = fullscreenMode;
        addVideoToUI();
    }

    /**
     * Passing -1 for either coordinate counts as unset, so addVideoToUI resets both to 0.
     */
    public synchronized void setDisplayLocation(int x, int y) {
        Log.i(TAG, "setDisplayLocation: x=" + x + " y=" + y);
        mPreviewX = x;
        mPreviewY = y;
        addVideoToUI();
    }

    /**
     * A width or height of -1 makes addVideoToUI recompute the size from the canvas or the screen.
     */
    public synchronized void setDisplaySize(int width, int height) {
        Log.i(TAG, "setDisplaySize: w=" + width + " h=" + height);
        mPreviewWidth = width;
        mPreviewHeight = height;
        addVideoToUI();
    }

    public void setVisible(boolean visible) {
        Log.i(TAG, "setVisible, not yet implemented");
        // TODO: no-op for now
    }

    /**
     * USE_DIRECT_VIDEO needs a Canvas, overlays the preview on it and returns null;
     * USE_GUI_PRIMITIVE returns a new AndroidMediaItem that holds the preview. The flag is set
     * only after addVideoToUI returns, so an exception there leaves display mode uninitialized.
     */
    public synchronized Object initDisplayMode(int mode, Object arg) {
        Log.i(TAG, "initDisplayMode");
        if (mInitDisplayModeCalled) {
            throw new IllegalStateException("already called initDisplayMode");
        }

        Object result = null;
        if (mode == VideoControl.USE_DIRECT_VIDEO) {
            if (!(arg instanceof Canvas)) {
                throw new IllegalArgumentException("must specify Canvas object for USE_DIRECT_VIDEO");
            }
            mVideoCanvas = (Canvas) arg;
            // default location and dimensions are 0, 0, canvas dimensions
            addVideoToUI();
            mInitDisplayModeCalled = true;
        } else if (mode == VideoControl.USE_GUI_PRIMITIVE) {
            mVideoItem = new AndroidMediaItem(null);
            addVideoToUI();
            mInitDisplayModeCalled = true;
            result = mVideoItem;
        } else {
            throw new IllegalArgumentException("illegal or unsupported mode");
        }
        return result;
    }

    /**
     * Ignored; the preview size comes from the preview rectangle, not from the surface's size.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The other preview conditions may still be unmet, in which case start does the starting
     * later.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        synchronized (this) {
            mHasSurface = true;
            startCameraPreview();
        }
    }

    /**
     * The preview is stopped before the surface goes away, and mHasSurface blocks any restart
     * until a new surface is created.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        synchronized (this) {
            mHasSurface = false;
            stopCameraPreview();
        }
    }

    private synchronized void verifyPlayerOpen() {
        if (mPlayerState == Player.CLOSED)
            throw new IllegalStateException("player is closed");
    }

    private synchronized void verifyPlayerRealized() {
        verifyPlayerOpen();
        if (mPlayerState == Player.UNREALIZED) {
            throw new IllegalStateException("player is unrealized");
        }
    }

    /**
     * All four conditions must hold, so it does nothing until the last of start, initDisplayMode
     * and surface creation has happened; an IOException from setPreviewDisplay is only logged, and
     * the preview is started anyway.
     */
    private synchronized void startCameraPreview() {
        if (!mPreviewStarted && mPlayerState == Player.STARTED && mInitDisplayModeCalled && mHasSurface) {
            setCameraPreviewParameters();

            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            mCamera.startPreview();
            mPreviewStarted = true;
        }
    }

    /**
     * Does nothing if the preview was never started or was already stopped.
     */
    private synchronized void stopCameraPreview() {
        if (mPreviewStarted) {
            mCamera.stopPreview();

            mPreviewStarted = false;
        }
    }

    /**
     * Fills in defaults, then attaches the view: as a full-screen or positioned Canvas overlay, or
     * into the media item. Canvas overlay coordinates are scaled when scale-to-fit is on, so x=10
     * with a factor of 1.5 becomes 15; the media item's preferred size is not scaled. Before
     * initDisplayMode it only fills in defaults.
     */
    private void addVideoToUI() {
        if (mPlayerState != Player.CLOSED) {
            initDefaultVideoPositionAndDimensions();
            if (mVideoCanvas != null) {
                AndroidCanvasUI canvasUI = (AndroidCanvasUI) mVideoCanvas.getUI();
                if (mFullScreenMode) {
                    canvasUI.setFullScreenOverlayView(mVideoScreen);
                } else {
                    int vx = mPreviewX;
                    int vy = mPreviewY;
                    int vw = mPreviewWidth;
                    int vh = mPreviewHeight;
                    if (AndroidDeviceDisplay.sScaleToFit) {
                        vx = (int) (vx * AndroidDeviceDisplay.sScaleFactorX);
                        vy = (int) (vy * AndroidDeviceDisplay.sScaleFactorY);
                        vw = (int) (vw * AndroidDeviceDisplay.sScaleFactorX);
                        vh = (int) (vh * AndroidDeviceDisplay.sScaleFactorY);
                    }
                    canvasUI.setOverlayView(mVideoScreen, vx, vy, vw, vh);
                }
            } else if (mVideoItem != null) {
                mVideoItem.setVideoView(mVideoScreen);
                mVideoItem.setVideoPreferredSize(mPreviewWidth, mPreviewHeight);
            }
        }
    }

    /**
     * Detaches the view with an empty overlay rectangle, or clears the media item's view.
     */
    private void removeVideoFromUI() {
        if (mVideoCanvas != null) {
            AndroidCanvasUI canvasUI = (AndroidCanvasUI) mVideoCanvas.getUI();
            canvasUI.setOverlayView(null, 0, 0, 0, 0);
        } else if (mVideoItem != null) {
            mVideoItem.setVideoView(null);
        }
    }

    /**
     * If either coordinate is -1, both become 0; if either size is -1, both come from the canvas,
     * or from the MIDlet display when there is no canvas.
     */
    private void initDefaultVideoPositionAndDimensions() {
        if (mPreviewX == -1 || mPreviewY == -1) {
            mPreviewX = mPreviewY = 0;
        }
        if (mPreviewWidth == -1 || mPreviewHeight == -1) {
            if (mVideoCanvas != null) {
                mPreviewWidth = mVideoCanvas.getWidth();
                mPreviewHeight = mVideoCanvas.getHeight();
            } else {
                // not attached to Canvas, so use full win size
                mPreviewWidth = manager.getMIDletScreen().getMIDletDisplayWidth();
                mPreviewHeight = manager.getMIDletScreen().getMIDletDisplayHeight();
            }
        }

    }

    /**
     * The requested size is scaled like the overlay and then matched to a supported preview size;
     * a rejected setParameters is only logged.
     */
    private void setCameraPreviewParameters() {

        Camera.Parameters params = mCamera.getParameters();
        int width = mPreviewWidth;
        int height = mPreviewHeight;
        if (AndroidDeviceDisplay.sScaleToFit) {
            width = (int) (width * AndroidDeviceDisplay.sScaleFactorX);
            height = (int) (height * AndroidDeviceDisplay.sScaleFactorY);
        }
        setCameraPreviewSize(params, width, height);
        try {
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            // the camera may reject the parameters; the preview is started anyway
            e.printStackTrace();
            Log.i(TAG, "failure in setCameraPreviewParameters, but continue anyway");
        }

    }

    /**
     * A null type or "jpeg" is accepted. Without a width the default 640x480 is used, otherwise
     * the given width and height; rotation and quality are set only for keys the camera reports. A
     * failing setParameters here propagates out of getSnapshot.
     */
    private void setCameraCaptureParameters(AndroidMediaManager.ImageEncodingParameters locatorParams) throws MediaException {
        if (locatorParams.type != null && !locatorParams.type.equals("jpeg")) {
            throw new MediaException("unsupported image type: " + locatorParams.type);
        }
        Camera.Parameters params = mCamera.getParameters();
        if (locatorParams.width != -1)
            setCameraCapturePictureSize(params, locatorParams.width, locatorParams.height);
        else
            setCameraCapturePictureSize(params, DEFAULT_CAMERA_SNAPSHOT_WIDTH, DEFAULT_CAMERA_SNAPSHOT_HEIGHT);

        // TODO: better values for snapshot parameters?
        // TODO: pass in quality as a locator param?
        if (params.get("picture-rotation") != null)
            params.set("picture-rotation", 90);
        if (params.get("rotation") != null)
            params.set("rotation", 90);
        if (params.get("jpeg-quality") != null)
            params.set("jpeg-quality", 85);
        mCamera.setParameters(params);
    }

    /**
     * Picks the supported size with the smallest |dw|+|dh|, and ties keep the earlier entry. For
     * example, a request of 320x240 against "640x480,352x288,176x144" gives differences 560, 80
     * and 240, so 352x288 is chosen. With no supported list, the preview size is left unchanged.
     */
    private void setCameraPreviewSize(Camera.Parameters params, int width, int height) {

        String supportedSizesStr = params.get("preview-size-values");
        if (!TextUtils.isEmpty(supportedSizesStr)) {
            ArrayList<Size> supportedSizes = splitSize(supportedSizesStr);

            int bestWidth = width;
            int bestHeight = height;
            int diff = Integer.MAX_VALUE;
            for (Size s : supportedSizes) {
                int newDiff = Math.abs(width - s.width) + Math.abs(height - s.height);
                if (newDiff < diff) {
                    bestWidth = s.width;
                    bestHeight = s.height;
                    diff = newDiff;
                }
            }
            Log.i(TAG, "setting preview size to " + bestWidth + "x" + bestHeight);
            params.setPreviewSize(bestWidth, bestHeight);
        } else {
            // TODO: what? can't get supported sizes?
            Log.w(TAG, "can't get supported capture picture sizes!!!");
        }

    }

    /**
     * Same nearest-size rule as for the preview, but over the camera's supported picture sizes and
     * setting the picture size; for example, 640x480 against "1600x1200,640x480" matches exactly
     * with a difference of 0.
     */
    private void setCameraCapturePictureSize(Camera.Parameters params, int width, int height) {
        String supportedSizesStr = params.get("picture-size-values");
        if (!TextUtils.isEmpty(supportedSizesStr)) {
            ArrayList<Size> supportedSizes = splitSize(supportedSizesStr);

            int bestWidth = width;
            int bestHeight = height;
            int diff = Integer.MAX_VALUE;
            for (Size s : supportedSizes) {
                int newDiff = Math.abs(width - s.width) + Math.abs(height - s.height);
                if (newDiff < diff) {
                    bestWidth = s.width;
                    bestHeight = s.height;
                    diff = newDiff;
                }
            }
            Log.i(TAG, "setting picture size to " + bestWidth + "x" + bestHeight);
            params.setPictureSize(bestWidth, bestHeight);
        } else {
            // TODO: what? can't get supported sizes?
            Log.w(TAG, "can't get supported capture picture sizes!!!");
        }
    }

    /**
     * Entries are separated by commas, and entries that fail to parse are skipped; if none parse,
     * the result is null instead of an empty list.
     */
    private ArrayList<Size> splitSize(String str) {

        if (str != null) {
            StringTokenizer tokenizer = new StringTokenizer(str, ",");
            ArrayList<Size> sizeList = new ArrayList<Size>();
            while (tokenizer.hasMoreElements()) {
                Size size = strToSize(tokenizer.nextToken());
                if (size != null) {
                    sizeList.add(size);
                }
            }
            if (sizeList.size() == 0) {
                sizeList = null;
            }
            return sizeList;
        }
        return null;
    }

    /**
     * Splits at the first lowercase 'x' and trims both parts, so " 320x240" gives 320 by 240; a
     * string with no 'x' is logged and gives null, as does a non-numeric part.
     */
    private Size strToSize(String wxhString) {

        if (wxhString == null) {
            return null;
        }

        int pos = wxhString.indexOf('x');
        if (pos != -1) {
            String widthStr = wxhString.substring(0, pos);
            String heightStr = wxhString.substring(pos + 1);

            Size size = null;
            try {
                int wresult = Integer.parseInt(widthStr.trim());
                int hresult = Integer.parseInt(heightStr.trim());

                size = new Size(wresult, hresult);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                size = null;
            }
            return size;
        } else {
            Log.e(TAG, "Invalid size parameter string=" + wxhString);
        }
        return null;

    }

    /**
     * Only logs; it exists so that takePicture has a shutter callback.
     */
    private void handleOnShutter() {
        Log.i(TAG, "handleOnShutter");
        // no-op for now
    }

    /**
     * Only logs; the raw image is not kept.
     */
    private void handleOnRawPictureTaken(byte[] imageData, Camera camera) {
        Log.i(TAG, "handleOnRawPictureTaken");
        // no-op for now
    }

    /**
     * Synchronized, so it can only run while getSnapshot is inside its wait; notifyAll wakes both
     * that wait and any stop() waiting for the snapshot. If imageData is null, getSnapshot fails
     * with "null jpegData".
     */
    private synchronized void handleOnJpegPictureTaken(byte[] imageData, Camera camera) {
        Log.i(TAG, "handleOnJpegPictureTaken");
        mJpegData = imageData;
        mGetSnapshotStarted = false;

        notifyAll();
    }

    /**
     * This and the next two inner classes only forward camera callbacks to the outer handlers.
     */
    private class ShutterCallback implements Camera.ShutterCallback {
        public void onShutter() {
            handleOnShutter();
        }
    }

    private class RawPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] imageData, Camera camera) {
            handleOnRawPictureTaken(imageData, camera);

        }
    }

    private class JpegPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] imageData, Camera camera) {
            handleOnJpegPictureTaken(imageData, camera);

        }
    }

    /**
     * A width and height pair parsed from the camera's size-list parameter strings.
     */
    private static class Size {
        public int width, height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

}
