package javax.microedition.lcdui;

/**
 * The kind of an Alert; AndroidAlertUI picks the dialog's icon by
 * getAlertType().
 */
public class AlertType {
    public static final AlertType INFO = new AlertType(0);
    public static final AlertType WARNING = new AlertType(1);
    public static final AlertType ERROR = new AlertType(2);
    public static final AlertType ALARM = new AlertType(3);
    public static final AlertType CONFIRMATION = new AlertType(4);

    private int type;

    private AlertType(int type) {
        this.type = type;
    }

    /** 0 info, 1 warning, 2 error, 3 alarm, 4 confirmation */
    public int getAlertType() {
        return type;
    }
}
