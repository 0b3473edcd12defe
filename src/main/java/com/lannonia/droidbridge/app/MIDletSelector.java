/*
 * Decides which MIDlet class the manager runs. A class name passed in is run directly, a JAD with
 * a single MIDlet entry runs that entry, and several entries produce a list in the activity whose
 * tapped row starts the matching class. An empty entry list ends with an error through the
 * manager. The list adapter and the click handler both index the one Vector taken in the
 * constructor, so a row position maps to exactly one entry.
 */
package com.lannonia.droidbridge.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonia.droidbridge.common.JadMidletEntry;
import com.lannonia.droidbridge.common.JadProperties;
import com.lannonia.droidbridge.common.util.UIUtils;

import java.io.InputStream;
import java.util.Vector;

/**
 * Support class for simple MIDlet selection UI.
 */
public class MIDletSelector {

    /**
     * Target icon box in pixels; it is shrunk to a square of the row height when the row is
     * shorter.
     */
    private static int SELECTOR_ICON_WIDTH = 50;
    private static int SELECTOR_ICON_HEIGHT = 50;

    private JadProperties jadProperties;
    private Vector<JadMidletEntry> midlets;
    private MIDLetManager manager;
    private Activity activity;

    /**
     * The manager's JAD properties must be non-null here, since getMidletEntries is called on them
     * at once.
     */
    public MIDletSelector(MIDLetManager midletManager) {
        manager = midletManager;
        jadProperties = manager.getJadProperties();
        midlets = jadProperties.getMidletEntries();
        activity = manager.getActivity();
    }

    /**
     * The empty check comes first, so a given class name is not run when the JAD lists no MIDlets.
     * Otherwise a given name is run without being checked against the entries.
     */
    public void selectMIDlet(String midletClassName) {
        if (midlets.size() == 0) {
            manager.showErrorAndExit("No MIDlets found");
            return;
        }

        if (midletClassName != null) {
            manager.runMIDlet(midletClassName);
            return;
        }
        // only one midlet, so run it
        if (midlets.size() == 1) {
            JadMidletEntry entry = midlets.get(0);
            String className = entry.getClassName();
            manager.runMIDlet(className);

        } else {
            createMIDletSelectionUI();
        }
    }

    /**
     * Replaces the activity's title and whole content view with the list.
     */
    private void createMIDletSelectionUI() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                              ViewGroup.LayoutParams.FILL_PARENT));

        activity.setTitle("Select MIDlet:");

        ListAdapter listAdapter = new MIDletSelectorListAdapter();
        ListView listView = new ListView(activity);
        listView.setAdapter(listAdapter);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                               ViewGroup.LayoutParams.FILL_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the adapter index, which equals the Vector index because getItem and
                // getView read the same list.
                JadMidletEntry entry = midlets.get(position);
                String midletClassName = entry.getClassName();
                manager.runMIDlet(midletClassName);
            }
        });

        root.addView(listView);

        activity.setContentView(root);
    }


    private class MIDletSelectorListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return midlets.size();
        }

        public Object getItem(int position) {
            return midlets.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new row view on each call instead of reusing convertView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            JadMidletEntry entry = midlets.get(position);
            int rowHeight = UIUtils.getListPreferredItemHeight();

            LinearLayout result = new LinearLayout(activity);
            result.setOrientation(LinearLayout.HORIZONTAL);
            result.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                rowHeight));

            ImageView icon = new ImageView(activity);

            // shrink the icon to fit the row height
            int iconWidth = SELECTOR_ICON_WIDTH;
            int iconHeight = SELECTOR_ICON_HEIGHT;
            // Example: a 40 px preferred row height gives a 40x40 icon, while 64 px keeps 50x50.
            if (iconHeight > rowHeight) {
                iconWidth = iconHeight = rowHeight;
            }

            LinearLayout.LayoutParams iconLayoutParams =
                new LinearLayout.LayoutParams(iconWidth, iconHeight);
            iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            icon.setLayoutParams(iconLayoutParams);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            Bitmap bitmap = null;
            String iconPath = entry.getIcon();
            // Class.getResourceAsStream resolves a name without a leading slash relative to the
            // activity class's package, so one is added: "icons/a.png" becomes "/icons/a.png".
            if (! iconPath.startsWith("/")) {
                iconPath = "/" + iconPath;
            }
            InputStream in =
                activity.getClass().getResourceAsStream(iconPath);
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // A missing resource or an undecodable image leaves the ImageView empty, but it is
            // still added, which keeps the text in the same column on every row.
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            }
            result.addView(icon);

            TextView description = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            description.setLayoutParams(lp);
            description.setTextAppearance(description.getContext(),
                                          UIUtils.getResourceIdForAttr(android.R.attr.textAppearanceLarge));
            description.setPadding(3, 0, 0, 0);
            description.setText(entry.getName());
            result.addView(description);

            return result;
        }
    }
}
