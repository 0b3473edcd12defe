package sk.minotra.game;

/**
 * Menu item with value which is changeable
 * 
 * @hide
 * 
 */
public class ValueItem extends Widget {

    /**
     * Value of the item
     */
    private Object value;

    /**
     * Item interactive flag
     */
    private boolean interactive;

    /**
     * Create empty value menu item
     */
    public ValueItem(BoundsProvider context, boolean interactive) {
        super(context);
        this.interactive = interactive;
    }

    /**
     * Returns value of the menu item
     * 
     * @return Value of the item
     */
    public final Object updateState() {
        return value;
    }

    /**
     * Sets new value of the item
     * 
     * @param value
     *            Value of the item
     */
    public final void setValue(Object value) {
        this.value = value;
    }

    /**
     * Performs application-dependent actions associated with keyboard event.
     * 
     * @param eventType
     *            Type of keyboard event (0 - pressed, 1 - released)
     * @param keyCode
     *            j2me key code of event
     * @param yskeyCode
     *            Application key code of event
     */
    @Override
    public boolean handleKey(short eventType, int keyCode, int yskeyCode) {
        if (eventType == 1 || !interactive)
            return false;
        if (yskeyCode == 6 || yskeyCode == 5 || keyCode == 56 || keyCode == 54) {
            getParent().focusNext();
            return true;
        } else if (yskeyCode == 1 || yskeyCode == 2 || keyCode == 50 || keyCode == 52) {
            getParent().focusPrevious();
            return true;
        } else if (interactive && (getListener() != null) && ((yskeyCode == 8 || keyCode == 53 || keyCode == GameView.clearKey))) {
            sendEvent(getListener(), (short) 0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean isFocusable() {
        return interactive;
    }
}
