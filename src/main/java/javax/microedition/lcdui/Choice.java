package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.interfaces.IListDelegate;

/**
 * The MIDP Choice of List and ChoiceGroup. Its element methods are those of
 * IListDelegate, which stands for the same thing.
 */
public interface Choice extends IListDelegate {
    public static final int EXCLUSIVE = 1;
    public static final int MULTIPLE = 2;
    public static final int IMPLICIT = 3;
    public static final int POPUP = 4;

    public static final int TEXT_WRAP_DEFAULT = 0;
    public static final int TEXT_WRAP_ON = 1;
    public static final int TEXT_WRAP_OFF = 2;

    public int size();
}
