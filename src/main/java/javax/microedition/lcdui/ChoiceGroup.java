/*
 * Keeps a group's elements in three parallel vectors (text, image and selection flag), one slot
 * per index, and edits them under MIDletScreen.LOCK. Inserts and deletes set datasetChanged and
 * call itemContentsChanged, and the UI reads and clears that flag through the inner Accessor. The
 * user's own choices come back through Accessor.setSelectedIndex, which updates the model and
 * queues the Form's ItemStateListener. Every type except MULTIPLE acts as single selection, with
 * at most one true flag.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.device.android.AndroidChoiceGroupUI;
import com.lannonia.droidbridge.device.interfaces.IChoiceGroupAccessor;

import java.util.Vector;

/**
 * A group of elements in a Form, shown by AndroidChoiceGroupUI. The elements
 * live here; a change of the element set marks the dataset as changed, so the
 * UI rebuilds its rows, while a changed element or selection is patched into
 * the rows that exist. A bad index throws ArrayIndexOutOfBoundsException.
 */
public class ChoiceGroup extends Item implements Choice {
    /**
     * Only MULTIPLE changes behaviour here; every other value is treated as single selection.
     */
    private int choiceType;
    /**
     * The three vectors always have the same length, and index i in each describes element i.
     * Vector locks each call on its own, so compound edits take MIDletScreen.LOCK.
     */
    private Vector<String> strings = new Vector<String>();
    private Vector<Image> images = new Vector<Image>();
    private Vector<Boolean> selected = new Vector<Boolean>();
    /**
     * Stored and returned only; nothing here passes it to the UI.
     */
    private int fitPolicy = TEXT_WRAP_DEFAULT;
    /**
     * Set under the lock by insert, delete and deleteAll, and cleared by the UI through
     * Accessor.clearDatasetChangedFlag.
     */
    private boolean datasetChanged;

    public ChoiceGroup(String label, int choiceType) {
        this(label, choiceType, new String[0], null);
    }

    public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) {
        super(label);
        this.choiceType = choiceType;
        // The UI exists before the initial elements are appended, so they take the same path as
        // any later append.
        createItemUI(new Accessor());
        // A null stringElements throws NullPointerException. A non-null imageElements shorter than
        // stringElements throws ArrayIndexOutOfBoundsException; for example, 3 strings with 2
        // images fail at i = 2.
        for (int i = 0; i < stringElements.length; i++) {
            append(stringElements[i], imageElements == null ? null : imageElements[i]);
        }
    }

    public int getChoiceType() {
        return choiceType;
    }

    public int size() {
        return strings.size();
    }

    public String getString(int elementNum) {
        return strings.get(elementNum);
    }

    public Image getImage(int elementNum) {
        return images.get(elementNum);
    }

    public int append(String stringPart, Image imagePart) {
        // The lock covers both reading the size and inserting, so no other insert can take that
        // index in between. insert locks again, which Java allows for the same thread.
        synchronized (MIDletScreen.LOCK) {
            // The new element goes at the end, so a group with 3 elements gives it index 3 and
            // returns 3.
            int index = strings.size();
            insert(index, stringPart, imagePart);
            return index;
        }
    }

    public void insert(int elementNum, String stringPart, Image imagePart) {
        synchronized (MIDletScreen.LOCK) {
            // An elementNum above size() throws ArrayIndexOutOfBoundsException before any vector
            // changes.
            strings.add(elementNum, stringPart);
            images.add(elementNum, imagePart);
            // the first element of an exclusive group is selected
            selected.add(elementNum, choiceType != MULTIPLE && strings.size() == 1);
            datasetChanged = true;
        }
        itemContentsChanged();
    }

    public void delete(int elementNum) {
        synchronized (MIDletScreen.LOCK) {
            // The flag is removed first so its old value is known; remove returns a Boolean, which
            // is unboxed here.
            boolean wasSelected = selected.remove(elementNum);
            strings.remove(elementNum);
            images.remove(elementNum);
            // an exclusive group keeps one element selected
            if (wasSelected && choiceType != MULTIPLE && !selected.isEmpty()) {
                // Example: with flags [F, F, T], deleting 2 leaves size 2 and selects min(2, 1) =
                // 1. Deleting 0 from [T, F, F] selects the element that is now at 0.
                selected.set(Math.min(elementNum, selected.size() - 1), true);
            }
            datasetChanged = true;
        }
        itemContentsChanged();
    }

    public void deleteAll() {
        synchronized (MIDletScreen.LOCK) {
            // Afterwards nothing is selected, whatever the choice type.
            strings.clear();
            images.clear();
            selected.clear();
            datasetChanged = true;
        }
        itemContentsChanged();
    }

    public void set(int elementNum, String stringPart, Image imagePart) {
        synchronized (MIDletScreen.LOCK) {
            // Neither the selection nor datasetChanged changes, so the UI patches the one row
            // while the lock is held.
            strings.set(elementNum, stringPart);
            images.set(elementNum, imagePart);
            getChoiceGroupUI().set(elementNum, stringPart, imagePart);
        }
    }

    public boolean isSelected(int elementNum) {
        return selected.get(elementNum);
    }

    public int getSelectedIndex() {
        // Gives -1 both for a MULTIPLE group and for a single-selection group with no true flag,
        // such as an empty one.
        return choiceType == MULTIPLE ? -1 : selected.indexOf(Boolean.TRUE);
    }

    public int getSelectedFlags(boolean[] selectedArray_return) {
        synchronized (MIDletScreen.LOCK) {
            // Holds the lock so the flags are read from one consistent state of the vectors.
            return List.getSelectedFlags(this, selectedArray_return);
        }
    }

    public void setSelectedIndex(int elementNum, boolean select) {
        synchronized (MIDletScreen.LOCK) {
            // The UI is updated only when the model changed; an exclusive deselect leaves both as
            // they were.
            if (select(elementNum, select)) {
                getChoiceGroupUI().setSelectedIndex(elementNum, select);
            }
        }
    }

    public void setSelectedFlags(boolean[] selectedArray) {
        synchronized (MIDletScreen.LOCK) {
            // For MULTIPLE, selectedArray needs at least size entries. A shorter array throws
            // ArrayIndexOutOfBoundsException partway through, after some flags are already set.
            int size = selected.size();
            int first = List.firstSelected(selectedArray, size);
            if (choiceType == MULTIPLE) {
                for (int i = 0; i < size; i++) {
                    selected.set(i, selectedArray[i]);
                }
            } else if (size > 0) {
                select(first, true);
            }
            // The flags are read back from the model and sent to the UI in one call, together with
            // getSelectedIndex, which is -1 for MULTIPLE.
            boolean[] flags = new boolean[size];
            getSelectedFlags(flags);
            getChoiceGroupUI().updateSelectedItems(flags, getSelectedIndex());
        }
    }

    public void setFitPolicy(int fitPolicy) {
        this.fitPolicy = fitPolicy;
    }

    public int getFitPolicy() {
        return fitPolicy;
    }

    public Font getFont(int elementNum) {
        // Every index, valid or not, gets the default font.
        return Font.getDefaultFont();
    }

    public void setFont(int elementNum, Font font) {
        // the Android widgets keep their own font
    }

    /**
     * Changes the selection of the model only; false when an exclusive group
     * ignores the call (a deselect).
     */
    private boolean select(int elementNum, boolean select) {
        selected.get(elementNum); // throws for a bad index
        if (choiceType == MULTIPLE) {
            selected.set(elementNum, select);
        } else if (select) {
            // A select in an exclusive group rewrites every flag: selecting 1 in [T, F, F] gives
            // [F, T, F].
            for (int i = 0; i < selected.size(); i++) {
                selected.set(i, i == elementNum);
            }
        } else {
            return false;
        }
        return true;
    }

    private AndroidChoiceGroupUI getChoiceGroupUI() {
        // The cast assumes createItemUI made an AndroidChoiceGroupUI; any other UI type throws
        // ClassCastException here.
        return (AndroidChoiceGroupUI) itemUI;
    }

    /**
     * An inner class, so it reads and writes the enclosing group's fields.
     */
    class Accessor extends ItemAccessor implements IChoiceGroupAccessor {
        public boolean isDatasetChanged() {
            return datasetChanged;
        }

        public void clearDatasetChangedFlag() {
            datasetChanged = false;
        }

        /**
         * The user's choice; the Form's ItemStateListener hears of it on the
         * event dispatcher. A row that the UI checks again to show the
         * group's selection changes nothing and is not told.
         */
        public void setSelectedIndex(int index, boolean select, boolean notifyListener) {
            synchronized (MIDletScreen.LOCK) {
                // The checks run in order. A flag already at the requested value returns without
                // calling select. An exclusive deselect makes select return false. With
                // notifyListener false, the model changes but no listener hears of it. For
                // example, selecting 2 in [T, F, F] sets [F, F, T] and goes on.
                if (selected.get(index) == select || !select(index, select) || !notifyListener) {
                    return;
                }
            }
            // The owner and listener are read after the lock is released. The listener is captured
            // now, so one replaced later still gets this event.
            Screen owner = getOwner();
            final ItemStateListener listener = (owner instanceof Form) ? ((Form) owner).itemStateListener : null;
            if (listener != null) {
                Display.getInstance().callSerially(new Runnable() {
                    public void run() {
                        listener.itemStateChanged(ChoiceGroup.this);
                    }
                });
            }
        }
    }
}
