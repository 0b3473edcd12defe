package javax.microedition.lcdui.game;

import android.graphics.Bitmap;

import com.lannonia.droidbridge.device.android.AndroidDisplayGraphics;
import com.lannonia.droidbridge.device.android.AndroidGameCanvasUI;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A Canvas with an off-screen buffer that the game draws into and shows
 * with flushGraphics. The buffer lives in the AndroidGameCanvasUI; it
 * exists from construction and the Graphics handed out stay valid when it
 * is resized.
 */
public abstract class GameCanvas extends Canvas {

    public static final int UP_PRESSED = 1 << Canvas.UP;
    public static final int DOWN_PRESSED = 1 << Canvas.DOWN;
    public static final int LEFT_PRESSED = 1 << Canvas.LEFT;
    public static final int RIGHT_PRESSED = 1 << Canvas.RIGHT;
    public static final int FIRE_PRESSED = 1 << Canvas.FIRE;
    public static final int GAME_A_PRESSED = 1 << Canvas.GAME_A;
    public static final int GAME_B_PRESSED = 1 << Canvas.GAME_B;
    public static final int GAME_C_PRESSED = 1 << Canvas.GAME_C;
    public static final int GAME_D_PRESSED = 1 << Canvas.GAME_D;

    private boolean suppressKeyEvents;

    // A Graphics on the buffer, to find its bitmap in paint
    private AndroidDisplayGraphics bufferGraphics;

    protected GameCanvas(boolean suppressKeyEvents) {
        this.suppressKeyEvents = suppressKeyEvents;
    }

    protected Graphics getGraphics() {
        return ((AndroidGameCanvasUI) getUI()).getGameCanvasGraphics();
    }

    @Override
    public boolean isSuppressKeyEvents() {
        return suppressKeyEvents;
    }

    /**
     * The game keys held down, one bit (1 << game action) each.
     */
    public int getKeyStates() {
        return Display.getInstance().getGameCanvasKeyMask();
    }

    /**
     * Draws the off-screen buffer; nothing to do when g already draws
     * into it.
     */
    public void paint(Graphics g) {
        if (bufferGraphics == null) {
            bufferGraphics = (AndroidDisplayGraphics) getGraphics();
        }
        Bitmap buffer = bufferGraphics.getBitmap();
        AndroidDisplayGraphics target = (AndroidDisplayGraphics) g;
        if (target.getBitmap() != buffer) {
            target.getCanvas().drawBitmap(buffer, 0, 0, null);
        }
    }

    public void flushGraphics() {
        ((AndroidGameCanvasUI) getUI()).repaint();
    }

    public void flushGraphics(int x, int y, int width, int height) {
        ((AndroidGameCanvasUI) getUI()).repaint(x, y, width, height);
    }
}
