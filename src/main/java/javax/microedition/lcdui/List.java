/*
 * A screen of choices whose elements, selection and fit policy live in a ListUI from the device's
 * UIFactory. Each add or change wraps the string and image in a new ImageStringItem before
 * forwarding it. The list itself keeps only the type, the select command and the fit policy. The
 * static helpers take any Choice or a plain size, so they are not tied to List.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.DeviceFactory;
import com.lannonia.droidbridge.device.interfaces.ListUI;

/**
 * A screen with a list of choices. The elements are ImageStringItems kept by
 * the List's ListUI, which also keeps the selection. A click on an IMPLICIT
 * list fires the select command.
 */
public class List extends Screen implements Choice {
    /**
     * Shared default; setSelectCommand stores it without adding it to the command list.
     */
    public static final Command SELECT_COMMAND = new Command("", Command.SCREEN, 0);

    private int listType;
    private Command selectCommand = SELECT_COMMAND;
    private int fitPolicy = TEXT_WRAP_DEFAULT;

    public List(String title, int listType) {
        this(title, listType, new String[0], null);
    }

    public List(String title, int listType, String[] stringElements, Image[] imageElements) {
        this.listType = listType;
        // Created before the loop below, because append forwards to it.
        ui = DeviceFactory.getDevice().getUIFactory().createListUI(this);
        setTitle(title);
        for (int i = 0; i < stringElements.length; i++) {
            // When an image array is given, it must be at least as long as the string array, or
            // the indexing throws.
            append(stringElements[i], imageElements == null ? null : imageElements[i]);
        }
    }

    public int getListType() {
        return listType;
    }

    public Command getSelectCommand() {
        return selectCommand;
    }

    public void setSelectCommand(Command command) {
        // Lists that are not IMPLICIT ignore the call and keep their current select command.
        if (listType != IMPLICIT) {
            return;
        }
        selectCommand = command;
        // A null command clears the select command without touching the command list.
        if (command != null && command != SELECT_COMMAND) {
            addCommand(command);
        }
    }

    public int size() {
        return getListUI().size();
    }

    public String getString(int elementNum) {
        return getListUI().getString(elementNum);
    }

    public Image getImage(int elementNum) {
        return getListUI().getImage(elementNum);
    }

    public int append(String stringPart, Image imagePart) {
        return getListUI().append(new ImageStringItem(stringPart, imagePart));
    }

    public void insert(int elementNum, String stringPart, Image imagePart) {
        getListUI().insert(elementNum, new ImageStringItem(stringPart, imagePart));
    }

    public void set(int elementNum, String stringPart, Image imagePart) {
        getListUI().set(elementNum, new ImageStringItem(stringPart, imagePart));
    }

    public void delete(int elementNum) {
        getListUI().delete(elementNum);
    }

    public void deleteAll() {
        getListUI().deleteAll();
    }

    public int getSelectedIndex() {
        return getListUI().getSelectedIndex();
    }

    public boolean isSelected(int elementNum) {
        return getListUI().isSelected(elementNum);
    }

    public void setSelectedIndex(int elementNum, boolean selected) {
        getListUI().setSelectedIndex(elementNum, selected);
    }

    public int getSelectedFlags(boolean[] selectedArray_return) {
        return getSelectedFlags(this, selectedArray_return);
    }

    public void setSelectedFlags(boolean[] selectedArray) {
        // firstSelected throws when the array is shorter than the list; flags past size are
        // ignored.
        int size = size();
        int first = firstSelected(selectedArray, size);
        if (listType == MULTIPLE) {
            for (int i = 0; i < size; i++) {
                setSelectedIndex(i, selectedArray[i]);
            }
        } else if (size > 0) {
            setSelectedIndex(first, true);
        }
    }

    /** The flags of a List or a ChoiceGroup, and how many are set. */
    static int getSelectedFlags(Choice choice, boolean[] selectedArray_return) {
        int size = choice.size();
        if (selectedArray_return.length < size) {
            throw new IllegalArgumentException("array too short");
        }
        int count = 0;
        // The loop covers the whole array, so slots beyond size are cleared and not counted. For
        // example, size 2 with an array of length 4 writes false at positions 2 and 3.
        for (int i = 0; i < selectedArray_return.length; i++) {
            selectedArray_return[i] = i < size && choice.isSelected(i);
            if (selectedArray_return[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * The element that an exclusive choice selects by setSelectedFlags: the
     * first set flag wins; with none set, the first element.
     */
    static int firstSelected(boolean[] selectedArray, int size) {
        if (selectedArray.length < size) {
            throw new IllegalArgumentException("array too short");
        }
        int index = 0;
        while (index < size && !selectedArray[index]) {
            index++;
        }
        // index reaches size when no flag is set or size is 0, and in that case the result falls
        // back to 0.
        return index < size ? index : 0;
    }

    public void setFitPolicy(int fitPolicy) {
        this.fitPolicy = fitPolicy;
        getListUI().setFitPolicy(fitPolicy);
    }

    public int getFitPolicy() {
        return fitPolicy;
    }

    public Font getFont(int elementNum) {
        return Font.getDefaultFont();
    }

    public void setFont(int elementNum, Font font) {
        getListUI().setFont(elementNum, font);
    }

    private ListUI getListUI() {
        return (ListUI) ui;
    }
}
