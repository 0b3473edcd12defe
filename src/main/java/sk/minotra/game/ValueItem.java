package sk.minotra.game;

import javax.microedition.lcdui.Canvas;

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
    public final Object getValue() {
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
     * @param gameAction
     *            Game action of event
     */
    @Override
    public boolean handleKey(short eventType, int keyCode, int gameAction) {
        if (eventType == 1 || !interactive)
            return false;
        if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM6) {
            getParent().focusNext();
            return true;
        } else if (gameAction == Canvas.UP || gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4) {
            getParent().focusPrevious();
            return true;
        } else if (interactive && (getListener() != null) && ((gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == GameView.clearKey))) {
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
