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
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.ImageStringItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

public class AndroidListUI extends AndroidDisplayableUI implements ListUI
{
    private ListView listView;
    private AndroidListAdapter listAdapter = new AndroidListAdapter();
    private boolean listRefreshRequested = false;

    private ArrayList<Item> mItems = new ArrayList<Item>();
    private ArrayList<Item> mAdapterItems = new ArrayList<Item>();
    private MenuItem.OnMenuItemClickListener mOnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            final int commandIndex = item.getItemId() - 1;
            manager.getDisplayAccess().dispatchCommand(commandIndex);
            return true;
        }
    };

    // Selected position initially is -1, so no item is selected.
    private int mSelectedPosition = -1;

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
        addTicker(view);

    	listView = new ListView(activity);
    	listView.setAdapter(listAdapter);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        ((LinearLayout)view).addView(listView);

  	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // record the selected position
                mSelectedPosition = position;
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
                // record the selected position
                mSelectedPosition = position;
                // The menu is built while holding the same lock that is used for modifying the list.
                synchronized(MIDletScreen.LOCK) {
                    Item item = listAdapter.getItem(position);
                    if (item instanceof ImageStringItem) {
                        ImageStringItem isitem = (ImageStringItem)item;
                        menu.setHeaderTitle(isitem.getText());
                        IImage img = (IImage)isitem.getImage();
                        if (img != null) {
                            BitmapDrawable bd = new BitmapDrawable(img.getBitmap());
                            menu.setHeaderIcon(bd);
                        }
                    } else {
                        menu.setHeaderTitle(item.getLabel());
                    }
                    Vector<Command> commands = manager.getDisplayAccess().getCommands();
                    if (commands != null) {
                        menu.clear();
                        for (int i = 0; i < commands.size(); i++) {
                            final Command cmd = commands.get(i);
                            MenuItem mitem = menu.add(Menu.NONE, i+1, Menu.NONE, cmd.getLabel());
                            mitem.setOnMenuItemClickListener(mOnMenuItemClickListener);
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
    public int getSelectedIndex()
    {
        return mSelectedPosition;
    }
    public String getString(int elementNum)
    {
        synchronized(MIDletScreen.LOCK) {
            ImageStringItem item = (ImageStringItem)mItems.get(elementNum);
            return item.getText();
        }
    }
    public int append(Item item)
    {
        int result = 0;
        synchronized(MIDletScreen.LOCK) {
            result = mItems.size();
            mItems.add(item);
        }
        refreshListView();
        return result;
    }
    public int size()
    {
        return mItems.size();
    }
    public void delete(int elementNum)
    {
        boolean wasRemoved = false;
        synchronized(MIDletScreen.LOCK) {
            if (elementNum < 0 || elementNum >= mItems.size()) {
                throw new IndexOutOfBoundsException("invalid item index");
            }
            mItems.remove(elementNum);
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
            if (mItems.size() > 0) {
                mItems.clear();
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
            mItems.add(elementNum, imageStringItem);
            wasAdded = true;
        }
        if (wasAdded) {
            refreshListView();
        }
    }
    public boolean isSelected(int elementNum)
    {
        return (elementNum == mSelectedPosition);
    }
    public void set(int elementNum, Item item)
    {
        boolean wasSet = false;
        synchronized(MIDletScreen.LOCK) {
            if (elementNum < 0 || elementNum >= mItems.size()) {
                throw new IndexOutOfBoundsException("invalid item index");
            }
            mItems.set(elementNum, item);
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
    public void setSelectedIndex(int elementNum, boolean selected)
    {
        Logger.info("AndroidListUI", "The method setSelectedIndex is not implimented yet.");
    }
    public void setFitPolicy(int fitPolicy)
    {
        Logger.info("AndroidListUI", "The method setFitPolicy is not implimented yet.");
    }
    private void refreshListView() {
        synchronized(MIDletScreen.LOCK) {
            if (!listRefreshRequested) {
                listRefreshRequested = true;
                UIUtils.post(new Runnable() {
                    public void run() {
                        synchronized(MIDletScreen.LOCK) {
                            listRefreshRequested = false;
                            mAdapterItems = (ArrayList<Item>)mItems.clone();
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
    public void itemContentsChanged(Item item)
    {
        ItemUI ui = item.getItemUI();

        if (ui != null) {
            ui.itemContentsChanged(item);
        }
    }
    public void clearView()
    {
       synchronized (MIDletScreen.LOCK) {
           view = null;
           if (mItems != null) {
               for (Item item : mItems) {
                   AndroidItemUI aui = (AndroidItemUI)item.getItemUI();
                   aui.clearView();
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
			View view;          
			if (item == null) {
                            LinearLayout empty = new LinearLayout(activity);
			    view = empty;
			} else {
			    AndroidItemUI ui = (AndroidItemUI)item.getItemUI();	
			    if (ui == null) {
			        TextView tv = new TextView(activity);
			        tv.setText(item.toString());
			        view = tv;
			    } else {
			        view = ui.getView();	
			    }
		        }
			return view;
	}
    }
}
