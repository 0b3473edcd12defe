package javax.microedition.lcdui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.MIDletPreferences;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.DeviceFactory;
import com.lannonia.droidbridge.device.android.AndroidDeviceDisplay;
import com.lannonia.droidbridge.device.android.AndroidDisplayGraphics;
import com.lannonia.droidbridge.device.android.AndroidEventDispatcher;
import com.lannonia.droidbridge.device.android.AndroidInputMethod;
import com.lannonia.droidbridge.device.interfaces.DisplayAccess;
import com.lannonia.droidbridge.device.interfaces.DisplayableUI;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * An emulation of javax.microedition.lcdui.Display that layers on top
 * of the android.view framework.
 *
 * Key, pointer and command events are forwarded to the current
 * Displayable on the event dispatch thread.
 */
public class Display {
    private static final String TAG = "J2ME_DISPLAY";

    /**
     * Constant for the background color of a screen. Value 0.
     */
    public static final int COLOR_BACKGROUND = 0;

    /**
     * Constant for color for the foreground of a screen. This color is used for drawing to the 
     * screen. Value 1. 
     */
    public static final int COLOR_FOREGROUND = 1;

    /**
     * Constant for the background color when a component (such as an item in a Choice) is highlighted.
     * Value 2.
     */
    public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;

    /**
     * Constant for the foreground color when a component (such as an item in a Choice) is highlighted,
     * Value 3.
     */
    public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;

    /**
     * Constant for the border color when a component (such as an item in a Choice) is drawn without being highlighted.
     * Value 4.
     */
    public static final int COLOR_BORDER = 4;

    /**
     * Constant for the border color when a component (such as an item in a Choice) is drawn when highlighted.
     * Value 5. 
     */
    public static final int COLOR_HIGHLIGHTED_BORDER = 5;

    /**
     * Constant for use in getBestImageHeight and getBestImageWidth to obtain the best size for a List element.
     *  Value 1. 
     */
    public static final int LIST_ELEMENT = 1;

    /**
     * Constant for use in getBestImageHeight and getBestImageWidth to obtain the best size for a ChoiceGroup element.
     *  Value 2. 
     */
    public static final int CHOICE_GROUP_ELEMENT = 2;

    /**
     * Constant for use in getBestImageHeight and getBestImageWidth to obtain the best size for drawing an Alert.
     * Value 3. 
     */
    public static final int ALERT = 3;


    private class DisplayAccessor implements DisplayAccess {

        Display display;

        DisplayAccessor (Display d) {
            display = d;
        }

        public Display getDisplay () {
            return display;
        }

        public void keyPressed (final int keyCode) {
            Log.v(TAG, "keyPressed: " + keyCode);
            int gameAction = Display.getGameAction(keyCode);
            boolean suppress = checkSuppressKeyEvents(keyCode, gameAction);

            // Even for keys whose events are consumed, update the state of
            // game keys for GameCanvas.getKeyStates().
            updateGameCanvasKeyState(gameAction, true);

            if (!suppress) {
                final Displayable savedCurrent = current;
                if (savedCurrent != null) {
                    eventDispatcher.putEvent (new Runnable() {
                        public void run() { 
                            Log.v(TAG, "sending keyPressed("+keyCode+") to: " + savedCurrent);
                            savedCurrent.keyPressed(keyCode);
                        }});
                }
            }
        }

        public void keyRepeated (final int keyCode) {
            Log.v(TAG, "keyRepeated: " + keyCode);

            int gameAction = Display.getGameAction(keyCode);
            boolean suppress = checkSuppressKeyEvents(keyCode, gameAction);

            if (!suppress) {
                final Displayable savedCurrent = current;
                if (savedCurrent != null) {
                    eventDispatcher.putEvent (new Runnable() {
                        public void run() { 
                            Log.v(TAG, "sending keyRepeated("+keyCode+") to: " + savedCurrent);
                            savedCurrent.keyRepeated(keyCode);
                        }});
                }
            }
        }

        public void keyReleased (final int keyCode) {
            Log.v(TAG, "keyReleased: " + keyCode);

            final int gameAction = Display.getGameAction(keyCode);
            boolean suppress = checkSuppressKeyEvents(keyCode, gameAction);

            // Even for keys whose events are consumed, update the state of
            // game keys for GameCanvas.getKeyStates().
            updateGameCanvasKeyState(gameAction, false);

            if (!suppress) {
                final Displayable savedCurrent = current;
                if (savedCurrent != null) {
                    eventDispatcher.putEvent (new Runnable() {
                        public void run() { 
                            Log.v(TAG, "sending keyReleased("+keyCode+") to: " + savedCurrent);
                            savedCurrent.keyReleased(keyCode);
                        }});
                }
            }
        }

        public void pointerPressed (int x, int y) {
            Displayable disp = current;
            if (disp != null) {
                lastPointerX = x;
                lastPointerY = y;
                Message msg = mDisplayHandler.obtainMessage(MSG_POINTER_PRESSED, x, y, disp);
                mDisplayHandler.sendMessage(msg);
            }
        }

        public void pointerReleased (int x, int y) {
            Displayable disp = current;
            if (disp != null) {
                lastPointerX = -1;
                lastPointerY = -1;
                Message msg = mDisplayHandler.obtainMessage(MSG_POINTER_RELEASED, x, y, disp);
                mDisplayHandler.sendMessage(msg);
            }
        }

        public void pointerDragged(int x, int y) { 
            Displayable disp = current;
            if (disp != null && (x != lastPointerX || y != lastPointerY)) {
                synchronized (Display.this) {
                    pointerDraggedX = x;
                    pointerDraggedY = y;
                    // Only one drag message is queued at a time; the handler
                    // picks up the latest coordinates.
                    if (!pointerDraggedPending) {
                        pointerDraggedPending = true;
                        if (!POINTER_DRAGGED_HACK) {
                            Message msg = mDisplayHandler.obtainMessage(MSG_POINTER_DRAGGED, disp);
                            mDisplayHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }

        public Displayable getCurrent() {
            return getDisplay().getCurrent();
        }

        public Displayable getCurrentBeforeAlert() {
            return getDisplay().getCurrentBeforeAlert();
        }

        public boolean isFullScreenMode() {
            return Display.this.isFullScreenMode();
        }

        public void serviceRepaints() {
            getDisplay().serviceRepaints();
        }

        public void setCurrent(Displayable d) {
            getDisplay().setCurrent(d);
        }

        public void repaint() {
            Displayable d = getCurrent();
            if (d != null) {
                getDisplay().repaint(d, 0, 0, d.getWidth(), d.getHeight());
            }
        }

        public void dispatchRepaint() {
            mDisplayHandler.sendEmptyMessage(MSG_DISPATCH_REPAINT);
        }

        public void clean() {
            if (current != null)
                current.hideNotify();
            eventDispatcher.cancel();
            timer.cancel(); //kill all scheduled tasks
        }

        public Vector<Command> getCommands() {
            return Display.this.getCommands();
        }
        public void dispatchCommand(int index) {
            Display.this.dispatchCommand(index);
        }
        public void dispatchCommand(Command cmd) {
            Display.this.dispatchCommand(cmd);
        }
        public void dispatchCommand(Command cmd, Displayable d) {
            Display.this.dispatchCommand(cmd, d);
        }
        public void dispatchDefaultItemCommand(Item item) {
            Display.this.dispatchDefaultItemCommand(item);
        }
        public void dispatchOkCommand() {
            Display.this.dispatchOkCommand();
        }

        public void notifyLayoutPass() {
            Display.this.notifyLayoutPass();
        }

        public void notifyAlertDismissed(Alert alert) {
            Display.this.notifyAlertDismissed(alert);
        }

        public void notifyDisplaySizeAndOrientation(int width, int height, boolean isLandscape) {
            Display.this.notifyDisplaySizeAndOrientation(width, height, isLandscape);
        }

        public void notifyTitleChanged(Displayable d, String newTitle) {
            Display.this.notifyTitleChanged(d, newTitle); 
        }

        public void notifyVisibilityChanged(boolean v) {
            Display.this.notifyVisibilityChanged(v);
        }

        public Image getCanvasOffScreenImage() {
            return Display.this.getCanvasOffScreenImage();
        }

        public AndroidDisplayGraphics getCanvasOffScreenImageGraphics() {
            return Display.this.getCanvasOffScreenImageGraphics();
        }
    }
    private DisplayAccessor accessor = null;

    public Display(MIDLetManager midletManager) {
        if (INSTANCE != null) {
            throw new RuntimeException("Cannot create more than one instance of Display");
        }
        INSTANCE = this;

        manager = midletManager;
        midletScreen = manager.getMIDletScreen();
        midletPrefs = midletManager.getMIDletPreferences();

        accessor = new DisplayAccessor(this);
        eventDispatcher = new AndroidEventDispatcher();
        manager.setDisplayAccess(accessor);
        mDisplayHandler = new DisplayHandler(eventDispatcher.getEventLooper());
    }

    /**
     * Wraps a runnable that will be executed sequentially with other
     * runnables.
     * See {@link javax.microedition.lcdui.Display#callSerially( java.lang.Runnable )}
     */
    public void callSerially(Runnable r) {
        eventDispatcher.putEvent(r);
    }

    /**
     * Returns the number of alpha levels desired for optimal display.
     * See {@link javax.microedition.lcdui.Display#numAlphaLevels()}
     */
    public int numAlphaLevels() {
        return DeviceFactory.getDevice().getDeviceDisplay().numAlphaLevels();
    }

    /**
     * Returns the number of distinct colors desired for optimal display.  
     * See {@link javax.microedition.lcdui.Display#numColors()}
     */
    public int numColors() {
        return DeviceFactory.getDevice().getDeviceDisplay().numColors();
    }

    /**
     * Backlight flashing is not supported.
     */
    public boolean flashBacklight(int duration) {
        return false;
    }

    /**
     * See {@link javax.microedition.lcdui.Display#getDisplay( javax.microedition.midlet.MIDlet )}
     */
    public static Display getDisplay(MIDlet m) {
        return INSTANCE;
    }

    /**
     * See {@link javax.microedition.lcdui.Display#getColor( int )}
     */
    public int getColor(int colorSpecifier) {
        switch (colorSpecifier) {
        case COLOR_BACKGROUND:              return 0x00ffffff;
        case COLOR_FOREGROUND:              return 0x00000000;
        case COLOR_HIGHLIGHTED_BACKGROUND:  return 0x00000000;
        case COLOR_HIGHLIGHTED_FOREGROUND:  return 0x00ffffff;
        case COLOR_BORDER:                  return 0x00000000;
        case COLOR_HIGHLIGHTED_BORDER:      return 0x00ffffff;
        }
        return 0;
    }

    /**
     * See {@link javax.microedition.lcdui.Display#getBorderStyle( boolean )}
     */
    public int getBorderStyle(boolean highlighted) {
        return highlighted ? Graphics.DOTTED : Graphics.SOLID;
    }

    /**
     * See {@link javax.microedition.lcdui.Display#getBestImageWidth( int )}
     */
    public int getBestImageWidth(int imageType) {
        return 0;
    }

    /**
     * See {@link javax.microedition.lcdui.Display#getBestImageHeight( int )}
     */
    public int getBestImageHeight(int imageType) {
        return 0;
    }

    /**
     * See {@link javax.microedition.lcdui.Display#getCurrent()}
     */
    public Displayable getCurrent() {
        return current;
    }

    /**
     * Returns the displayable that was current before an Alert was shown.
     */
    private Displayable getCurrentBeforeAlert() {
        return displayableBeforeAlert;
    }

    /**
     * See {@link javax.microedition.lcdui.Display#isColor()}
     */
    public boolean isColor() {
        return DeviceFactory.getDevice().getDeviceDisplay().isColor();
    }

    /**
     * Posts a request to the Android UI thread that attaches the
     * displayable's UI to the Android view hierarchy.
     *
     * See {@link javax.microedition.lcdui.Display#setCurrent( javax.microedition.lcdui.Displayable )}
     */
    public void setCurrent(Displayable nextDisplayable) {

        if (nextDisplayable != null) {
            synchronized (MIDletScreen.LOCK) { 
                if (current instanceof Alert) {
                    if (nextDisplayable instanceof Alert)
                        throw new IllegalArgumentException("cannot set alert after alert");
                    displayableAfterAlert = nextDisplayable;
                    ((Alert) current).dismiss();
                } else {
                    if (nextDisplayable instanceof Alert) {
                        displayableBeforeAlert = current;
                        // an Alert set on its own goes back to the displayable before it;
                        // setCurrent(alert, next) names its next displayable after this call
                        Alert.nextDisplayable = null;
                    }

                    boolean pending = this.nextDisplayable != null;
                    this.nextDisplayable = nextDisplayable;

                    // Only send the event to the Android UI if none pending
                    if (!pending) {
                        UIUtils.post(new Runnable() {
                                public void run() {
                                    androidUISwitch();
                                }
                            });
                    }
                }
            }
        }
    }

    /**
     * Runs on the Android UI thread and attaches the pending
     * displayable. An Alert becomes current right away; any other
     * displayable becomes current on the next layout pass.
     */
    private void androidUISwitch() {
        synchronized (MIDletScreen.LOCK) { 
            Displayable next = nextDisplayable;
            nextDisplayable = null;

            if (next != current) {
                if (next instanceof Alert) {
                    // the Alert is shown and the displayable it covers is hidden
                    final Displayable localDisplayable = current;
                    current = next;
                    eventDispatcher.putEvent(new Runnable() {
                            public void run() {
                                next.dispatchShowNotify();
                                if (localDisplayable != null) {
                                    localDisplayable.dispatchHideNotify();
                                }
                            }
                        });
                } else {
                    // Becomes current in notifyLayoutPass()
                    nextDisplayableAfterUI = next;
                }

                AndroidDisplayableUI ui = (AndroidDisplayableUI) next.getUI();

                // Once attached, the Android layout pass calls
                // notifyLayoutPass() below
                ui.attachToAndroidUI();

                boolean nextFullScreen = next.isFullScreenMode();
                handleFullScreenMode(nextFullScreen);
            }
        }
    }

    private void handleFullScreenMode(boolean newFullScreenMode) {
        fullScreenModeChangePending = false;
        if (fullScreenMode != newFullScreenMode) {
            fullScreenMode = newFullScreenMode;
            midletScreen.updateUIForFullScreenMode(fullScreenMode);
        }
    }

    /**
     * Gets called from the Android UI thread processing layout passes.
     *
     * If a displayable was attached earlier, it becomes current here and
     * gets its size, show and repaint notifications.
     */
    private void notifyLayoutPass() {
        synchronized (MIDletScreen.LOCK) { 
            if (nextDisplayableAfterUI != null) {
                final Displayable oldDisplayable = current;
                final Displayable newDisplayable = nextDisplayableAfterUI;

                // Capture the size at the time of this layout pass for the
                // size check and repaint below.
                final int localScreenWidth = getDisplayableWidth();
                final int localScreenHeight = getDisplayableHeight();

                Log.i(TAG, "notifyLayoutPass, w=" + localScreenWidth + " h: " + localScreenHeight);

                current = nextDisplayableAfterUI;
                nextDisplayableAfterUI = null;

                // Get title and commands of current and make sure they
                // are rendered on the screen (e.g. the Softkeys)
                notifyTitleChanged(current, current.getTitle());
                notifyCommandsChanged(current);

                eventDispatcher.putEvent(new Runnable() {
                        public void run() {

                            if (newDisplayable.getWidth() != localScreenWidth || newDisplayable.getHeight () != localScreenHeight) {
                                newDisplayable.dispatchSizeChanged (localScreenWidth, localScreenHeight);
                            }

                            newDisplayable.dispatchShowNotify();

                            // Optionally clear the off-screen buffer of a
                            // Canvas with the configured fill color.
                            if (AndroidDeviceDisplay.sCanvasPaintFillRectHack) {
                                if (newDisplayable instanceof Canvas) {
                                    if (mOffScreenGraphics != null) {
                                        mOffScreenGraphics.reset();
                                        mOffScreenGraphics.setColor(AndroidDeviceDisplay.sCanvasPaintFillRectColor);
                                        mOffScreenGraphics.fillRect(0, 0, localScreenWidth, localScreenHeight);
                                    }
                                }
                            }

                            repaint(newDisplayable, 0, 0, localScreenWidth, localScreenHeight);

                            if (oldDisplayable != null) {
                                oldDisplayable.dispatchHideNotify();
                            }
                        }
                    });
            }
        }
    }

    private void notifyAlertDismissed(Alert alert) {
        synchronized (MIDletScreen.LOCK) { 
            if (displayableAfterAlert == null) {
                displayableAfterAlert = Alert.nextDisplayable != null ?
                    Alert.nextDisplayable : displayableBeforeAlert;
            }
            current = displayableBeforeAlert;

            if (displayableAfterAlert != null) {
                if (displayableAfterAlert != current) {
                    nextDisplayable = displayableAfterAlert;
                    androidUISwitch();
                } else {
                    final Displayable localDisplayable = current;
                    eventDispatcher.putEvent(new Runnable() {
                            public void run() {
                                localDisplayable.dispatchShowNotify();
                            }
                        });
                }
            }
            displayableAfterAlert = null;
            Alert.nextDisplayable = null;
        }
    }

    /**
     * Receives the size and orientation of the Android screen.
     */
    private void notifyDisplaySizeAndOrientation(int width, int height, boolean isLandscape) {
        Log.i(TAG, "notifyDisplaySizeAndOrientation w=" + width + " h=" + height);

        Displayable target = null;

        synchronized (MIDletScreen.LOCK) { 
            boolean firstTime = screenWidth == -1;
            boolean changed = width != screenWidth || height != screenHeight || isLandscape != screenLandscape;

            screenWidth = width;
            screenHeight = height;
            screenLandscape = isLandscape;

            final int localWidth = getDisplayableWidth();
            final int localHeight = getDisplayableHeight();

            if (changed) {
                if (!firstTime) {
                    if (nextDisplayableAfterUI != null)
                        target = nextDisplayableAfterUI;
                    else 
                        target = current;
                    if (target != null) {
                        final Displayable localDisplayable = target;
                        eventDispatcher.putEvent(new Runnable() {
                                public void run() {
                                    localDisplayable.dispatchSizeChanged(localWidth, localHeight);
                                }
                            });
                    }
                }

                createCanvasOffScreenImage();
            }
        }

        // If a full screen mode change is being waited for, update the
        // displayable size and release the waiting thread.
        synchronized (fullScreenModeChangeSync) {
            if (waitingForFullScreenModeChange) {
                waitingForFullScreenModeChange = false;
                if (target != null) {
                    target.updateDisplayableSize(getDisplayableWidth(), getDisplayableHeight());
                }
                fullScreenModeChangeSync.notifyAll();
            }
        }
    }


    private void createCanvasOffScreenImage() {
        synchronized (MIDletScreen.LOCK) {
            mOffScreenImage = DeviceFactory.createCanvasOffScreenImage(
                                    getDisplayableWidth(),
                                    getDisplayableHeight());
            mOffScreenGraphics =
                (AndroidDisplayGraphics) mOffScreenImage.getGraphics();
        }
    }

    private Image getCanvasOffScreenImage() {
        synchronized (MIDletScreen.LOCK) {
            return mOffScreenImage;
        }
    }

    private AndroidDisplayGraphics getCanvasOffScreenImageGraphics() {
        synchronized (MIDletScreen.LOCK) {
            return mOffScreenGraphics;
        }
    }


    /**
     * See {@link javax.microedition.lcdui.Display#setCurrent( javax.microedition.lcdui.Alert , javax.microedition.lcdui.Displayable )}
     */
    public void setCurrent(Alert alert, Displayable nextDisplayable) {
        if (alert == null) {
            throw new NullPointerException("alert is null");
        }
        if (nextDisplayable == null) {
            throw new NullPointerException("nextDisplayable is null");
        }
        if (nextDisplayable instanceof Alert) {
            throw new IllegalArgumentException("nextDisplayable must not be Alert");
        }

        synchronized (MIDletScreen.LOCK) {
            setCurrent(alert);
            Alert.nextDisplayable = nextDisplayable;
        }
    }

    /**
     * See {@link javax.microedition.lcdui.Display#setCurrentItem( javax.microedition.lcdui.Item )}
     */
    public void setCurrentItem(Item item) {
        Screen screen = item.getOwner();
        setCurrent(screen);
    }

    /**
     * Vibrates the device while the screen is visible, for at most
     * MAX_VIBRATE_DURATION milliseconds.
     */
    public boolean vibrate(int duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("duration is negative");
        }       
        boolean enabled;
        if (!isScreenVisible) {
            enabled = false;
        } else {
            duration = Math.min(duration, MAX_VIBRATE_DURATION);
            enabled = DeviceFactory.getDevice().vibrate(duration);
        }
        return enabled;
    }

    static int getGameAction(int keyCode) {
        return DeviceFactory.getDevice().getInputMethod().getGameAction(keyCode);
    }

    static int getKeyCode(int gameAction) {
        return DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
    }

    static String getKeyName(int keyCode) throws IllegalArgumentException {
        return DeviceFactory.getDevice().getInputMethod().getKeyName(keyCode);
    }

    /**
     * Queues a paint event for the given area if the displayable is
     * current and the screen is visible.
     */
    void repaint(Displayable d, int x, int y, int width, int height) {
        synchronized (MIDletScreen.LOCK) { 
            if (current == d && isScreenVisible) {
                eventDispatcher.putPaintEvent(eventDispatcher.new PaintEvent(getCurrentUI(), x, y, width, height));
            }
        }
    }

    void serviceRepaints() {
        eventDispatcher.serviceRepaints();
    }

    boolean isShown(Displayable d) {
        return (current != null && current == d);
    }

    /**
     * Tracks the pressed game keys as a bit mask, one bit
     * (1 << gameAction) per game action.
     */
    private int gameCanvasKeyMask = 0;
    private void updateGameCanvasKeyState(int gameAction, boolean pressed) {
        if (gameAction != 0) {
            int keyBit = 1 << gameAction;
            if (pressed) {
                gameCanvasKeyMask |= keyBit;
            } else {
                gameCanvasKeyMask &= ~keyBit;
            }
        }
    }

    private boolean checkSuppressKeyEvents(int keyCode, int gameAction) {
        if (current == null) {
            return true;
        } else if (keyCode == AndroidInputMethod.LeftSoftKeyCode ||
                   keyCode == AndroidInputMethod.RightSoftKeyCode) {
            if (midletPrefs.getNoSuppressSoftKeyEventsHack()) {
                return false;
            } else {
                return !isFullScreenMode() || current.getCommandListener() != null;
            }
        } else {
            return (gameAction != 0) ? current.isSuppressKeyEvents() : false;
        }
    }

    public int getGameCanvasKeyMask() {
        return gameCanvasKeyMask;
    }

    static public Display getInstance() {
        return INSTANCE;
    }

    private boolean isFullScreenMode() {
        return current == null ? false : current.isFullScreenMode();
    }

    /**
     * Sets the window title if the displayable is the current one.
     */
    void notifyTitleChanged(Displayable displayable, String newTitle) {
        if (current == displayable) {
            midletScreen.setWindowTitle(newTitle);
        }
    }

    /**
     * If the displayable is current, drops the cached commands and
     * updates the soft keys.
     */
    public void notifyCommandsChanged(Displayable displayable) {
        synchronized (MIDletScreen.LOCK) { 
            if (current == displayable) {
                commands = null;
                midletScreen.updateSoftKeys();
            }
        }
    }

    /**
     * Returns the commands of the current displayable together with the
     * commands of its selected item, sorted by priority. The commands of
     * an Alert itself are not included. The list is cached until the
     * commands change.
     */
    public Vector<Command> getCommands() {
        synchronized (MIDletScreen.LOCK) {
            
            if (this.commands != null) 
                return this.commands;

            this.commands = new Vector<Command>();

            if (current == null)
                return this.commands;

            if (!(current instanceof Alert)) {
                Vector<Command> dispCommands = current.getCommands();
                if (dispCommands != null) {
                    this.commands.addAll(dispCommands);
                }
            }

            Item item = current.getSelectedItem();
            if (item != null) {
                Vector<Command> itemCommands = item.getCommands();
                if (itemCommands != null) {
                    for (int i = 0 ; i < itemCommands.size() ; i ++)
                    {
                        Command cmd = itemCommands.get(i);
                        this.commands.add(cmd.asItemCommand(item));
                    }
                }
            }

            if (midletPrefs.getCommandsReverseSorting())
            {
                Collections.sort(this.commands, new Comparator<Command> () {
                    public int compare(Command object1, Command object2) {
                        return object1.getPriority() - object2.getPriority();
                    }
                });
            } else {
                Collections.sort(this.commands, new Comparator<Command> () {
                    public int compare(Command object1, Command object2) {
                        return object2.getPriority() - object1.getPriority();
                    }
                });
            }            

            return this.commands;
        }
    }

    private void dispatchCommand (int index) {
        Vector<Command> currentCommands = getCommands();
        if (currentCommands != null && index < currentCommands.size()) {
            Displayable disp = current;
            if (disp != null) {
                Command cmd = currentCommands.get(index);
                dispatchCommand (cmd, disp);
            }
        }
    }

    private void dispatchCommand (Command cmd) {
        Displayable disp = current;
        if (disp != null) {
            dispatchCommand (cmd, disp);
        }
    }

    private void dispatchCommand (Command cmd, Displayable disp) {
        Item item = cmd.getItem();
        if (item == null) {
            final CommandListener listener = disp.getCommandListener();
            if (listener != null) {
                eventDispatcher.putEvent(new Runnable() {
                        public void run() {
                            listener.commandAction(cmd, disp);
                        }
                    });
            }
        } else {
            final ItemCommandListener listener = item.getItemCommandListener();
            if (listener != null) {
                eventDispatcher.putEvent(new Runnable() {

                        public void run() {
                            // The listener gets the original command, not
                            // the item command wrapper.
                            listener.commandAction(cmd.getOriginalCommand(), item);
                        }

                    });
            }
        }
    }

    private void dispatchDefaultItemCommand (Item item) {
        Command cmd = item.defaultCommand;
        ItemCommandListener listener = item.getItemCommandListener();

        if (cmd != null && listener != null) {
            Message msg = mDisplayHandler.obtainMessage(MSG_DISPATCH_DEFAULT_ITEM_COMMAND, item);
            mDisplayHandler.sendMessage(msg);
        }
    }

    private void dispatchOkCommand () {
        Vector<Command> currentCommands = getCommands();
        if (currentCommands != null) {
            for (Command cmd : currentCommands) {
                if (cmd.getCommandType() == Command.OK) {
                    dispatchCommand (cmd);
                    break;
                }
            }
        }
    }

    private DisplayableUI getCurrentUI() {
        return current == null ? null : current.ui;
    }

    private void notifyVisibilityChanged(boolean visible) {
        synchronized (MIDletScreen.LOCK) { 
            boolean oldVisible = isScreenVisible;
            isScreenVisible = visible;
            if (oldVisible != isScreenVisible && current != null) {
                if (isScreenVisible) {
                    final Displayable localDisplayable = current;
                    eventDispatcher.putEvent(new Runnable() {
                            public void run() {
                                localDisplayable.dispatchShowNotify();
                            }
                        });
                    repaint(localDisplayable, 0, 0, screenWidth, screenHeight);
                } else {
                    final Displayable localDisplayable = current;
                    eventDispatcher.putEvent(new Runnable() {
                            public void run() {
                                localDisplayable.dispatchHideNotify();
                            }
                        });
                }
            }
        }
    }

    /**
     * Posts the full screen mode change to the Android UI thread and
     * blocks until it has been handled.
     *
     * The fullScreenModeChangeSync object is used as a lock between
     * waiting and notifying threads
     */
    void notifyFullScreenModeChanged(Displayable disp) {
        synchronized (MIDletScreen.LOCK) { 
            if ((disp == current || disp == nextDisplayableAfterUI) && !fullScreenModeChangePending) {
                fullScreenModeChangePending = true;
                waitingForFullScreenModeChange = true;
                UIUtils.post(new Runnable() {
                        public void run() {
                            dispatchFullScreenModeChange();
                        }
                    });
            }
        }
        synchronized (fullScreenModeChangeSync) {
            if (waitingForFullScreenModeChange) {
                try {
                    fullScreenModeChangeSync.wait();
                } catch (InterruptedException ex) {
                    // Interruption doesn't disturb the switch
                }
            }
        }
    }

    private void dispatchFullScreenModeChange() {
        boolean oldFullScreenMode = fullScreenMode;
	boolean newFullScreenMode;
        synchronized (MIDletScreen.LOCK) {
            Displayable disp = nextDisplayableAfterUI;
            if (disp == null) {
                disp = current;
            }
	    if (disp != null) {
                newFullScreenMode = disp.isFullScreenMode();
	    } else {
                newFullScreenMode = false;
	    }
            handleFullScreenMode(newFullScreenMode);
        }
        synchronized (fullScreenModeChangeSync) {
            // If the mode did not change, no size change will follow,
            // so unblock the waiter here
            if (oldFullScreenMode == newFullScreenMode &&
                    waitingForFullScreenModeChange) {
                waitingForFullScreenModeChange = false;
                fullScreenModeChangeSync.notifyAll();
            }
        }
    }

    // ------------------------------------------------------------------

    private static Display INSTANCE;

    private MIDLetManager manager;
    private MIDletScreen midletScreen;
    private MIDletPreferences midletPrefs;
    private AndroidEventDispatcher eventDispatcher;

    private Image mOffScreenImage;
    private AndroidDisplayGraphics mOffScreenGraphics;

    private Vector<Command> commands;
    private Displayable     current = null;
    private Displayable     nextDisplayable;

    private Displayable     displayableBeforeAlert;
    private Displayable     displayableAfterAlert;
    private Displayable     nextDisplayableAfterUI;

    private boolean waitingForFullScreenModeChange;
    private boolean fullScreenModeChangePending;
    private boolean fullScreenMode;
    private Object fullScreenModeChangeSync = new Object();

    private int pointerDraggedX;
    private int pointerDraggedY;
    private boolean pointerDraggedPending;
    private long lastPointerPressedTime;
    private int lastPointerX = -1;
    private int lastPointerY = -1;
    private final Timer timer = new Timer();

    private boolean isScreenVisible;
    private int screenWidth = -1;
    private int screenHeight;
    private boolean screenLandscape;

    private static final boolean POINTER_DRAGGED_HACK = false;
    private static final int POINTER_DRAGGED_DELAY = 200;

    private static final int MAX_VIBRATE_DURATION = 1000; // max

    private static final int MSG_POINTER_PRESSED = 1;
    private static final int MSG_POINTER_RELEASED = 2;
    private static final int MSG_POINTER_DRAGGED = 3;
    private static final int MSG_DISPATCH_DEFAULT_ITEM_COMMAND = 4;
    private static final int MSG_DISPATCH_REPAINT = 5;
    private DisplayHandler mDisplayHandler;

    // Before the first layout the size is not known: the preferences' display size stands in
    int getDisplayableWidth () {
        return AndroidDeviceDisplay.sScaleToFit ?
            AndroidDeviceDisplay.sMidletOrgWidth : (screenWidth > 0 ? screenWidth : midletPrefs.getDisplayWidth());
    }

    int getDisplayableHeight () {
        return AndroidDeviceDisplay.sScaleToFit ?
            AndroidDeviceDisplay.sMidletOrgHeight : (screenHeight > 0 ? screenHeight : midletPrefs.getDisplayHeight());
    }

    int getScreenWidth () {
        return screenWidth;
    }

    int getScreenHeight () {
        return screenHeight;
    }

    // Private class to handle display related messages
    private class DisplayHandler extends Handler {
        public DisplayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_POINTER_PRESSED: {
                    Displayable disp = (Displayable) msg.obj;
                    int x = msg.arg1;
                    int y = msg.arg2;
                    Log.i(TAG, "pointerPressed("+ x+","+y+"): " + disp);
                    disp.pointerPressed(x, y);
                    break;
                }

                case MSG_POINTER_RELEASED: {
                    Displayable disp = (Displayable) msg.obj;
                    int x = msg.arg1;
                    int y = msg.arg2;
                    Log.i(TAG, "pointerReleased("+ x+","+y+"): " + disp);
                    disp.pointerReleased(x, y);
                    break;
                }

                case MSG_POINTER_DRAGGED: {
                    int x;
                    int y;
                    synchronized (Display.this) {
                        x = pointerDraggedX;
                        y = pointerDraggedY;
                        pointerDraggedPending = false;
                    }
                    Displayable disp = (Displayable) msg.obj;
                    Log.i(TAG, "pointerDragged("+ x+","+y+"): " + disp);
                    disp.pointerDragged(x, y);
                    break;
                }

                case MSG_DISPATCH_DEFAULT_ITEM_COMMAND: {
                    Item item = (Item) msg.obj;
                    Command cmd = item.defaultCommand;
                    ItemCommandListener listener = item.commandListener;
                    if (cmd != null && listener != null) {
                        listener.commandAction(cmd, item);
                    }
                    break;
                }

                case MSG_DISPATCH_REPAINT:
                    accessor.repaint();
                    break;

            }
        }
    }

}
