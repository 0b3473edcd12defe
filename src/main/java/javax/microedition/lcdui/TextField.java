/*
 * Keeps an item's text, maximum size and constraints here rather than in the UI. setString pushes
 * each change to the UI, while the UI writes the user's edits back through the Accessor's
 * setTextFromUI without any further notification.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.interfaces.ITextFieldAccessor;

/**
 * An editable text item, shown by AndroidTextFieldUI, which hands the
 * user's edits back through the accessor.
 */
public class TextField extends Item {
    public static final int ANY = 0;
    public static final int EMAILADDR = 1;
    public static final int NUMERIC = 2;
    public static final int PHONENUMBER = 3;
    public static final int URL = 4;
    public static final int DECIMAL = 5;
    public static final int PASSWORD = 0x10000;
    public static final int CONSTRAINT_MASK = 0xFFFF;

    private String text;
    private int maxSize;
    private int constraints;

    public TextField(String label, String text, int maxSize, int constraints) {
        super(label);
        // Null becomes the empty string, here and in setString.
        this.text = text == null ? "" : text;
        this.maxSize = maxSize;
        this.constraints = constraints;
        createItemUI(new Accessor());
    }

    public String getString() {
        return text;
    }

    public void setString(String text) {
        this.text = text == null ? "" : text;
        itemContentsChanged();
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getConstraints() {
        return constraints;
    }

    class Accessor extends ItemAccessor implements ITextFieldAccessor {
        public void setTextFromUI(String newText) {
            // No itemContentsChanged call here, so an edit coming from the UI is not sent back to
            // it.
            text = newText;
        }
    }
}
