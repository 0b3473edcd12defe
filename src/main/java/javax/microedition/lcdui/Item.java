package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.DeviceFactory;
import com.lannonia.droidbridge.device.interfaces.IItemAccessor;
import com.lannonia.droidbridge.device.interfaces.ItemUI;

import java.util.Vector;

/**
 * A MIDP item that is shown inside a Screen. The Android widgets are made by
 * the ItemUI that the device's UIFactory creates for each concrete item.
 */
public abstract class Item {
    public static final int LAYOUT_DEFAULT = 0;
    public static final int LAYOUT_LEFT = 1;
    public static final int LAYOUT_RIGHT = 2;
    public static final int LAYOUT_CENTER = 3;

    public static final int PLAIN = 0;
    public static final int HYPERLINK = 1;
    public static final int BUTTON = 2;

    /** Read by Display when it dispatches the default item command. */
    Command defaultCommand;
    ItemCommandListener commandListener;

    protected ItemUI itemUI;

    private String label;
    private int layout = LAYOUT_DEFAULT;
    private Screen owner;
    private Vector<Command> commands = new Vector<Command>();

    Item(String label) {
        this.label = label;
    }

    /**
     * Gives the item to the device's UIFactory; the subclasses call it at the
     * end of their constructors, with their own accessor.
     */
    void createItemUI(IItemAccessor accessor) {
        itemUI = DeviceFactory.getDevice().getUIFactory().createItemUI(this, accessor);
    }

    /** Lets the item's UI rebuild its widgets from the item. */
    void itemContentsChanged() {
        if (itemUI != null) {
            itemUI.itemContentsChanged(this);
        }
    }

    public ItemUI getItemUI() {
        return itemUI;
    }

    public Screen getOwner() {
        return owner;
    }

    public void setOwner(Screen owner) {
        this.owner = owner;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        itemContentsChanged();
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
        itemContentsChanged();
    }

    public int getPreferredHeight() {
        return getMinimumHeight();
    }

    public int getMinimumHeight() {
        return 0;
    }

    public void addCommand(Command cmd) {
        if (cmd == null) {
            throw new NullPointerException("command is null");
        }
        if (!commands.contains(cmd)) {
            commands.add(cmd);
            notifyCommandsChanged();
        }
    }

    public void setDefaultCommand(Command cmd) {
        defaultCommand = cmd;
        if (cmd != null) {
            addCommand(cmd);
        }
    }

    public void setItemCommandListener(ItemCommandListener listener) {
        commandListener = listener;
    }

    public ItemCommandListener getItemCommandListener() {
        return commandListener;
    }

    public boolean hasCommands() {
        return !commands.isEmpty();
    }

    public Vector<Command> getCommands() {
        return commands;
    }

    private void notifyCommandsChanged() {
        Display display = Display.getInstance();
        if (owner != null && display != null) {
            display.notifyCommandsChanged(owner);
        }
    }

    /** The accessor every item hands to its UI. */
    class ItemAccessor implements IItemAccessor {
        public Command getDefaultCommand() {
            return defaultCommand;
        }
    }
}
