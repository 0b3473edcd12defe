/*
 * Pairs an MIDP Command with an Android Drawable for display; the drawable stays null until
 * setImage is called.
 */
package com.lannonia.droidbridge.device.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.IImage;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class AndroidCommandUI implements CommandUI {

    private MIDLetManager manager;

    private Activity activity;

    private Command command;

    private Drawable drawable;

    public AndroidCommandUI(MIDLetManager manager, Command command) {
        this.manager = manager;
        this.activity = manager.getActivity();
        this.command = command;

    }

    public Command getCommand() {
        return command;
    }

    /**
     * The Image must be an IImage; each call replaces the drawable with a new BitmapDrawable that
     * wraps its bitmap.
     */
    public void setImage(Image image) {
        drawable = new BitmapDrawable(((IImage) image).getBitmap());
    }

    public Drawable getDrawable() {
        return drawable;
    }

}
