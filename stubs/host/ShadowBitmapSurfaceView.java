/*
 * Host stand-in, not project code: a Robolectric shadow of android.view.SurfaceView for the
 * start command and the tests. Robolectric's own SurfaceView hands out no canvas and never
 * reports its surface; this one keeps a bitmap of the view's size as the surface, reports
 * surfaceCreated / surfaceChanged when the view is laid out (surfaceDestroyed when it leaves the
 * window), lets lockCanvas draw into the bitmap and draws the bitmap when the window is drawn.
 * Use: @Config(shadows = ShadowBitmapSurfaceView.class).
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowView {

    @RealObject
    private SurfaceView realSurfaceView;

    private final BitmapHolder holder = new BitmapHolder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
    }

    @Implementation
    protected void onDetachedFromWindow() {
        holder.destroy();
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = reflector(SurfaceViewReflector.class, realSurfaceView).setFrame(left, top, right, bottom);
        holder.resize(right - left, bottom - top);
        return changed;
    }

    @Implementation
    public void draw(Canvas canvas) {
        holder.drawTo(canvas);
    }

    // a SurfaceView does not draw itself, so its parent calls dispatchDraw alone
    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        holder.drawTo(canvas);
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    private class BitmapHolder implements SurfaceHolder {
        private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
        private final ReentrantLock lock = new ReentrantLock();
        private Bitmap bitmap;

        void resize(int width, int height) {
            if (width <= 0 || height <= 0
                    || (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height)) {
                return;
            }
            boolean created = bitmap == null;
            lock.lock();
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } finally {
                lock.unlock();
            }
            for (Callback cb : new ArrayList<Callback>(callbacks)) {
                if (created) {
                    cb.surfaceCreated(this);
                }
                cb.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
            }
        }

        void destroy() {
            if (bitmap != null) {
                for (Callback cb : new ArrayList<Callback>(callbacks)) {
                    cb.surfaceDestroyed(this);
                }
                bitmap = null;
            }
        }

        void drawTo(Canvas canvas) {
            lock.lock();
            try {
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
            } finally {
                lock.unlock();
            }
        }

        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        public boolean isCreating() {
            // Always false in this stub; Android's holder reports true while surfaceCreated
            // callbacks are running.
            return false;
        }

        public void setType(int type) {
        }

        /**
         * Ignored in this stub; on Android it fixes the surface's buffer size apart from the
         * view's layout size.
         */
        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        public Canvas lockCanvas() {
            lock.lock();
            if (bitmap == null) {
                lock.unlock();
                return null;
            }
            return new Canvas(bitmap);
        }

        public Canvas lockCanvas(Rect dirty) {
            Canvas canvas = lockCanvas();
            if (canvas != null && dirty != null) {
                canvas.clipRect(dirty);
            }
            return canvas;
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            lock.unlock();
            realSurfaceView.postInvalidate();
        }

        public Rect getSurfaceFrame() {
            Bitmap b = bitmap;
            return b == null ? new Rect() : new Rect(0, 0, b.getWidth(), b.getHeight());
        }

        public Surface getSurface() {
            // Always null in this stub, whereas Android's holder returns the view's Surface
            // object.
            return null;
        }
    }
}
