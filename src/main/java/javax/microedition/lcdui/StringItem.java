package javax.microedition.lcdui;

/**
 * A text item, shown as plain text, a hyperlink or a button by
 * AndroidStringItemUI.
 */
public class StringItem extends Item {
    private String text;
    private int appearanceMode;

    public StringItem(String label, String text) {
        this(label, text, PLAIN);
    }

    public StringItem(String label, String text, int appearanceMode) {
        super(label);
        this.text = text;
        this.appearanceMode = appearanceMode;
        createItemUI(new ItemAccessor());
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        itemContentsChanged();
    }

    public int getAppearanceMode() {
        return appearanceMode;
    }
}
