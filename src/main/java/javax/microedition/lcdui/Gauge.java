package javax.microedition.lcdui;

/**
 * A bar graph item, shown by AndroidGaugeUI. An interactive gauge is moved by
 * the user; a gauge of INDEFINITE range takes one of the four modes as value.
 */
public class Gauge extends Item {
    public static final int INDEFINITE = -1;
    public static final int CONTINUOUS_IDLE = 0;
    public static final int INCREMENTAL_IDLE = 1;
    public static final int CONTINUOUS_RUNNING = 2;
    public static final int INCREMENTAL_UPDATING = 3;

    private boolean interactive;
    private int maxValue;
    private int value;

    public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
        super(label);
        this.interactive = interactive;
        this.maxValue = maxValue;
        setValue(initialValue);
        createItemUI(new ItemAccessor());
    }

    public void setValue(int value) {
        if (maxValue == INDEFINITE) {
            if (value < CONTINUOUS_IDLE || value > INCREMENTAL_UPDATING) {
                throw new IllegalArgumentException("invalid mode: " + value);
            }
        } else {
            value = Math.max(0, Math.min(value, maxValue));
        }
        this.value = value;
        itemContentsChanged();
    }

    public int getValue() {
        return value;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public boolean isInteractive() {
        return interactive;
    }
}
