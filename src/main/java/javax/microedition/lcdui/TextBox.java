/*
 * A text-editing screen that stores only its maximum size and constraints. The text and caret are
 * kept by a TextBoxUI from the device's UIFactory, and every text access goes through it.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.DeviceFactory;
import com.lannonia.droidbridge.device.interfaces.TextBoxUI;

/**
 * A screen for editing text; the text and the caret live in its TextBoxUI.
 */
public class TextBox extends Screen {
    private int maxSize;
    private int constraints;

    public TextBox(String title, String text, int maxSize, int constraints) {
        this.maxSize = maxSize;
        this.constraints = constraints;
        // Created before setString, which writes into it.
        ui = DeviceFactory.getDevice().getUIFactory().createTextBoxUI(this);
        setTitle(title);
        setString(text);
    }

    public String getString() {
        return getTextBoxUI().getString();
    }

    public void setString(String text) {
        // Null becomes the empty string, so the UI never receives null from here.
        getTextBoxUI().setString(text == null ? "" : text);
    }

    public int getCaretPosition() {
        return getTextBoxUI().getCaretPosition();
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getConstraints() {
        return constraints;
    }

    private TextBoxUI getTextBoxUI() {
        return (TextBoxUI) ui;
    }
}
