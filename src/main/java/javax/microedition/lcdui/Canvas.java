/*
 * Base class for MIDlet screens that draw themselves. The constructor takes a game-canvas UI or a
 * plain canvas UI from the device's UIFactory. repaint and serviceRepaints go through
 * Display.getInstance(), and key translation goes to Display's static methods. Full-screen mode is
 * a local flag, and Display is told when it changes.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.DeviceFactory;
import com.lannonia.droidbridge.device.interfaces.UIFactory;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * The base class for MIDlets that paint on the screen and handle low-level
 * key and pointer events.
 */
public abstract class Canvas extends Displayable {

    /**
     * Game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8, then GAME_A to GAME_D as 9 to 12. No
     * constant takes 3, 4 or 7.
     */
    public static final int UP = 1;
    public static final int DOWN = 6;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int FIRE = 8;
    public static final int GAME_A = 9;
    public static final int GAME_B = 10;
    public static final int GAME_C = 11;
    public static final int GAME_D = 12;

    /**
     * Key codes equal the ASCII codes of the keypad characters: '0' to '9' are 48 to 57, '*' is 42
     * and '#' is 35.
     */
    public static final int KEY_NUM0 = 48;
    public static final int KEY_NUM1 = 49;
    public static final int KEY_NUM2 = 50;
    public static final int KEY_NUM3 = 51;
    public static final int KEY_NUM4 = 52;
    public static final int KEY_NUM5 = 53;
    public static final int KEY_NUM6 = 54;
    public static final int KEY_NUM7 = 55;
    public static final int KEY_NUM8 = 56;
    public static final int KEY_NUM9 = 57;
    public static final int KEY_STAR = 42;
    public static final int KEY_POUND = 35;

    private boolean fullScreenMode;

    protected Canvas() {
        UIFactory factory = DeviceFactory.getDevice().getUIFactory();
        // instanceof tests the runtime class, so a GameCanvas subclass gets the game-canvas UI
        // even though its own constructor has not run yet.
        ui = (this instanceof GameCanvas) ? factory.createGameCanvasUI(this) : factory.createCanvasUI(this);
    }

    protected abstract void paint(Graphics g);

    /**
     * Lets the device layer run the MIDlet's paint method.
     */
    public final void dispatchPaint(Graphics g) {
        paint(g);
    }

    public final void repaint() {
        // A full repaint covers the rectangle from (0, 0) at the canvas's current width and
        // height.
        repaint(0, 0, getWidth(), getHeight());
    }

    public final void repaint(int x, int y, int width, int height) {
        Display.getInstance().repaint(this, x, y, width, height);
    }

    public final void serviceRepaints() {
        Display.getInstance().serviceRepaints();
    }

    public void setFullScreenMode(boolean mode) {
        // Setting the same mode again sends no notification to Display.
        if (fullScreenMode != mode) {
            fullScreenMode = mode;
            Display.getInstance().notifyFullScreenModeChanged(this);
        }
    }

    @Override
    public boolean isFullScreenMode() {
        return fullScreenMode;
    }

    public int getGameAction(int keyCode) {
        return Display.getGameAction(keyCode);
    }

    public int getKeyCode(int gameAction) {
        return Display.getKeyCode(gameAction);
    }

    public String getKeyName(int keyCode) {
        return Display.getKeyName(keyCode);
    }
}
