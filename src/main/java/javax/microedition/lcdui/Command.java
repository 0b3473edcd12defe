package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.DeviceFactory;
import com.lannonia.droidbridge.device.ui.CommandUI;

/**
 * The semantic information of an action. A command of an item is a
 * wrapper made by {@link #asItemCommand(Item)} that knows its item and the
 * original command.
 */
public class Command {

    public static final int SCREEN = 1;
    public static final int BACK = 2;
    public static final int CANCEL = 3;
    public static final int OK = 4;
    public static final int HELP = 5;
    public static final int STOP = 6;
    public static final int EXIT = 7;
    public static final int ITEM = 8;

    private String shortLabel;
    private String longLabel;
    private int commandType;
    private int priority;

    private Item item;
    private Command originalCommand;
    private CommandUI ui;

    public Command(String label, int commandType, int priority) {
        this(label, null, commandType, priority);
    }

    public Command(String shortLabel, String longLabel, int commandType, int priority) {
        if (shortLabel == null) {
            throw new NullPointerException();
        }
        if (commandType < SCREEN || commandType > ITEM) {
            throw new IllegalArgumentException();
        }
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
        this.commandType = commandType;
        this.priority = priority;
    }

    public int getCommandType() {
        return commandType;
    }

    public String getLabel() {
        return shortLabel;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The item this command belongs to, null for a displayable's command.
     */
    public Item getItem() {
        return item;
    }

    /**
     * The command an item command wraps; the command itself otherwise.
     */
    public Command getOriginalCommand() {
        return originalCommand == null ? this : originalCommand;
    }

    public Command asItemCommand(Item item) {
        Command cmd = new Command(shortLabel, longLabel, commandType, priority);
        cmd.item = item;
        cmd.originalCommand = getOriginalCommand();
        return cmd;
    }

    public synchronized CommandUI getUi() {
        if (originalCommand != null) {
            return originalCommand.getUi();
        }
        if (ui == null) {
            ui = DeviceFactory.getDevice().getUIFactory().createCommandUI(this);
        }
        return ui;
    }
}
