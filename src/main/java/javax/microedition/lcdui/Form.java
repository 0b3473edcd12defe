/*
 * A screen whose items are stored and laid out by a FormUI from the device's UIFactory. Each item
 * operation only forwards to that FormUI, so indices, bounds and return values are the FormUI's.
 * The item state listener is kept in a package field for items to read.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.DeviceFactory;

/**
 * A screen of items. The items are kept by the Form's FormUI, which the
 * device's UIFactory creates.
 */
public class Form extends Screen {

    /** Read by the items, which tell it of the user's changes. */
    ItemStateListener itemStateListener;

    public Form(String title) {
        this(title, null);
    }

    public Form(String title, Item[] items) {
        // The UI must exist before the append loop below, because append forwards to it.
        ui = DeviceFactory.getDevice().getUIFactory().createFormUI(this);
        setTitle(title);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                append(items[i]);
            }
        }
    }

    public int append(Item item) {
        return getFormUI().append(item);
    }

    public int append(String str) {
        // A string becomes an unlabelled StringItem; the image overload below makes an unlabelled
        // ImageItem with default layout and no alternative text.
        return append(new StringItem(null, str));
    }

    public int append(Image img) {
        return append(new ImageItem(null, img, Item.LAYOUT_DEFAULT, null));
    }

    public void delete(int itemNum) {
        getFormUI().delete(itemNum);
    }

    public void deleteAll() {
        getFormUI().deleteAll();
    }

    public void insert(int itemNum, Item item) {
        getFormUI().insert(itemNum, item);
    }

    public void set(int itemNum, Item item) {
        getFormUI().set(itemNum, item);
    }

    public Item get(int itemNum) {
        return getFormUI().getItem(itemNum);
    }

    public int size() {
        return getFormUI().size();
    }

    public void setItemStateListener(ItemStateListener iListener) {
        itemStateListener = iListener;
    }

    private FormUI getFormUI() {
        return (FormUI) ui;
    }
}
