/*
 * Gives MIDP code its device on Android: the constructor takes the DroidContext and Activity from
 * the MIDLetManager, display, font and input-method lookups are passed on to that context, and the
 * uiFactory field wraps each lcdui displayable, command or item in its Android peer. Pointer,
 * motion and repeat events are always reported as present, and system properties live in a map
 * that starts empty. Vibration goes through a Vibrator fetched on first use, which is shut off for
 * good once a SecurityException is seen; init and destroy do nothing.
 */
package com.lannonia.droidbridge.device.android;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.CanvasUI;
import com.lannonia.droidbridge.device.DeviceDisplay;
import com.lannonia.droidbridge.device.android.media.AndroidMediaItem;
import com.lannonia.droidbridge.device.android.media.AndroidMediaItemUI;
import com.lannonia.droidbridge.device.interfaces.AlertUI;
import com.lannonia.droidbridge.device.interfaces.DisplayableUI;
import com.lannonia.droidbridge.device.interfaces.DroidContext;
import com.lannonia.droidbridge.device.interfaces.FontManager;
import com.lannonia.droidbridge.device.interfaces.IChoiceGroupAccessor;
import com.lannonia.droidbridge.device.interfaces.ICustomItemAccessor;
import com.lannonia.droidbridge.device.interfaces.IDevice;
import com.lannonia.droidbridge.device.interfaces.IItemAccessor;
import com.lannonia.droidbridge.device.interfaces.ITextFieldAccessor;
import com.lannonia.droidbridge.device.interfaces.ItemUI;
import com.lannonia.droidbridge.device.interfaces.ListUI;
import com.lannonia.droidbridge.device.interfaces.TextBoxUI;
import com.lannonia.droidbridge.device.interfaces.UIFactory;
import com.lannonia.droidbridge.device.ui.AndroidAlertUI;
import com.lannonia.droidbridge.device.ui.AndroidCommandUI;
import com.lannonia.droidbridge.device.ui.CommandUI;
import com.lannonia.droidbridge.device.ui.InputMethod;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.FormUI;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.ImageStringItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The 'MIDP device' implementation for the Android environment.
 */


public class AndroidDevice implements IDevice {


	private static final String TAG = "AndroidDevice";

    private MIDLetManager midletManager;
    private DroidContext droidContext;

    /**
     * The same map object is handed out by getSystemProperties, so entries callers put into it are
     * what later callers see.
     */
    private Map<String, String> systemProperties = new HashMap<String, String>();

    public Activity getActivity() {
        return activity;
    }

    private Activity activity;

    /**
     * Context and activity are read once here and never refreshed, so the manager must already
     * hold both when the device is built.
     */
    public AndroidDevice(MIDLetManager midletManager) {
        this.midletManager = midletManager;
        droidContext = midletManager.getDroidContext();
        activity = midletManager.getActivity();
    }

    public DeviceDisplay getDeviceDisplay() {
        return droidContext.getDeviceDisplay();
    }

    public FontManager getFontManager() {
        return droidContext.getDeviceFontManager();
    }

    public InputMethod getInputMethod() {
        return droidContext.getDeviceInputMethod();
    }

    public UIFactory getUIFactory() {
        return uiFactory;
    }

    public boolean hasPointerEvents() {
        return true;
    }

    public boolean hasPointerMotionEvents() {
        return true;
    }

    public boolean hasRepeatEvents() {
        return true;
    }

    public void destroy() {
        /* Nothing to do here right now. */
    }

    public Map<String, String> getSystemProperties() {
        return systemProperties;
    }

    public void init() {
        /* Nothing to do here right now. */
    }

    /**
     * The anonymous factory reads the midletManager field only when a create method runs, so being
     * set up before the constructor body does not matter.
     */
    private UIFactory uiFactory = new UIFactory() {

        public AlertUI createAlertUI(Alert displayable) {
           
            return new AndroidAlertUI(midletManager, displayable);
        }

        public CanvasUI createCanvasUI(Canvas displayable) {
           
            return new AndroidCanvasUI(midletManager, displayable);
        }

        public CommandUI createCommandUI(Command command) {
          
            return new AndroidCommandUI(midletManager, command);
        }
        
        public FormUI createFormUI(Form displayable) {
          
            return new AndroidFormUI(midletManager, displayable);
        }

        public ListUI createListUI(List displayable) {
           
            return new AndroidListUI(midletManager, displayable);
        }

        public TextBoxUI createTextBoxUI(TextBox displayable) {
           
            return new AndroidTextBoxUI(midletManager, displayable);
        }

        // Type checks run top to bottom and the first match picks the peer; an item of none of
        // these types gets null. Only the ChoiceGroup, TextField and CustomItem peers take the
        // accessor, cast to their own interface, so an accessor of another type makes that cast
        // throw ClassCastException.
        public ItemUI createItemUI(Item item, IItemAccessor accessor) {
        
        	AndroidItemUI peer = null;
            if(item instanceof StringItem)
            	peer = new AndroidStringItemUI(midletManager, (StringItem) item);
            else if(item instanceof ChoiceGroup)
            	peer = new AndroidChoiceGroupUI(midletManager, (ChoiceGroup) item, (IChoiceGroupAccessor) accessor);
            else if(item instanceof  Gauge)
            	peer = new AndroidGaugeUI(midletManager, (Gauge) item); 
            else if(item instanceof TextField)
            	peer = new AndroidTextFieldUI(midletManager, (TextField) item, (ITextFieldAccessor) accessor);
            else if(item instanceof DateField)
            	peer = new AndroidDateFieldUI(midletManager, (DateField) item);
            else if(item instanceof AndroidMediaItem) {
                peer = new AndroidMediaItemUI(midletManager, (AndroidMediaItem) item);
            } else if(item instanceof CustomItem) {
                peer = new AndroidCustomItemUI(midletManager, (CustomItem) item, (ICustomItemAccessor) accessor);
            } else if(item instanceof ImageItem) {
                peer = new AndroidImageItemUI(midletManager, (ImageItem) item);
            } else if(item instanceof ImageStringItem) {
                peer = new AndroidListItemUI(midletManager, (ImageStringItem) item);
            } else if(item instanceof Spacer) {
                peer = new AndroidSpacerUI(midletManager, (Spacer) item);
            } 
            
       
            return peer;
          
        }
        
        // Game canvases get their own peer class while still being passed in as a plain Canvas,
        // unlike createCanvasUI.
        public DisplayableUI createGameCanvasUI(Canvas displayable) {
            return new AndroidGameCanvasUI(midletManager, displayable);
        }
    };

    /**
     * Vibrate the device. Returns false if there is no vibrator available.
     * 
     * @param duration
     *            length of vibration to be performed, in milliseconds
     * @return true if a vibrator was available
     */
    public boolean vibrate(int duration) {
        Vibrator vibrator = getVibrator();
        // False here covers both a missing vibrator service and access that was refused earlier.
        if(vibrator == null) {
            return false;
        }
        try {
            // A positive duration vibrates for that many milliseconds and zero stops any running
            // vibration; a negative one does nothing, yet the method still returns true.
            if(duration > 0) {
                vibrator.vibrate(duration);
            } else if(duration == 0) {
                vibrator.cancel();
            }
        } catch(SecurityException e) {
            /*
             * Access to the vibrator was denied; don't try to use it again.
             */
            e.printStackTrace();
            // Clearing the cache and setting the flag makes getVibrator return null on every later
            // call, so from then on vibrate returns false; this call still returns true.
            mVibrator = null;
            mNoVibratorAccess = true;
        }
        return true;
    }

    /**
     * Cached service handle; stays null until a lookup succeeds.
     */
    private Vibrator mVibrator;
    /**
     * Once set, this flag is never cleared, so a denied lookup is not tried again.
     */
    private boolean mNoVibratorAccess;

    /**
     * Guard against SecurityException for this getService call.
     * 
     * @return vibration console instance, null if permission already denied.
     */
    private Vibrator getVibrator() {
        // A cached vibrator is returned first, then a recorded denial ends the lookup. If
        // getSystemService returns null without throwing, nothing is cached and the flag stays
        // false, so the lookup is tried again on the next call.
        if(mVibrator != null) {
            return mVibrator;
        } else if(mNoVibratorAccess) {
            return null;
        }
        try {
            mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        } catch(SecurityException e) {
            /*
             * We do not have permission to access the vibrator.
             */
            e.printStackTrace();
            Log.w(TAG, "cannot access the vibrator, check permissions");
            // Recording the denial here stops the logged warning and stack trace from repeating on
            // every vibrate call.
            mNoVibratorAccess = true;
        }
        return mVibrator;
    }

    
    
}
