package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.interfaces.IImage;

/**
 * Not MIDP: one element of a List, a text with an optional image, shown by
 * AndroidListItemUI.
 */
public class ImageStringItem extends Item {
    private String text;
    private Image image;

    public ImageStringItem(String text, Image image) {
        super(null);
        this.text = text;
        this.image = image;
        createItemUI(new ItemAccessor());
    }

    public String getText() {
        return text;
    }

    public IImage getImage() {
        return (IImage) image;
    }
}
