package javax.microedition.lcdui;

/**
 * Simple 2D drawing on a Canvas or a mutable Image. The device layer
 * supplies the implementation.
 */
public abstract class Graphics {

    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    public static final int SOLID = 0;
    public static final int DOTTED = 1;

    protected Graphics() {
    }

    public abstract void setClip(int x, int y, int width, int height);

    public abstract int getClipX();

    public abstract int getClipY();

    public abstract int getClipWidth();

    public abstract int getClipHeight();

    public abstract void setColor(int rgb);

    /**
     * Sets the font for text; null selects the default font.
     */
    public abstract void setFont(Font font);

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract void drawString(String str, int x, int y, int anchor);

    public abstract void drawImage(Image img, int x, int y, int anchor);
}
