/*
 * Backs an LCDUI List with an Android ListView placed under the ticker in a vertical LinearLayout.
 * The element list and the selection set are guarded by MIDletScreen.LOCK. Each change (append,
 * insert, delete, set, setSelectedIndex) edits mItems and mSelection under the lock and then calls
 * refreshListView, which keeps at most one posted task pending; that task copies mItems into
 * mAdapterItems and notifies the adapter, so the ListView reads only that copy. Taps select rows
 * and, in IMPLICIT lists, dispatch the list's select command. Long presses build a context menu of
 * the display's commands.
 */
package com.lannonia.droidbridge.device.android;

import android.graphics.drawable.BitmapDrawable;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.IImage;
import com.lannonia.droidbridge.device.interfaces.ItemUI;
import com.lannonia.droidbridge.device.interfaces.ListUI;
import com.lannonia.droidbridge.device.ui.AndroidCommandUI;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;
import com.lannonia.droidbridge.util.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageStringItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

public class AndroidListUI extends AndroidDisplayableUI implements ListUI
{
    private ListView listView;
    /**
     * The adapter reads mAdapterItems, the copy, and never reads mItems directly.
     */
    private AndroidListAdapter listAdapter = new AndroidListAdapter();
    /**
     * True while a refresh task is posted but has not run yet, so later requests are merged into
     * that task.
     */
    private boolean listRefreshRequested = false;

    /**
     * The elements as the List API sees them; read and written under MIDletScreen.LOCK.
     */
    private ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * Copy of mItems taken by the posted refresh; the ListView's count and rows come only from
     * here, so they stay consistent between notifications.
     */
    private ArrayList<Item> mAdapterItems = new ArrayList<Item>();
    private MenuItem.OnMenuItemClickListener mOnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            // Context-menu items are added with id i+1, so subtracting one gives the index in the
            // display's command vector; for example, menu id 3 dispatches command 2.
            final int commandIndex = item.getItemId() - 1;
            manager.getDisplayAccess().dispatchCommand(commandIndex);
            return true;
        }
    };

    // The selected elements; the selection follows them through insert and delete.
    private HashSet<Item> mSelection = new HashSet<Item>();
    /**
     * Background for selected rows; unselected rows get 0, which is fully transparent.
     */
    private static final int SELECTED_COLOR = 0x6633B5E5;

    public AndroidListUI(MIDLetManager manager, List list)
    {
    	super(manager, list);
        scheduleCreateAndroidView();
    }
    protected void createAndroidView()
    {
        view = new LinearLayout(activity);
        ((LinearLayout)view).setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // The ticker is added before the list, so it sits above the list in the vertical layout.
        addTicker(view);

    	listView = new ListView(activity);
    	listView.setAdapter(listAdapter);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        ((LinearLayout)view).addView(listView);

  	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // a click selects the element, or toggles it in a MULTIPLE list
                select(position, true);
	        // After the selection is updated, only an IMPLICIT list with a select command
	        // dispatches anything; EXCLUSIVE and MULTIPLE lists only change the selection.
	        List list = (List)displayable;
	        if (list.getListType() == List.IMPLICIT) {
                    Command selectCommand = list.getSelectCommand();
                    if (selectCommand != null) {
    		        manager.getDisplayAccess().dispatchCommand(selectCommand);
                    }
	        }
            }
    	});
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View originalView, ContextMenu.ContextMenuInfo info) {
                AdapterView.AdapterContextMenuInfo ainfo = (AdapterView.AdapterContextMenuInfo)info;
    		int position = ainfo.position;
                // the menu's commands act on the pressed element
                select(position, false);
                // The menu is built while holding the same lock that is used for modifying the list.
                synchronized(MIDletScreen.LOCK) {
                    // Position comes from the ListView, so the item is looked up in the adapter's
                    // copy, not in mItems.
                    Item item = listAdapter.getItem(position);
                    if (item instanceof ImageStringItem) {
                        ImageStringItem isitem = (ImageStringItem)item;
                        menu.setHeaderTitle(isitem.getText());
                        IImage img = isitem.getImage();
                        if (img != null) {
                            BitmapDrawable bd = new BitmapDrawable(img.getBitmap());
                            menu.setHeaderIcon(bd);
                        }
                    } else {
                        // Elements that are not ImageStringItems get their label as the header and
                        // no icon.
                        menu.setHeaderTitle(item.getLabel());
                    }
                    Vector<Command> commands = manager.getDisplayAccess().getCommands();
                    if (commands != null) {
                        // Clearing first keeps commands from piling up across menus; if the
                        // command vector is null, the menu is left as it is.
                        menu.clear();
                        for (int i = 0; i < commands.size(); i++) {
                            final Command cmd = commands.get(i);
                            MenuItem mitem = menu.add(Menu.NONE, i+1, Menu.NONE, cmd.getLabel());
                            mitem.setOnMenuItemClickListener(mOnMenuItemClickListener);
                            // An icon is set only when the command has a UI object; the cast
                            // requires that object to be an AndroidCommandUI.
                            final AndroidCommandUI cmdUI = (AndroidCommandUI)cmd.getUi();
                            if (cmdUI != null) {
                                mitem.setIcon(cmdUI.getDrawable());
                            }
                        }
                    }
                }//synchronized
            }//onCreateContextMenu
    	});
    }
    /**
     * Scans mItems in order and returns the first selected index. Returns -1 for a MULTIPLE list,
     * or when nothing is selected, for example an empty list.
     */
    public int getSelectedIndex()
    {
        synchronized(MIDletScreen.LOCK) {
            if (((List)displayable).getListType() != List.MULTIPLE) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mSelection.contains(mItems.get(i))) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }
    /**
     * Positions at or past mItems.size() are ignored, since the ListView may still show an older
     * copy. In MULTIPLE lists, toggle true flips the element and toggle false leaves it unchanged.
     * Other list types always select the position alone.
     */
    private void select(int position, boolean toggle)
    {
        synchronized(MIDletScreen.LOCK) {
            if (position < mItems.size()) {
                if (((List)displayable).getListType() == List.MULTIPLE) {
                    if (toggle) {
                        setSelectedIndex(position, !isSelected(position));
                    }
                } else {
                    setSelectedIndex(position, true);
                }
            }
        }
    }
    // An EXCLUSIVE or IMPLICIT list with elements has one of them selected.
    private void keepOneSelected(int index)
    {
        if (mSelection.isEmpty() && !mItems.isEmpty() && ((List)displayable).getListType() != List.MULTIPLE) {
            // The index is clamped to the last element: a list of 3 with index 2 selected, after
            // delete(2), has 2 elements left, so min(2, 1) selects index 1.
            mSelection.add(mItems.get(Math.min(index, mItems.size() - 1)));
        }
    }
    public String getString(int elementNum)
    {
        synchronized(MIDletScreen.LOCK) {
            // Casts to ImageStringItem, so any other Item type here throws ClassCastException.
            ImageStringItem item = (ImageStringItem)mItems.get(elementNum);
            return item.getText();
        }
    }
    public Image getImage(int elementNum)
    {
        synchronized(MIDletScreen.LOCK) {
            ImageStringItem item = (ImageStringItem)mItems.get(elementNum);
            return (Image)item.getImage();
        }
    }
    /**
     * Returns the new element's index, which is the old size. The first element appended to an
     * empty non-MULTIPLE list becomes selected.
     */
    public int append(Item item)
    {
        int result = 0;
        synchronized(MIDletScreen.LOCK) {
            result = mItems.size();
            mItems.add(item);
            keepOneSelected(result);
        }
        refreshListView();
        return result;
    }
    public int size()
    {
        // Read without the lock.
        return mItems.size();
    }
    public void delete(int elementNum)
    {
        boolean wasRemoved = false;
        synchronized(MIDletScreen.LOCK) {
            if (elementNum < 0 || elementNum >= mItems.size()) {
                throw new IndexOutOfBoundsException("invalid item index");
            }
            // Removes the deleted element from the selection. If it was the selected one in a
            // non-MULTIPLE list, keepOneSelected picks a neighbour.
            mSelection.remove(mItems.remove(elementNum));
            keepOneSelected(elementNum);
            wasRemoved = true;
        }
        if (wasRemoved) {
            refreshListView();
        }
    }
    public void deleteAll()
    {
        boolean wasRemoved = false;
        synchronized(MIDletScreen.LOCK) {
            // On an empty list nothing changes and no refresh is posted.
            if (mItems.size() > 0) {
                mItems.clear();
                mSelection.clear();
                wasRemoved = true;
            }
        }
        if (wasRemoved) {
            refreshListView();
        }
    }
    public void insert(int elementNum, Item imageStringItem)
    {
        boolean wasAdded = false;
        synchronized(MIDletScreen.LOCK) {
            // NOTE - we allow elementNum == mItems.size() as append functionality
            if (elementNum < 0 || elementNum > mItems.size()) {
               throw new IndexOutOfBoundsException("invalid item index");
            }
            // Later elements shift up one index; their selection moves with them because the set
            // holds elements, not indices. If the selection was empty, the inserted element
            // becomes selected in a non-MULTIPLE list.
            mItems.add(elementNum, imageStringItem);
            keepOneSelected(elementNum);
            wasAdded = true;
        }
        if (wasAdded) {
            refreshListView();
        }
    }
    public boolean isSelected(int elementNum)
    {
        synchronized(MIDletScreen.LOCK) {
            // An invalid index throws IndexOutOfBoundsException from ArrayList.get.
            return mSelection.contains(mItems.get(elementNum));
        }
    }
    public void set(int elementNum, Item item)
    {
        boolean wasSet = false;
        synchronized(MIDletScreen.LOCK) {
            if (elementNum < 0 || elementNum >= mItems.size()) {
                throw new IndexOutOfBoundsException("invalid item index");
            }
            // ArrayList.set returns the replaced element; if that element was selected, the new
            // element takes over its selection.
            if (mSelection.remove(mItems.set(elementNum, item))) {
                mSelection.add(item);
            }
            wasSet = true;
        }
        if (wasSet) {
            refreshListView();
        }
    }
    public void setFont(int elementNum, Font font)
    {
        Logger.info("AndroidListUI", "The method set is not implimented yet.");
    }
    /**
     * In MULTIPLE lists this adds or removes the element. In other lists true replaces the whole
     * selection and false is ignored, which keeps one element selected. A refresh is posted in
     * every case.
     */
    public void setSelectedIndex(int elementNum, boolean selected)
    {
        synchronized(MIDletScreen.LOCK) {
            Item item = mItems.get(elementNum);
            if (((List)displayable).getListType() == List.MULTIPLE) {
                if (selected) {
                    mSelection.add(item);
                } else {
                    mSelection.remove(item);
                }
            } else if (selected) {
                mSelection.clear();
                mSelection.add(item);
            }
        }
        refreshListView();
    }
    public void setFitPolicy(int fitPolicy)
    {
        Logger.info("AndroidListUI", "The method setFitPolicy is not implimented yet.");
    }
    /**
     * The flag is reset inside the task before the copy, so a change made after the copy posts a
     * new task. notifyDataSetChanged runs outside the lock.
     */
    private void refreshListView() {
        synchronized(MIDletScreen.LOCK) {
            if (!listRefreshRequested) {
                listRefreshRequested = true;
                UIUtils.post(new Runnable() {
                    public void run() {
                        synchronized(MIDletScreen.LOCK) {
                            listRefreshRequested = false;
                            // ArrayList.clone copies the list structure; the Item objects are
                            // shared.
                            mAdapterItems = (ArrayList<Item>)mItems.clone();
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
    /**
     * Only forwards to the element's own UI; no list refresh is posted.
     */
    public void itemContentsChanged(Item item)
    {
        ItemUI ui = item.getItemUI();

        if (ui != null) {
            ui.itemContentsChanged(item);
        }
    }
    /**
     * Drops this list's view and each element's item view; the elements and the selection stay,
     * and the cast requires every non-null item UI to be an AndroidItemUI.
     */
    public void clearView()
    {
       synchronized (MIDletScreen.LOCK) {
           view = null;
           if (mItems != null) {
               for (Item item : mItems) {
                   AndroidItemUI aui = (AndroidItemUI)item.getItemUI();
                   if (aui != null) {
                       aui.clearView();
                   }
               }
           }
       }
    }

    //private inner class
    private class AndroidListAdapter extends BaseAdapter {
	public int getCount() {
            return mAdapterItems.size();
	}
	public Item getItem(int position) {
            return mAdapterItems.get(position);
        }
	/**
	 * The position is used as the row id.
	 */
	public long getItemId(int position) {
            return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
                        // A position beyond the current adapter items yields an empty view.
	                Item item = null;
	                try {
                            item = mAdapterItems.get(position);
	                } catch (IndexOutOfBoundsException e) {
                        }
			// convertView is ignored: each row is either the item UI's own view or a new TextView
			// showing item.toString().
			View view;          
			if (item == null) {
			    view = new LinearLayout(activity);
			} else {
			    AndroidItemUI ui = (AndroidItemUI)item.getItemUI();	
			    if (ui == null) {
			        TextView tv = new TextView(activity);
			        tv.setText(item.toString());
			        view = tv;
			    } else {
			        view = ui.getView();	
			    }
			    synchronized(MIDletScreen.LOCK) {
			        // The background is recomputed on every getView; the lock is taken because
			        // mSelection is changed by other threads.
			        view.setBackgroundColor(mSelection.contains(item) ? SELECTED_COLOR : 0);
			    }
		        }
			return view;
	}
    }
}
