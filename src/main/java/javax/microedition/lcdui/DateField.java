/*
 * Holds a date and an input mode for a Form item and tells its UI whenever setDate replaces the
 * date; the date stays null until it is set.
 */
package javax.microedition.lcdui;

import java.util.Date;
import java.util.TimeZone;

/**
 * A date or time item, picked by the user through AndroidDateFieldUI.
 */
public class DateField extends Item {
    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int DATE_TIME = 3;

    private Date date;
    private int mode;

    public DateField(String label, int mode) {
        this(label, mode, null);
    }

    public DateField(String label, int mode, TimeZone timeZone) {
        super(label);
        this.mode = mode;
        createItemUI(new ItemAccessor());
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
        // Lets the UI rebuild its widgets from the new date; a null date is passed on the same
        // way.
        itemContentsChanged();
    }

    public int getInputMode() {
        return mode;
    }
}
