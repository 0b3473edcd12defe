package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

import sk.minotra.graphics.state.EventListener;
import sk.minotra.graphics.state.SpriteState;

/**
 * Base class for gui widgets such as panels and menu items.
 * <p>
 * The widget keeps its bounds, its parent panel and the listeners which
 * receive its events.
 * 
 * 
 */
public abstract class Widget {

    protected Rect2 visibleArea = null;
    /**
     * Listener for widget events such as keyboard or pointer events
     */
    private EventListener listener;

    /**
     * Listener waiting for action events of this item
     */
    private EventListener actionTarget;

    /**
     * Index of widget
     */
    private int index;

    /**
     * Widget forced flag; a forced widget is painted within its own bounds
     */
    private boolean forced;

    /**
     * Delay (no of frames) of the pressed phase
     */
    private short firstDelay = 1;

    /**
     * Delay (no of frames) of the released phase
     */
    private short secondDelay = 1;
    /**
     * Counter of frame for firing action event
     */
    private short tickCount = 1;

    /**
     * Current phase of widget action state
     * <ol>
     * <li>0 - Idle</li>
     * <li>1 - Pressed</li>
     * <li>2 - Released</li>
     * <li>3 - Finished after release</li>
     * </ol>
     */
    private short phase = 0;

    /**
     * Active flag of the widget; only active widgets are painted
     */
    private boolean active = false;

    /**
     * Flag indicating whether the widget has to be repainted
     */
    private boolean dirty = true;

    private boolean runOnRelease = false;

    private Object userData = null;

    private Rect2 bounds;

    private BoundsProvider context;

    private SpriteState event;

    /**
     * Parent panel of this widget
     */
    private Container parent = null;

    /**
     * Creates an instance of widget
     */
    public Widget(BoundsProvider context) {
        this.context = context;

        event = new SpriteState(this, (short) 0);

        setActive(true);
    }

    private void updatePhase() {
        // -----------------------------------------------------------------------
        // Set phase of widget's action state
        // -----------------------------------------------------------------------
        phase = (actionTarget == null ? (short) 0 : active ? (short) 1 : (short) 2);

        tickCount = 1;
    }

    /**
     * Paints the widget within the clip when it is dirty and active.
     * 
     * @return Painted area, null if nothing was painted
     */
    protected Rect2 paint(Graphics g, Rect2 clip) {
        visibleArea = null;

        if (!dirty)
            return null;
        else
            dirty = false;

        visibleArea = clip.intersection(bounds);

        if ((context != null && visibleArea != null) && active) {
            context.paintItem(g, visibleArea, this);
        }
        return visibleArea;
    }

    public final void setListener(EventListener listener) {
        this.listener = listener;
    }

    protected final void sendEvent(EventListener target, short type) {
        sendEvent(target, type, -1, -1);
    }

    protected final void sendEvent(EventListener target, short type, int keyCode, int gameAction) {
        if (target != null) {
            event.setType(type);
            event.setGameAction(gameAction);
            event.setKeyCode(keyCode);

            try {
                target.handleEvent(event);
            } catch (Exception e) {
            }
        }
    }

    protected final void setParent(Container parent) {
        this.parent = parent;
    }

    public void setBounds(Rect2 bounds) {
        this.bounds = bounds;
    }

    /**
     * Set active state of an item
     * 
     * @param enabled
     *            True if item should be active, false otherwise
     */
    public void setActive(boolean enabled) {
        if (active != enabled) {
            active = enabled;

            invalidate();
            updatePhase();
        }
    }

    /**
     * Performs application-dependent actions associated with keyboard event.
     * 
     * @param eventType
     *            Type of keyboard event (0 - pressed, 1 - released)
     * @param keyCode
     *            j2me key code of event
     * @param gameAction
     *            Game action of event
     */
    public abstract boolean handleKey(short eventType, int keyCode, int gameAction);

    /**
     * Sets index of the widget
     * 
     * @param itemIndex
     *            Index value
     */
    final public void setIndex(int itemIndex) {
        index = itemIndex;
    }

    /**
     * Sets the listener receiving action events and resets the action delays
     * 
     * @param target
     *            Listener of action events
     */
    final public void setActionTarget(EventListener target) {
        // -----------------------------------------------------------------------
        // Link action target with the widget
        // -----------------------------------------------------------------------
        this.actionTarget = target;
        firstDelay = 0;
        secondDelay = 0;

        updatePhase();
    }

    /**
     * Marks the widget as forced
     * 
     * @param forced
     *            Forced value
     */
    public final void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * Returns whether an item is part of navigation
     * 
     * @return True of panel is part of navigation, false otherwise
     */
    public abstract boolean isFocusable();

    /**
     * Pointer released event. Fires the action in a new thread when the
     * widget also got the pointer press.
     * 
     * @param x
     *            The pointer x
     * @param y
     *            The pointer y
     * @return True if the widget has a listener, false otherwise
     */
    public boolean pointerReleased(int x, int y) {
        if (listener == null)
            return false;

        event.setX(x - bounds.left);
        event.setY(y - bounds.top);

        if (runOnRelease) {
            (new Thread(new ActionTask(this))).start();
        }
        return true;
    }

    protected final void setRunOnRelease(boolean runOnRelease) {
        this.runOnRelease = runOnRelease;
    }

    /**
     * Pointer pressed event
     * 
     * @param x
     *            Pointer x coordinate
     * @param y
     *            Pointer y coordinate
     */
    public boolean pointerPressed(int x, int y) {
        if (parent != null && isFocusable())
            parent.focusChild(this);

        if (listener == null)
            return false;

        // -----------------------------------------------------------------------
        // Send pointer pressed event.
        // -----------------------------------------------------------------------
        event.setX(x);
        event.setY(y);

        sendEvent(listener, (short) 24);

        return true;
    }

    /**
     * Pointer dragged event
     * 
     * @param x
     *            Pointer x coordinate
     * @param y
     *            Pointer y coordinate
     */
    public boolean pointerDragged(int x, int y) {
        if (listener == null) {
            return false;
        }
        // -----------------------------------------------------------------------
        // Send pointer dragged event.
        // -----------------------------------------------------------------------
        event.setX(x);
        event.setY(y);
        sendEvent(listener, (short) 23);

        return true;
    }

    /**
     * Marks the item to be repainted
     */
    public void invalidate() {
        dirty = true;
    }

    /**
     * Returns dirty flag of item
     * 
     * @return Dirty flag of item
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Updates action state of widget, fires events depending on widget's
     * action state
     */
    protected void tick() {
        // -----------------------------------------------------------------------
        // Fire action events depending on widget action state
        // -----------------------------------------------------------------------
        if (actionTarget != null) {
            try {
                switch (phase) {
                case 0:
                    // -----------------------------------------------------------------------
                    // Default idle state -- widget not activated
                    // -----------------------------------------------------------------------
                    sendEvent(actionTarget, (short) 7);
                    break;

                case 1:
                    // -----------------------------------------------------------------------
                    // Pressed state of widget. Fire following events:
                    // -----------------------------------------------------------------------
                    // - On first frame, fire first-tick event.
                    // - After number of frames, fire final event and go idle
                    // - Otherwise fire repeated event on each frame
                    // ---------------------------------------------------------------
                    boolean fireRepTick = true;

                    // ---------------------------------------------------------------
                    // Fire first-tick event
                    // ---------------------------------------------------------------
                    if (tickCount == 1) {
                        sendEvent(actionTarget, (short) 1);
                        fireRepTick = false;
                    }

                    // ---------------------------------------------------------------
                    // Fire final-tick event and set next phase
                    // ---------------------------------------------------------------
                    if (tickCount >= firstDelay) {
                        sendEvent(actionTarget, (short) 2);
                        tickCount = 1;
                        phase = 0;
                        fireRepTick = false;
                    }

                    // ---------------------------------------------------------------
                    // Fire repeated tick event
                    // ---------------------------------------------------------------
                    if (fireRepTick) {
                        sendEvent(actionTarget, (short) 5);
                    }

                    // ---------------------------------------------------------------
                    // Increase tick count for next tick
                    // ---------------------------------------------------------------
                    tickCount++;
                    break;

                case 2:
                    // -----------------------------------------------------------------------
                    // Released state of widget. Fire following events:
                    // -----------------------------------------------------------------------
                    // - On first frame, fire first-tick event.
                    // - After number of frames, fire final event, set phase 3
                    //   and deactivate the widget
                    // - Otherwise fire repeated event on each frame
                    // ---------------------------------------------------------------
                    boolean fireRepTick2 = true;

                    // ---------------------------------------------------------------
                    // Fire first-tick event
                    // ---------------------------------------------------------------
                    if (tickCount == 1) {
                        sendEvent(actionTarget, (short) 3);
                        fireRepTick2 = false;
                    }

                    // ---------------------------------------------------------------
                    // Fire final-tick event and set next phase
                    // ---------------------------------------------------------------
                    if (tickCount >= secondDelay) {
                        sendEvent(actionTarget, (short) 4);
                        tickCount = 1;
                        phase = 3;
                        fireRepTick2 = false;
                        active = false;
                    }

                    // ---------------------------------------------------------------
                    // Fire repeated tick event
                    // ---------------------------------------------------------------
                    if (fireRepTick2) {
                        sendEvent(actionTarget, (short) 6);
                    }

                    // ---------------------------------------------------------------
                    // Increase tick count for next tick
                    // ---------------------------------------------------------------
                    tickCount++;
                    break;
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Returns panel that this item belongs to
     * 
     * @return parent of this item
     */
    public final Container getParent() {
        return parent;
    }

    /**
     * Returns bounds of the item
     * 
     * @return Bounds of this item
     */
    public final Rect2 getBounds() {
        return bounds;
    }

    /**
     * Return item index
     * 
     * @return Item index
     */
    public final int getIndex() {
        return index;
    }

    /**
     * Return item's forced flag
     * 
     * @return Forced flag of item
     */
    public final boolean isForced() {
        return forced;
    }

    /**
     * Return item's listener
     * 
     * @return Listener
     */
    public final EventListener getListener() {
        return listener;
    }

    /**
     * Return item's action target
     * 
     * @return Action target
     */
    public final EventListener getActionTarget() {
        return actionTarget;
    }

    public BoundsProvider getContext() {
        return context;
    }

    public final boolean isFocusPathValid() {
        if (parent == null)
            return false;

        Widget e = this;
        while (e.parent != null) {
            if (e.parent.getFocused() != e)
                return false;

            e = e.parent;
        }

        return true;
    }

    public final void markClean() {
        dirty = false;
    }

    public final Rect2 getVisibleArea() {
        return visibleArea;
    }

    public final boolean isShown() {
        return active || (phase == 2 && secondDelay > 1);
    }

    public final short getPhase() {
        return phase;
    }
}
