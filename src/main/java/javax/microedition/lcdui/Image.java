package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.ImmutableImage;
import com.lannonia.droidbridge.device.MutableImage;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image: immutable when loaded from a resource, mutable (with a
 * Graphics to draw into it) when created with a size.
 */
public abstract class Image {

    protected Image() {
    }

    /**
     * Loads an image from the MIDlet's resources.
     */
    public static Image createImage(String name) throws IOException {
        InputStream is = MIDLetManager.getResourceAsStream(Image.class, name);
        if (is == null) {
            throw new IOException("resource not found: " + name);
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + name);
        }
        return new ImmutableImage(bitmap);
    }

    /**
     * Creates a mutable image, white at first.
     */
    public static Image createImage(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        return new MutableImage(width, height);
    }

    public abstract Graphics getGraphics();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract boolean isMutable();
}
