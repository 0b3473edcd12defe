/*
 * Holds an image for a Form item, together with a layout, and tells its UI when the image is
 * replaced.
 */
package javax.microedition.lcdui;

/**
 * An image in a Form, shown by AndroidImageItemUI.
 */
public class ImageItem extends Item {
    private Image image;

    public ImageItem(String label, Image img, int layout, String altText) {
        this(label, img, layout, altText, PLAIN);
    }

    public ImageItem(String label, Image img, int layout, String altText, int appearanceMode) {
        super(label);
        this.image = img;
        // setLayout notifies the UI, but that does nothing yet because itemUI stays null until
        // createItemUI below.
        setLayout(layout);
        createItemUI(new ItemAccessor());
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image img) {
        this.image = img;
        itemContentsChanged();
    }
}
