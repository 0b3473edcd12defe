/*
 * Holds an ordered list of child widgets and routes painting, per-frame ticks, key presses,
 * pointer events and focus through them. Painting clips each dirty, shown child to this
 * container's area and merges the children's painted areas into the returned rectangle. Keys go
 * only to the focused child. Focus moves among focusable children with wrap-around, and passes to
 * the parent container when no child can take it. Pointer presses are hit-tested from the last
 * child to the first, and the widget that took the press is remembered so that only it fires its
 * action on release and receives drags. Adding children, moving focus and pointer dispatch all
 * hold the lock of the children Vector.
 */
package sk.minotra.game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Panel used as container for other panels and menu items. It keeps the
 * focused child and the child which got the last pointerPressed event before
 * pointerReleased.
 * 
 * @hide
 * 
 */
@SuppressWarnings("all")
public class Container extends Widget {

    /**
     * Vector of linked subpanels and menu items
     */
    protected Vector children;

    /**
     * Selected subpanel or menu item
     */
    private Widget focused;

    /**
     * Only stored at construction and returned by getGraphics.
     */
    private Graphics graphics;

    private Tag overlay;

    /**
     * Clip used for non-forced children in the last paint: the incoming clip intersected with this
     * container's area, or null when they do not overlap.
     */
    private Rect2 clipRect;

    /**
     * Set true in the constructor and not changed here, so isFocusable always reports true and a
     * container can hold focus in its parent.
     */
    private boolean focusable;

    /**
     * Cleared at the start of paint and set by invalidate; if it is set again while the children
     * paint, paint invalidates the container once more at the end.
     */
    private boolean needsLayout;

    /**
     * Widget that accepted the last pointer press, possibly this container itself; drags go to it,
     * release uses it to pick which widget fires, and then it is cleared.
     */
    private Widget pressedChild;

    /**
     * Creates empty panel
     */
    public Container(BoundsProvider context, Graphics g) {
        super(context);

        children = new Vector();
        overlay = null;
        focusable = true;
        graphics = g;
    }

    /**
     * Returns linked subpanels and menu items
     * 
     * @return Vector of subpanels and menu items
     */
    public Vector getChildren() {
        return children;
    }

    /**
     * Finds linked subpanel or menu item by its index, searching subpanels
     * recursively
     * 
     * @param index
     *            Index of subpanel or menu item
     * @return Found subpanel or menu item, null if none
     */
    public Widget findChildByIndex(int index) {
        // Search is depth first in child order: each child is compared before its own subtree, so
        // a descendant of an earlier child wins over a later sibling with the same index.
        synchronized (children) {
            for (Enumeration e = children.elements(); e.hasMoreElements();) {
                Widget nextChild = (Widget) e.nextElement();
                if (nextChild.getIndex() == index)
                    return nextChild;
                else if (nextChild instanceof Container) {
                    Widget found = ((Container) nextChild).findChildByIndex(index);
                    if (found != null)
                        return found;
                }
            }
        }

        return null;
    }

    /**
     * Paints dirty shown children clipped to this panel and returns the
     * painted area.
     */
    @Override
    protected final Rect2 paint(Graphics g, Rect2 clip) {
        // Reset before painting so that only invalidations made during this paint, for example by
        // a child, are seen at the end.
        needsLayout = false;

        // Widget.paint sets visibleArea to the clip intersected with this container's bounds when
        // its own dirty flag is set, and leaves it null otherwise; the children's areas are merged
        // into it below.
        super.paint(g, clip);

        // With a BoundsProvider, the provider decides the area children are clipped to; without
        // one, the container's own bounds are used. Either intersection is null when there is no
        // overlap.
        if (getContext() == null)
            clipRect = clip.intersection(getBounds());
        else
            clipRect = clip.intersection(getContext().getBounds(this));

        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            Widget e1 = (Widget) e.nextElement();

            // Hidden or clean children are skipped but are still marked clean below, so they are
            // drawn again only after a later invalidate.
            if (e1.isDirty() && e1.isShown()) {
                // A forced child ignores this container's clip and is painted against its own
                // bounds, so it can draw outside the container.
                if (e1.isForced()) {
                    Rect2 cr = e1.paint(g, e1.getBounds());
                    if (cr != null) {
                        // The first area is copied so that later unions do not change the child's
                        // own visibleArea.
                        if (visibleArea == null)
                            visibleArea = new Rect2(e1.getVisibleArea());
                        else
                            visibleArea.union(e1.getVisibleArea());
                    }
                } else if (clipRect != null) {
                    Rect2 cr = e1.paint(g, clipRect);

                    if (cr != null) {
                        if (visibleArea == null)
                            visibleArea = new Rect2(e1.getVisibleArea());
                        else
                            visibleArea.union(e1.getVisibleArea());
                    }
                }
            }

            e1.markClean();
        }

        // If something invalidated this container while its children painted, the container is
        // left dirty so the next frame paints it again.
        if (needsLayout)
            invalidate();
        return visibleArea;
    }

    /**
     * Translates container to new position.
     * 
     * @param dx
     *            X axis
     * @param dy
     *            Y axis
     */
    public final void translate(int dx, int dy) {
        // Bounds are moved in place, so every holder of the same Rect2 objects sees the shift;
        // nested containers move their own subtree, and children without bounds are skipped.
        // Example: translate(5, -2) moves a child at (10, 10) to (15, 8).
        synchronized (children) {
            getBounds().left += dx;
            getBounds().top += dy;

            for (Enumeration e = children.elements(); e.hasMoreElements();) {
                Widget e1 = (Widget) e.nextElement();

                if (e1 instanceof Container)
                    ((Container) e1).translate(dx, dy);
                else if (e1.getBounds() != null) {
                    e1.getBounds().left += dx;
                    e1.getBounds().top += dy;
                }
            }
        }
    }

    /**
     * Adds linked subpanel or menu item into panel
     * 
     * @param child
     *            Subpanel or menu item to be added into panel
     */
    public void addChild(Widget child) {
        synchronized (children) {
            children.addElement(child);
            child.setParent(this);

            // The first focusable child added becomes focused; while no child is focusable,
            // focusNext passes the move to the parent container.
            if (focused == null)
                focusNext();

            // Adding a hidden child does not trigger a repaint.
            if (child.isShown())
                invalidate();

            synchronized (children) {
                if (!children.isEmpty()) {
                    children.elementAt(0);
                    children.elementAt(children.size() - 1);
                }
            }
        }
    }

    @Override
    public final void setActive(boolean active) {
        super.setActive(active);

        // Activation reaches every child and, through nested containers, the whole subtree. The
        // null check is needed because Widget's constructor calls setActive before this class has
        // created children.
        if (children != null)
            synchronized (children) {
                for (Enumeration e = children.elements(); e.hasMoreElements();)
                    ((Widget) e.nextElement()).setActive(active);
            }
    }

    @Override
    public boolean handleKey(short eventType, int keyCode, int gameAction) {
        boolean handled = false;

        // With nothing focused the key is reported as unhandled, so the caller can fall back to
        // its own handling.
        if (focused != null)
            handled = focused.handleKey(eventType, keyCode, gameAction);

        return handled;
    }

    /**
     * Moves focus to the given subpanel or menu item, or to the first
     * focusable one after it
     * 
     * @param child
     *            Subpanel or menu item to be focused
     */
    public final void focusChild(Widget child) {
        Widget old = focused;

        synchronized (children) {
            // A widget that is not a direct child is ignored. If the given child is not focusable,
            // focus goes to the next focusable child after it, or to none.
            if (children.contains(child)) {
                focused = findFocusable(children.indexOf(child), 1);

                if (focused != old) {
                    // Event 13 is sent and the container repainted only when the focused widget
                    // actually changes.
                    sendEvent(getListener(), (short) 13);
                    invalidate();
                }
            }
        }
    }

    @Override
    public final boolean isFocusable() {
        return focusable;
    }

    /**
     * Walks from index i in steps of delta, 1 forward or -1 backward, and returns the first
     * focusable child, or null once it leaves the list. A start index outside the list returns
     * null at once, which is how focusNext and focusPrevious detect the end before wrapping.
     */
    private Widget findFocusable(int i, int delta) {
        // Find next focusable child
        while ((i >= 0) && (i < children.size())) {
            if (((Widget) children.elementAt(i)).isFocusable())
                return ((Widget) children.elementAt(i));
            i += delta;
        }

        return null;
    }

    @Override
    public final boolean pointerReleased(int x, int y) {
        boolean handled = false;

        synchronized (children) {
            // Children are hit-tested from last to first, as in pointerPressed, so the most
            // recently added widget over a point gets the event.
            for (int i = children.size() - 1; i >= 0; i--) {
                Widget child = (Widget) children.elementAt(i);
                // Only the widget that took the press may fire its action: Widget.pointerReleased
                // starts an ActionTask thread when this flag is set, so a release over a different
                // widget reaches it without triggering it.
                if (child == pressedChild)
                    child.setRunOnRelease(true);
                else
                    child.setRunOnRelease(false);
                if (child.getBounds() == null)
                    continue;

                if (child.getBounds().contains(x, y)) {
                    if (child.pointerReleased(x, y)) {
                        handled = true;
                        break;
                    }
                }
            }

            // Also send pointerReleased to the container itself
            if (!handled) {
                // The container handles the release itself only when no child handled it, it has a
                // listener and the point lies in its bounds.
                if (getListener() != null && (getBounds() != null && getBounds().contains(x, y))) {
                    if (this == pressedChild)
                        super.setRunOnRelease(true);
                    else
                        super.setRunOnRelease(false);
                    super.pointerReleased(x, y);
                }
            }
        }

        // Cleared on every release, so a drag that follows without a new press goes nowhere.
        pressedChild = null;

        // Always reports the release as handled, so an enclosing container stops at this one
        // whenever the point is inside it.
        return true;
    }

    public final void focusNext() {
        Widget old = focused;
        synchronized (children) {
            // Ignore when empty
            if (children.size() == 0) {
                focused = null;

                if (getParent() instanceof Container)
                    ((Container) getParent()).focusNext();

                return;
            }

            // i stays -1 when nothing is focused or when the focused widget is no longer among the
            // children, and the search then starts from the first child.
            int i = -1;

            // Get index of focused item/panel
            if (focused != null)
                i = children.indexOf(focused);

            // Start at the focused index
            if (i != -1) {
                // Example with children [A focusable, B not, C focusable]: from A the search
                // starts at index 1, skips B and lands on C; from C it starts at 3, runs off the
                // end and wraps to A.
                i++;
                // Find next focusable child
                Widget f = findFocusable(i, 1);
                if (f == null) {
                    // No more focusable children, cycle around
                    focused = null;
                    focused = findFocusable(0, 1);

                    if (focused != old) {
                        sendEvent(getListener(), (short) 13);
                        invalidate();
                    }
                } else {
                    focused = f;

                    if (focused != old) {
                        sendEvent(getListener(), (short) 13);
                        invalidate();
                    }
                }
            } else {
                // No focused child among the children, start from the beginning
                focused = findFocusable(0, 1);

                if (focused != old) {
                    sendEvent(getListener(), (short) 13);
                    invalidate();
                } else {
                    // No child is focusable at all, so focus stays null and the parent container
                    // moves on to its next child.
                    if (focused == null && getParent() instanceof Container)
                        ((Container) getParent()).focusNext();
                }
            }
        }
    }

    @Override
    public final boolean pointerPressed(int x, int y) {
        boolean handled = false;

        synchronized (children) {
            // Stops at the first child whose bounds contain the point and whose pointerPressed
            // returns true. Widget.pointerPressed also focuses that widget in this container when
            // it is focusable, even if it then returns false.
            for (int i = children.size() - 1; i >= 0; i--) {
                Widget child = (Widget) children.elementAt(i);
                if (child.getBounds() == null)
                    continue;

                if (child.getBounds().contains(x, y)) {
                    if (child.pointerPressed(x, y)) {
                        pressedChild = child;
                        handled = true;
                        break;
                    }
                }
            }

            // Also send pointerPressed to the container itself
            if (!handled) {
                if (getListener() != null && (getBounds() != null && getBounds().contains(x, y))) {
                    handled = super.pointerPressed(x, y);
                    // pressedChild becomes this container whenever it has a listener and contains
                    // the point, even if its own handler returned false.
                    pressedChild = this;
                }
            }
        }

        // Returns true even when nothing handled the press, so an enclosing container's hit test
        // stops here.
        return true;
    }

    public final void focusPrevious() {
        Widget old = focused;

        synchronized (children) {
            // Ignore when empty
            if (children.size() == 0) {
                focused = null;

                if (getParent() instanceof Container)
                    ((Container) getParent()).focusPrevious();

                return;
            }

            int i = -1;

            // Get index of focused item/panel
            if (focused != null)
                i = children.indexOf(focused);

            // Start at the focused index
            if (i != -1) {
                // Find previous focusable child
                Widget f = findFocusable(i - 1, -1);
                // Example with children [A focusable, B not, C focusable]: from A the backward
                // search starts at index -1, which is out of range, so focus wraps to the last
                // focusable child, C.
                if (f == null) {
                    // No more focusable children, cycle around
                    focused = null;
                    focused = findFocusable(getChildren().size() - 1, -1);

                    if (focused != old) {
                        sendEvent(getListener(), (short) 13);
                        invalidate();
                    }
                } else {
                    focused = f;

                    if (focused != old) {
                        sendEvent(getListener(), (short) 13);
                        invalidate();
                    }
                }
            } else {
                // No focused child among the children, start from the end
                focused = findFocusable(children.size() - 1, -1);

                if (focused != old) {
                    sendEvent(getListener(), (short) 13);
                    invalidate();
                } else {
                    // Same hand-off to the parent as in focusNext when no child is focusable.
                    if (focused == null && getParent() instanceof Container)
                        ((Container) getParent()).focusPrevious();
                }
            }
        }
    }

    @Override
    public final boolean pointerDragged(int x, int y) {
        // A press taken by the container itself goes to Widget's handler, because calling
        // pressedChild.pointerDragged here would re-enter this method endlessly. Drags go to the
        // pressed widget wherever the pointer is, and are dropped when nothing was pressed.
        if (pressedChild == this) {
            super.pointerDragged(x, y);
        } else if (pressedChild != null) {
            pressedChild.pointerDragged(x, y);
        }

        return true;
    }

    public final Widget getFocused() {
        return focused;
    }

    public final Graphics getGraphics() {
        return graphics;
    }

    @Override
    public final void invalidate() {
        // Invalidation runs down the whole subtree, since nested containers repeat this override.
        // The null check covers Widget's constructor, which reaches invalidate through setActive
        // before children exists.
        needsLayout = true;
        super.invalidate();

        if (children != null)
            for (Enumeration e = children.elements(); e.hasMoreElements();)
                ((Widget) e.nextElement()).invalidate();
    }

    @Override
    public final boolean isDirty() {
        // Reports dirty when this container or any descendant is, since child containers apply the
        // same rule; Widget.paint checks only the container's own flag.
        if (super.isDirty())
            return true;

        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            if (((Widget) e.nextElement()).isDirty())
                return true;
        }
        return false;
    }

    private void refreshChildren(boolean force) {
        // The container's own action tick runs on a normal refresh, and on a forced refresh only
        // when this container is forced.
        if (!force || (force && isForced()))
            super.tick();

        final Enumeration e = children.elements();
        while (e.hasMoreElements()) {
            Widget child = (Widget) e.nextElement();
            // Non-container children are skipped when hidden, and on a forced refresh also when
            // not forced. Nested containers are always ticked, and their tick runs a normal, not
            // forced, refresh of their own children.
            if (!(child instanceof Container) && (!child.isShown() || (force && (!force || !child.isForced()))))
                continue;

            child.tick();
        }

    }

    protected final void refreshAll() {
        refreshChildren(true);
    }

    @Override
    protected final void tick() {
        refreshChildren(false);
    }
}
