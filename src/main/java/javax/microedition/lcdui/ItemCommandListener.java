/*
 * Callback that receives a command together with the item it was invoked on.
 */
package javax.microedition.lcdui;

public interface ItemCommandListener {
    void commandAction(Command c, Item item);
}
