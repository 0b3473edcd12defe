package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.DeviceFactory;
import com.lannonia.droidbridge.device.interfaces.AlertUI;

/**
 * A screen shown as a dialog by AndroidAlertUI over the screen before it.
 * It ends after its timeout or on its command; Display then shows the
 * displayable given to setCurrent(alert, next), or else the one before.
 */
public class Alert extends Screen {
    public static final int FOREVER = -2;

    private static final int DEFAULT_TIMEOUT = 2000;

    /** The displayable after the alert, written by Display.setCurrent(alert, next). */
    static Displayable nextDisplayable;

    private String string;
    private AlertType type;
    private int timeout = DEFAULT_TIMEOUT;
    private Gauge indicator;

    public Alert(String title) {
        this(title, null, null, null);
    }

    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        ui = DeviceFactory.getDevice().getUIFactory().createAlertUI(this);
        setTitle(title);
        string = alertText;
        type = alertType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int time) {
        if (time <= 0 && time != FOREVER) {
            throw new IllegalArgumentException("invalid timeout: " + time);
        }
        timeout = time;
    }

    public AlertType getType() {
        return type;
    }

    public String getString() {
        return string;
    }

    public void setString(String str) {
        string = str;
        ((AlertUI) ui).setString(str);
    }

    public Gauge getIndicator() {
        return indicator;
    }

    public void setIndicator(Gauge indicator) {
        this.indicator = indicator;
    }

    /** Closes the dialog when the MIDlet sets another displayable. */
    void dismiss() {
        ((AlertUI) ui).stopDialog(true);
    }
}
