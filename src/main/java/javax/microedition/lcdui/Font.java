/*
 * Describes a font by face, style and size constants and holds only these three values. Height and
 * string width are requested from the device's FontManager on every call, so they follow whatever
 * that manager measures. Only the shared default font can be obtained here, because the
 * constructor is private.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.DeviceFactory;

/**
 * A font: face, style and size. Its metrics come from the device's
 * FontManager.
 */
public final class Font {

    public static final int FACE_SYSTEM = 0;
    public static final int FACE_MONOSPACE = 32;
    public static final int FACE_PROPORTIONAL = 64;

    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_UNDERLINED = 4;

    public static final int SIZE_SMALL = 8;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_LARGE = 16;

    /**
     * System face, plain style and medium size; each of these constants is 0.
     */
    private static final Font DEFAULT_FONT = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);

    private int face;
    private int style;
    private int size;

    private Font(int face, int style, int size) {
        this.face = face;
        this.style = style;
        this.size = size;
    }

    public static Font getDefaultFont() {
        return DEFAULT_FONT;
    }

    public int getFace() {
        return face;
    }

    public int getStyle() {
        return style;
    }

    public int getSize() {
        return size;
    }

    public int getHeight() {
        return DeviceFactory.getDevice().getFontManager().getHeight(this);
    }

    /**
     * The width is measured by the device's FontManager for this font, not computed here.
     */
    public int stringWidth(String str) {
        return DeviceFactory.getDevice().getFontManager().stringWidth(this, str);
    }
}
