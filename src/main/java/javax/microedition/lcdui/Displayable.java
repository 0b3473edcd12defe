/*
 * Base of everything that can be shown. It keeps the title, ticker, command list, command listener
 * and last known size, and it reports title and command changes to the Display singleton. The size
 * is first read from Display at construction, then overwritten by updateDisplayableSize or
 * dispatchSizeChanged; the latter also tells a CanvasUI and calls the sizeChanged hook. Form, List
 * and TextBox assign ui in their constructors, and getSelectedItem dereferences it.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.CanvasUI;
import com.lannonia.droidbridge.device.interfaces.DisplayableUI;

import java.util.Vector;

/**
 * An object that has the capability of being placed on the display.
 * Its Android side is the DisplayableUI in {@link #ui}.
 */
public abstract class Displayable {

    /**
     * Notified when the MIDlet sets a new ticker.
     */
    public interface OnSetTickerListener {
        void onSetTicker(Ticker ticker);
    }

    /**
     * Package-private so subclass constructors can assign it; it stays null until they do.
     */
    DisplayableUI ui;

    private String title;
    private Ticker ticker;
    private OnSetTickerListener tickerListener;
    private Vector<Command> commands = new Vector<Command>();
    private CommandListener commandListener;

    // The last size delivered to this displayable
    private int width;
    private int height;

    /**
     * Dereferences Display.getInstance(), so the Display singleton must exist before any
     * displayable is constructed.
     */
    Displayable() {
        width = Display.getInstance().getDisplayableWidth();
        height = Display.getInstance().getDisplayableHeight();
    }

    public DisplayableUI getUI() {
        return ui;
    }

    public void addCommand(Command cmd) {
        if (cmd == null) {
            throw new NullPointerException();
        }
        // A command already present by equals is ignored, so Display is not notified a second
        // time.
        if (!commands.contains(cmd)) {
            commands.addElement(cmd);
            Display.getInstance().notifyCommandsChanged(this);
        }
    }

    public void removeCommand(Command cmd) {
        // removeElement returns false for an absent command, and in that case Display is not
        // notified.
        if (commands.removeElement(cmd)) {
            Display.getInstance().notifyCommandsChanged(this);
        }
    }

    /**
     * This is the live vector, so changes made directly through it skip the Display notification.
     */
    public Vector<Command> getCommands() {
        return commands;
    }

    public void setCommandListener(CommandListener l) {
        commandListener = l;
    }

    public CommandListener getCommandListener() {
        return commandListener;
    }

    public Item getSelectedItem() {
        return ui.getSelectedItem();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String s) {
        title = s;
        Display.getInstance().notifyTitleChanged(this, s);
    }

    public Ticker getTicker() {
        return ticker;
    }

    public void setTicker(Ticker ticker) {
        this.ticker = ticker;
        // Without a listener the ticker is still stored, but nothing else is told.
        if (tickerListener != null) {
            tickerListener.onSetTicker(ticker);
        }
    }

    public void setOnTickerListener(OnSetTickerListener l) {
        tickerListener = l;
    }

    public boolean isShown() {
        return Display.getInstance().isShown(this);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFullScreenMode() {
        return false;
    }

    public boolean isSuppressKeyEvents() {
        return false;
    }

    /**
     * Takes the new size on the UI thread, before a thread waiting for a
     * full screen mode change goes on.
     */
    void updateDisplayableSize(int w, int h) {
        width = w;
        height = h;
    }

    // Run on the event thread

    void dispatchShowNotify() {
        showNotify();
    }

    void dispatchHideNotify() {
        hideNotify();
    }

    /**
     * The size is stored before anyone is notified, so getWidth and getHeight already return w and
     * h inside CanvasUI's handler and sizeChanged.
     */
    void dispatchSizeChanged(int w, int h) {
        width = w;
        height = h;
        if (ui instanceof CanvasUI) {
            ((CanvasUI) ui).notifyDisplaySizeChanged(w, h);
        }
        sizeChanged(w, h);
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    protected void sizeChanged(int w, int h) {
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }
}
