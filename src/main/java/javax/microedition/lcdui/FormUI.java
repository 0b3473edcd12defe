/*
 * Declares the list operations a form view must support: appending, inserting, replacing and
 * deleting items, and reading them by index or count.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.interfaces.DisplayableUI;

public interface FormUI
    extends DisplayableUI
{
    int append(Item item);
    void delete(int index);
    void deleteAll();
    void insert(int index, Item item);
    void set(int index, Item item);
    int size();
    Item getItem(int index);
}
