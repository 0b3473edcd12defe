/*
 * Presents an LCDUI Form as a vertical LinearLayout that holds an optional ticker and a ListView,
 * where each row shows its Item's own UI view. The MIDlet-facing methods (append, insert, set,
 * delete, deleteAll) edit mItems under MIDletScreen.LOCK and then call refreshListView. That
 * method posts at most one pending task, which copies mItems into the mAdapterItems snapshot the
 * adapter reads and then notifies the adapter. The selection and click listeners map list
 * positions back to items, update the selection and command state, and pass D-pad keys on a
 * selected custom item to its traverseItem. The constructor only schedules createAndroidView,
 * which builds the views later.
 */
package com.lannonia.droidbridge.device.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.ICustomItemAccessor;
import com.lannonia.droidbridge.device.interfaces.ItemUI;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;

import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.FormUI;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Screen;

public class AndroidFormUI extends AndroidDisplayableUI implements FormUI {
    /**
     * True while a refresh task is posted but has not yet run, so a burst of edits posts only one
     * task.
     */
    private boolean listRefreshRequested = false;
    /**
     * Main item list that the MIDlet-facing methods edit under the lock; the listeners look
     * positions up here, not in the snapshot.
     */
    private ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * Snapshot of mItems that the adapter reads; it is replaced by a clone only inside the posted
     * refresh task, so edits between refreshes do not change what the list view is drawing.
     */
    private ArrayList<Item> mAdapterItems = new ArrayList<Item>();
    private AndroidListAdapter mListAdapter;
    private AndroidListView mListView;
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
	        // find the item at 'position' as chosen by the user
	        Item item = null;
	        // mItems may already be shorter than the list view's rows after a deletion that has
	        // not been refreshed yet; the exception leaves item null and the event is ignored.
	        try {
	          item = mItems.get(position);
	        } catch (IndexOutOfBoundsException ex) {
	        }
	        
            if(item != null && item != mSelectedItem)
            {
                changeSelectedItem(item);
                // For a custom item, the last key the key listener recorded gives the direction
                // focus came from: for example, moving down onto it calls traverseItem with
                // Canvas.DOWN. Other keys skip traversal.
                if (mSelectedItemUI instanceof AndroidCustomItemUI) {
                	int rangeToTraverse[] = new int[4];
                	rangeToTraverse[0] = 0;
                	rangeToTraverse[1] = 0;
                	rangeToTraverse[2] = 0;
                	rangeToTraverse[3] = 0;
                	AndroidCustomItemUI androidCustomItem = (AndroidCustomItemUI) mSelectedItemUI;
    				ICustomItemAccessor ci = androidCustomItem.getAccessor();
                	switch(mLastKeyCode) {
                	case KeyEvent.KEYCODE_DPAD_UP:
                		ci.traverseItem(Canvas.UP, ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1), rangeToTraverse);
                		break;
                		
                	case KeyEvent.KEYCODE_DPAD_DOWN:
                		ci.traverseItem(Canvas.DOWN, ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1), rangeToTraverse);
                		break;
                		
                	case KeyEvent.KEYCODE_DPAD_LEFT:
                		ci.traverseItem(Canvas.LEFT, ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1), rangeToTraverse);
                		break;
                		
                	case KeyEvent.KEYCODE_DPAD_RIGHT:
                		ci.traverseItem(Canvas.RIGHT, ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1), rangeToTraverse);
                		break;
                	}

                }
            }
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Only the item UI is cleared; mSelectedItem keeps its value, so the key listener
			// stops forwarding keys while getSelectedItem still returns the last item.
			mSelectedItemUI = null;
		}
	};
	
	private AdapterView.OnItemClickListener itemClickedListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parentView, View view,
				int position, long id) {
	        // find the item at 'position' as chosen by the user
	        Item item = null;
	        try {
	          item = mItems.get(position);
	        } catch (IndexOutOfBoundsException ex) {
	        }
	        
	        // A click first selects the item if it is not already selected, then asks the display
	        // access to run the item's default command.
	        if(item != null)
	        {
	          if (item != mSelectedItem)
	            changeSelectedItem(item);
	          manager.getDisplayAccess().dispatchDefaultItemCommand(item);
	        }
		}
		
	}
	;
	
	public AndroidFormUI(MIDLetManager manager, Form jf) {
		super(manager, jf);
		
        // No views exist yet after construction; createAndroidView builds them when the scheduled
        // call runs.
        scheduleCreateAndroidView();
		
	}

	private Item mSelectedItem;
	/**
	 * The selected item's UI, cast to AndroidItemUI; while it is non-null the key listener records
	 * keys, and it decides whether keys go to traverseItem.
	 */
	private AndroidItemUI mSelectedItemUI = null;
	/**
	 * Last key code seen while an item was selected; the selection listener reads it to learn
	 * which D-pad key moved the focus.
	 */
	private int mLastKeyCode;
	@Override
	protected void createAndroidView() {
		view = new LinearLayout(activity);
		((LinearLayout)view).setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

		addTicker(this.view);
		
		// A positive style id from DroidBridge styles the list view; otherwise the default
		// ListView style is used.
		if (DroidBridge.mFormListViewStyleId > 0) {
			mListView = new AndroidListView(activity, null, DroidBridge.mFormListViewStyleId);
		} else {
			mListView = new AndroidListView(activity);
		}
		mListAdapter = new AndroidListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
		mListView.setOnItemSelectedListener(itemSelectedListener);
		mListView.setOnItemClickListener(itemClickedListener);

		// On key-down for a selected custom item, the key listener returns traverseItem's result,
		// so the item can consume a D-pad key; returning false lets the ListView move the
		// selection itself.
		mListView.setOnKeyListener(new View.OnKeyListener() {	
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				boolean result=false;
	            if(mSelectedItemUI!=null) {
	            	mLastKeyCode = keyCode;
					if (mSelectedItemUI instanceof AndroidCustomItemUI && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
						int rangeToTraverse[] = new int[4];
						rangeToTraverse[0] = 0;
						rangeToTraverse[1] = 0;
						rangeToTraverse[2] = 0;
						rangeToTraverse[3] = 0;
						AndroidCustomItemUI androidCustomItem = (AndroidCustomItemUI) mSelectedItemUI;
						ICustomItemAccessor ci = androidCustomItem.getAccessor();	            	
			        	switch(keyCode) {
			        	case KeyEvent.KEYCODE_DPAD_UP:
			        		result =ci.traverseItem(Canvas.UP, ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1), rangeToTraverse);
			        		break;
			        		
			        	case KeyEvent.KEYCODE_DPAD_DOWN:
			        		result =ci.traverseItem(Canvas.DOWN, ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1), rangeToTraverse);
			        		break;
			        		
			        	case KeyEvent.KEYCODE_DPAD_LEFT:
			        		result =ci.traverseItem(Canvas.LEFT, ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1), rangeToTraverse);
			        		break;
			        		
			        	case KeyEvent.KEYCODE_DPAD_RIGHT:
			        		result =ci.traverseItem(Canvas.RIGHT, ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1), rangeToTraverse);
			        		break;
			        	default:
			        		result =false;
			        		break;
			          	}
			              
					}
	            }				
				return result;
			}});
		((LinearLayout)view).addView(mListView);

	}

	/**
	 * Returns the index the item received, which is the size before the add: a form holding three
	 * items returns 3. verifyItem runs first, so a null or already-owned item throws before the
	 * list changes.
	 */
	public int append(Item item)
	{
		int res;
		
		synchronized (MIDletScreen.LOCK)
		{
			verifyItem(item);
		
			res = mItems.size();
			mItems.add(item);
		}
		// Called outside the synchronized block; refreshListView takes the lock itself.
		refreshListView();	

		return res;
	}

	/**
	 * Forwarded to the item's own UI; an item without a UI is ignored.
	 */
	public void itemContentsChanged(Item item)
	{
		ItemUI ui = item.getItemUI();
		if(ui != null)
			ui.itemContentsChanged(item);
	}
	
	/**
	 * An out-of-range index is ignored without an exception; the removed item's owner is cleared
	 * so it can be added to a form again.
	 */
	public void delete(int itemNum)
	{
		boolean wasRemoved = false;
		synchronized (MIDletScreen.LOCK)
		{
			if(itemNum >= 0 && itemNum < mItems.size())
			{
				Item item = mItems.get(itemNum);
				mItems.remove(itemNum);
				item.setOwner(null);
				wasRemoved = true;
			}
		}
		if (wasRemoved) {
			refreshListView();
		}
	}

	public void deleteAll()
	{
		boolean wasRemoved = false;
		synchronized (MIDletScreen.LOCK)
		{
			// Every item's owner is cleared before the list is emptied; an empty form posts no
			// refresh.
			if(mItems.size() != 0)
			{
				for(int i = 0; i < mItems.size(); i++)
					mItems.get(i).setOwner(null);
				mItems.clear();
				wasRemoved = true;
			}
		}
		if (wasRemoved) {
			refreshListView();
		}
	}

	public void insert(int itemNum, Item item)
	{	
		boolean wasAdded = false;
		synchronized (MIDletScreen.LOCK)
		{
			// itemNum may equal size(), which appends at the end; any other out-of-range index
			// throws before verifyItem, so the item is not claimed.
			if(itemNum >= 0 && itemNum <= mItems.size())
			{
				verifyItem(item);
				mItems.add(itemNum, item);
				wasAdded = true;
			}
			else
				throw new IndexOutOfBoundsException("invalid item index");
		}
		if (wasAdded) {
			refreshListView();
		}
	}

	public void set(int itemNum, Item item){
		boolean wasSet = false;
		synchronized (MIDletScreen.LOCK)
		{
			if(itemNum >= 0 && itemNum < mItems.size())
			{
				verifyItem(item);
				// ArrayList.set returns the item that was replaced, and that item's owner is
				// cleared once the new item has taken its slot.
				mItems.set(itemNum, item).setOwner(null);
				wasSet = true;
			}
			else
				throw new IndexOutOfBoundsException("invalid item index");
		}
		if (wasSet) {
			refreshListView();
		}
	}

	private void refreshListView() {
		synchronized (MIDletScreen.LOCK) {
			if (!listRefreshRequested) {
				listRefreshRequested = true;
				UIUtils.post(new Runnable() {
					@Override
					public void run() {
						synchronized (MIDletScreen.LOCK) {
							// The flag is cleared under the lock before cloning, so an edit made
							// after the snapshot posts a new task instead of being lost.
							listRefreshRequested = false;
							mAdapterItems = (ArrayList<Item>)mItems.clone();
						}
						// Runs after the lock is released, using the fresh snapshot.
						mListAdapter.notifyDataSetChanged();
					}
				});
			}		
		}
	}
	
	public int size()
	{
		// size and getItem read mItems without taking the lock.
		return mItems.size();
	}

	public Item getItem(int itemNum)
	{
		return mItems.get(itemNum);
	}

	/**
	 * Throws NullPointerException for null and IllegalStateException for an item that already has
	 * an owner; otherwise claims the item for this form's Screen. Callers run it inside the lock,
	 * before adding.
	 */
	private void verifyItem(Item item)
	{
		if(item == null)
			throw new NullPointerException("item is null");
		if(item.getOwner() != null)
			throw new IllegalStateException("item is already owned");
		
		item.setOwner((Screen)displayable);	
	}
	
	public Item getSelectedItem() {
		return mSelectedItem;
	}

	private void changeSelectedItem(Item item) {
		Item oldSelectedItem = mSelectedItem;
		mSelectedItem = item;
		// The cast assumes item UIs are AndroidItemUI; an item with no UI leaves this null.
		mSelectedItemUI = (AndroidItemUI) item.getItemUI();
		synchronized (MIDletScreen.LOCK)
		{
			boolean oldHasCommands = oldSelectedItem != null && oldSelectedItem.hasCommands();
			boolean newHasCommands = mSelectedItem.hasCommands();
			// Notifies when either the old or the new item has commands; for example, moving from
			// an item with commands to one without still notifies.
			if (oldHasCommands || newHasCommands)
				Display.getInstance().notifyCommandsChanged(getDisplayable());
		}
		
	}
	
	public void itemFocusReceived(Item item) {
		changeSelectedItem(item);
	}

	public void itemClicked(Item item) {
            if (item != mSelectedItem)
                changeSelectedItem(item);
			// Same steps as the list click listener, for clicks reported by the item itself.
			manager.getDisplayAccess().dispatchDefaultItemCommand(item);
	}

	/**
	 * Serves mAdapterItems. getView returns the item UI's own view, a TextView holding toString()
	 * when the item has no UI, or an empty LinearLayout for a position past the snapshot.
	 */
	private class AndroidListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mAdapterItems.size();
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = null;
			try {
				item = mAdapterItems.get(position);
			} catch (IndexOutOfBoundsException ex) {
				//This list can change while things are being redrawn.
			}
			View view;
			if (item == null) {
				view = new LinearLayout(activity);
			} else {
				AndroidItemUI ui = (AndroidItemUI) item.getItemUI();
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

		@Override
		public Object getItem(int position) {
			return mAdapterItems.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			// ITEM_VIEW_TYPE_IGNORE stops the ListView from recycling row views, because each row
			// is the view owned by its item's UI and is returned as is.
			return AbsListView.ITEM_VIEW_TYPE_IGNORE;
		}
	    
	  }

	private class AndroidListView extends ListView {

		public AndroidListView(Context context) {
			super(context);
		}


		public AndroidListView(Context context, AttributeSet attr, int style) {
			super(context, attr, style);
		}


	}

}
