/*
 * Translates Android key codes into the MIDP Canvas key codes and game actions that MIDlets use,
 * and forwards touch events to the display. Construction builds an array indexed by Android key
 * code, plus a table of key names. setAndroidToCanvasKeyCodes can then overwrite entries for named
 * keys, and the soft-key codes, from a Properties map. getJ2meKeyCodeFromAndroid reads that array,
 * while getGameAction, getKeyCode and getKeyName work on the resulting Canvas codes. The soft-key
 * codes are static, so every instance sees an override.
 */
package com.lannonia.droidbridge.device.android;

import android.view.KeyEvent;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.DeviceFactory;
import com.lannonia.droidbridge.device.ui.InputMethod;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.microedition.lcdui.Canvas;

/**
 * DroidBridge User Input implementation for Android.
 */
public class AndroidInputMethod extends InputMethod
{
    /**
     * Negative Canvas codes for navigation and command keys, so they cannot clash with the
     * positive character codes that digit keys map to.
     */
    public static final int UpKeyCode      = -1;
    public static final int DownKeyCode    = -2;
    public static final int LeftKeyCode    = -3;
    public static final int RightKeyCode   = -4;
    public static final int FireKeyCode    = -5;
    public static final int CommandKeyCode = -22;
    /**
     * Not final: setAndroidToCanvasKeyCodes replaces the soft-key values when a property map
     * supplies them.
     */
    public static int LeftSoftKeyCode = -6;
    public static int RightSoftKeyCode = -7;
    public static int A_KeyCode = -9;
    public static final int DelKeyCode     = 127;
    /**
     * Android keys reported by isSpecialAndroidKey, for callers to keep out of normal key
     * handling.
     */
    private int[] mSpecialKeyCodes = new int[]
    {
        KeyEvent.KEYCODE_BACK,
        KeyEvent.KEYCODE_SEARCH,
        KeyEvent.KEYCODE_CALL,
        KeyEvent.KEYCODE_POWER,
        KeyEvent.KEYCODE_CALL,
        KeyEvent.KEYCODE_VOLUME_UP,
        KeyEvent.KEYCODE_VOLUME_DOWN,
        KeyEvent.KEYCODE_CAMERA,
        KeyEvent.KEYCODE_FOCUS
    };

    /**
     * Indexed by Android key code; entries left unset stay 0, which means no Canvas key.
     */
    private int[] mAndroid2CanvasKeyCodeMap;
    /**
     * Property names accepted by setAndroidToCanvasKeyCodes, each mapped to the Android key it
     * overrides.
     */
    private HashMap<String, Integer> mAndroidKeyNameToKeyCode;
    private MIDLetManager manager;


    public AndroidInputMethod(MIDLetManager midletManager)
    {
        manager = midletManager;
        initAndroidToCanvasKeyCodeMap();
        initAndroidKeyNameToKeyCodeMap();
    }

    private void initAndroidToCanvasKeyCodeMap()
    {
        // One slot per Android key code from 0 to the platform maximum, so any valid code indexes
        // the array directly.
        int size = KeyEvent.getMaxKeyCode() + 1;
        mAndroid2CanvasKeyCodeMap = new int[size];
        mAndroid2CanvasKeyCodeMap[KeyEvent.KEYCODE_DPAD_CENTER] = FireKeyCode;
        mAndroid2CanvasKeyCodeMap[KeyEvent.KEYCODE_DPAD_UP]     = UpKeyCode;
        mAndroid2CanvasKeyCodeMap[KeyEvent.KEYCODE_DPAD_DOWN]   = DownKeyCode;
        mAndroid2CanvasKeyCodeMap[KeyEvent.KEYCODE_DPAD_LEFT]   = LeftKeyCode;
        // The soft-key slots copy the static values current at construction.
        mAndroid2CanvasKeyCodeMap[KeyEvent.KEYCODE_SOFT_LEFT]   = LeftSoftKeyCode;
        mAndroid2CanvasKeyCodeMap[KeyEvent.KEYCODE_SOFT_RIGHT]  = RightSoftKeyCode;
        mAndroid2CanvasKeyCodeMap[KeyEvent.KEYCODE_DPAD_RIGHT]  = RightKeyCode;
        mAndroid2CanvasKeyCodeMap[KeyEvent.KEYCODE_DEL]         = DelKeyCode;
        for (int k=KeyEvent.KEYCODE_0; k<=KeyEvent.KEYCODE_9; ++k)
        {
            // Digit keys map to their character code, e.g. KEYCODE_7 gives '7', which is 55.
            mAndroid2CanvasKeyCodeMap[k] = k - KeyEvent.KEYCODE_0 + '0';
        }
        mAndroid2CanvasKeyCodeMap[KeyEvent.KEYCODE_MENU]        = CommandKeyCode;
        // Back acts as the right soft key; this slot keeps the value copied here unless a "back"
        // property later sets it.
        mAndroid2CanvasKeyCodeMap[KeyEvent.KEYCODE_BACK]        = RightSoftKeyCode;
    }

    private void initAndroidKeyNameToKeyCodeMap()
    {
        mAndroidKeyNameToKeyCode = new HashMap<String, Integer>();
        mAndroidKeyNameToKeyCode.put("back", Integer.valueOf(KeyEvent.KEYCODE_BACK));
        mAndroidKeyNameToKeyCode.put("menu", Integer.valueOf(KeyEvent.KEYCODE_MENU));
        mAndroidKeyNameToKeyCode.put("search", Integer.valueOf(KeyEvent.KEYCODE_SEARCH));
        mAndroidKeyNameToKeyCode.put("volume_up", Integer.valueOf(KeyEvent.KEYCODE_VOLUME_UP));
        mAndroidKeyNameToKeyCode.put("volume_down", Integer.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN));
        mAndroidKeyNameToKeyCode.put("camera", Integer.valueOf(KeyEvent.KEYCODE_CAMERA));
        mAndroidKeyNameToKeyCode.put("power", Integer.valueOf(KeyEvent.KEYCODE_POWER));
        mAndroidKeyNameToKeyCode.put("call", Integer.valueOf(KeyEvent.KEYCODE_CALL));
        mAndroidKeyNameToKeyCode.put("lsk", Integer.valueOf(KeyEvent.KEYCODE_SOFT_LEFT));
        mAndroidKeyNameToKeyCode.put("rsk", Integer.valueOf(KeyEvent.KEYCODE_SOFT_RIGHT));
        mAndroidKeyNameToKeyCode.put("camera_focus", Integer.valueOf(KeyEvent.KEYCODE_FOCUS));
    }

    public void pointerPressed(int x, int y)
    {
        // Presses and releases reach the display only when the device reports pointer support;
        // drags also need motion-event support.
        if( DeviceFactory.getDevice().hasPointerEvents() )
        {
            manager.getDisplayAccess().pointerPressed(x, y);
        }
    }

    public void pointerReleased(int x, int y)
    {
        if( DeviceFactory.getDevice().hasPointerEvents() )
        {
            manager.getDisplayAccess().pointerReleased(x, y);
        }
    }

    public void pointerDragged(int x, int y)
    {
        if( DeviceFactory.getDevice().hasPointerMotionEvents() )
        {
            manager.getDisplayAccess().pointerDragged(x, y);
        }
    }

    public void dispose()
    {
        // empty method
    }

    public int getGameAction(int keyCode)
    {
        // Unknown codes, including digits and soft keys, give 0, meaning no game action.
        return
            keyCode == UpKeyCode ? Canvas.UP :
            keyCode == DownKeyCode ? Canvas.DOWN :
            keyCode == LeftKeyCode ? Canvas.LEFT :
            keyCode == RightKeyCode ? Canvas.RIGHT :
            keyCode == FireKeyCode ? Canvas.FIRE :
            keyCode == A_KeyCode ? Canvas.GAME_A :
            0;
    }

    public int getKeyCode(int gameAction)
    {
        int keyCode;
        switch(gameAction)
        {
        case Canvas.UP:    { keyCode = UpKeyCode;           break; }
        case Canvas.DOWN:  { keyCode = DownKeyCode;         break; }
        case Canvas.LEFT:  { keyCode = LeftKeyCode;         break; }
        case Canvas.RIGHT: { keyCode = RightKeyCode;        break; }
        case Canvas.FIRE:  { keyCode = FireKeyCode;         break; }
        case Canvas.GAME_A:     { keyCode = A_KeyCode;break; }
        // Game B to D have no dedicated key, so the game action constant itself is returned as the
        // key code; any other action throws.
        case Canvas.GAME_B:     { keyCode = Canvas.GAME_B;break; }
        case Canvas.GAME_C:     { keyCode = Canvas.GAME_C;break; }
        case Canvas.GAME_D:     { keyCode = Canvas.GAME_D; break; }
        default: throw new IllegalArgumentException();
        }
        return keyCode;
    }

    public String getKeyName(int keyCode) throws IllegalArgumentException
    {
        // Codes not named here fall back to their character, e.g. 53 gives "5".
        return keyCode == UpKeyCode ? "Up" :
            keyCode == DownKeyCode ? "Down" :
            keyCode == LeftKeyCode ? "Left" :
            keyCode == RightKeyCode ? "Right" :
            keyCode == FireKeyCode ? "Fire" :
            keyCode == DelKeyCode     ? "Clear" :
            keyCode == RightSoftKeyCode     ? "Escape" : String.valueOf((char)keyCode);
    }

    public int getJ2meKeyCodeFromAndroid(int keyCode)
    {
        int j2meKeyCode = 0;
        try
        {
            // Negative codes, or codes past the array end, throw and are caught, so they yield 0
            // like an unmapped key.
            j2meKeyCode = mAndroid2CanvasKeyCodeMap[keyCode];
        }
        catch (ArrayIndexOutOfBoundsException arrayex)
        {
            // out-of-range key codes map to 0
        }
        return j2meKeyCode;
    }

    public void setAndroidToCanvasKeyCodes(Properties keyCodeMap)
    {
        // propertyNames also walks any defaults of the Properties object.
        Enumeration<?> keyCodeIter = keyCodeMap.propertyNames();
        if (keyCodeIter != null)
        {
            while (keyCodeIter.hasMoreElements())
            {
                String keyName = keyCodeIter.nextElement().toString();
                // Names outside the table built by initAndroidKeyNameToKeyCodeMap are skipped.
                Integer androidKeyCode = mAndroidKeyNameToKeyCode.get(keyName);
                if (androidKeyCode == null)
                {
                    continue;
                }
                
                String canvasKeyCodeStr = keyCodeMap.getProperty(keyName);
                if (canvasKeyCodeStr != null)
                {
                    int canvasKeyCode = 0;
                    try
                    {
                        // A non-numeric value is logged and skipped, leaving the earlier mapping;
                        // a valid entry such as lsk=-21 sets the soft-left slot to -21.
                        canvasKeyCode = Integer.parseInt(canvasKeyCodeStr);
                    }
                    catch (NumberFormatException nfe)
                    {
                        nfe.printStackTrace();
                        continue;
                    }
                    mAndroid2CanvasKeyCodeMap[androidKeyCode] = canvasKeyCode;
                    // The soft-key statics are kept equal to their map slots, so getKeyName and
                    // callers comparing against them see the new code.
                    switch (androidKeyCode)
                    {
                    case KeyEvent.KEYCODE_SOFT_LEFT:
                        LeftSoftKeyCode = canvasKeyCode;
                        break;
                    case KeyEvent.KEYCODE_SOFT_RIGHT:
                        RightSoftKeyCode = canvasKeyCode;
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns whether or not this is a key that can be mapped to a j2me canvas
     * keycode but should not be used a key event.
     * 
     * @param keyCode The Android key code to check.
     * @return <code>true</code> if this is a special key code and should not
     * be treated like a normal key.
     */
    public boolean isSpecialAndroidKey(int keyCode)
    {
        // Linear scan over the short list; duplicates in it do not change the result.
        boolean found = false;
        for (int i = 0; i < mSpecialKeyCodes.length; i++)
        {
            if (keyCode == mSpecialKeyCodes[i])
            {
                found = true;
                break;
            }
        }
        return found;
    }
}
