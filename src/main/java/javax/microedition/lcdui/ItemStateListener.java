package javax.microedition.lcdui;

/**
 * Hears of the changes that the user makes to the items of a Form.
 */
public interface ItemStateListener {
    public void itemStateChanged(Item item);
}
