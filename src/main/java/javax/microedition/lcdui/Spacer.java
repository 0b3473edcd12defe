package javax.microedition.lcdui;

/**
 * Blank space in a Form; AndroidSpacerUI gives it the minimum height.
 */
public class Spacer extends Item {
    private int minHeight;

    public Spacer(int minWidth, int minHeight) {
        super(null);
        this.minHeight = minHeight;
        createItemUI(new ItemAccessor());
    }

    public int getMinimumHeight() {
        return minHeight;
    }
}
