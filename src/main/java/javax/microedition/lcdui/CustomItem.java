/*
 * Base for items that draw themselves. The constructor hands an Accessor to the device's
 * UIFactory, and the UI calls back through it for preferred sizes, painting and traversal, each
 * forwarded to the subclass's abstract or overridable methods. repaint and invalidate go the other
 * way: they ask the item's UI to redraw or re-measure, and do nothing when that UI is not an
 * AndroidCustomItemUI.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.android.AndroidCustomItemUI;
import com.lannonia.droidbridge.device.interfaces.ICustomItemAccessor;

/**
 * An item that paints itself. AndroidCustomItemUI asks it for its size
 * through the accessor and paints it into an off-screen image.
 */
public abstract class CustomItem extends Item {

    protected CustomItem(String label) {
        super(label);
        // The subclass's fields are not initialised yet when this runs, so any callback the UI
        // makes during creation sees their default values.
        createItemUI(new Accessor());
    }

    protected abstract int getMinContentWidth();

    protected abstract int getMinContentHeight();

    protected abstract int getPrefContentWidth(int height);

    protected abstract int getPrefContentHeight(int width);

    protected abstract void paint(Graphics g, int w, int h);

    /**
     * Returning false by default is what the UI receives through traverseItem unless a subclass
     * overrides this.
     */
    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
        return false;
    }

    protected final void repaint() {
        if (itemUI instanceof AndroidCustomItemUI) {
            ((AndroidCustomItemUI) itemUI).repaint();
        }
    }

    protected final void repaint(int x, int y, int w, int h) {
        if (itemUI instanceof AndroidCustomItemUI) {
            ((AndroidCustomItemUI) itemUI).repaint(x, y, w, h);
        }
    }

    protected final void invalidate() {
        if (itemUI instanceof AndroidCustomItemUI) {
            ((AndroidCustomItemUI) itemUI).invalidateItem();
        }
    }

    class Accessor extends ItemAccessor implements ICustomItemAccessor {
        public void paint(Graphics g, int width, int height) {
            CustomItem.this.paint(g, width, height);
        }

        public int getPrefContentWidthItem(int height) {
            return getPrefContentWidth(height);
        }

        public int getPrefContentHeightItem(int width) {
            return getPrefContentHeight(width);
        }

        public boolean traverseItem(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
            return traverse(dir, viewportWidth, viewportHeight, visRect_inout);
        }
    }
}
