/*
 * Shows an MIDP Alert as an Android AlertDialog and turns each way that dialog closes into alert
 * events. showDialog, reached through attachToAndroidUI, picks an icon from the alert type and
 * builds the dialog, with the indicator gauge if there is one. It then hooks the dismiss listener,
 * posts a timeout if the alert has one, and shows the dialog. The isDismissed flag, used under
 * MIDletScreen.LOCK, records whether the current closing was already handled. The alert's first
 * command is dispatched once when the user or the timeout closes the dialog, and not at all when
 * the MIDlet closes it.
 */
package com.lannonia.droidbridge.device.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.device.android.AndroidGaugeUI;
import com.lannonia.droidbridge.device.interfaces.AlertUI;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

public class AndroidAlertUI extends AndroidDisplayableUI implements AlertUI {

    private static final String TAG = "AndroidAlertUI";

    protected TextView alertTextView;

    private AlertDialog mAlertDialog;

    /**
     * Same object as displayable, kept with its concrete type, since the constructor passes the
     * alert to both.
     */
    private Alert mAlert;

    /**
     * True once the current dialog's closing has been handled; reset to false just before each
     * show.
     */
    private boolean isDismissed;

    /**
     * Set only when the dialog is built with an indicator, so that content changes can be
     * forwarded to it.
     */
    private AndroidGaugeUI mGauge;

    public AndroidAlertUI(MIDLetManager manager, Alert alert) {
        super(manager, alert);
        mAlert = alert;
        mGauge = null;
    }

    /**
     * The message is read from the alert only when the dialog is built, so later text does not
     * reach a dialog already showing.
     */
    @Override
    public void setString(String text) {
        // ignore
    }

    @Override
    public void attachToAndroidUI() {
        showDialog();
    }

    @Override
    public void showDialog() {
        AlertType alertType = ((Alert) displayable).getType();

        // A null type falls back to 0 and gets the information icon; values outside 0 to 4 reach
        // the default branch and get the same icon.
        int typeValue = alertType != null ? alertType.getAlertType() : 0;

        // 0 info, 1 warning, 2 error, 3 alarm, 4 confirmation
        switch (typeValue) {
            case 0:
                if (((Alert) displayable).getIndicator() == null) {
                    prepareAlertDialog(android.R.drawable.ic_dialog_info);
                } else {
                    prepareAlertDialogWithProgress(android.R.drawable.ic_dialog_info);
                }
                break;
            case 1:
                if (((Alert) displayable).getIndicator() == null) {
                    prepareAlertDialog(android.R.drawable.stat_sys_warning);
                } else {
                    prepareAlertDialogWithProgress(android.R.drawable.stat_sys_warning);
                }
                break;
            case 2:
                if (((Alert) displayable).getIndicator() == null) {
                    prepareAlertDialog(android.R.drawable.stat_notify_error);
                } else {
                    prepareAlertDialogWithProgress(android.R.drawable.stat_notify_error);
                }
                break;
            case 3:
                if (((Alert) displayable).getIndicator() == null) {
                    prepareAlertDialog(android.R.drawable.ic_lock_idle_alarm);
                } else {
                    prepareAlertDialogWithProgress(android.R.drawable.ic_lock_idle_alarm);
                }
                break;
            case 4:
                if (((Alert) displayable).getIndicator() == null) {
                    prepareAlertDialog(android.R.drawable.ic_menu_edit);
                } else {
                    prepareAlertDialogWithProgress(android.R.drawable.ic_menu_edit);
                }
                break;
            default:
                Log.w(TAG, "unknown alert type: " + typeValue);
                prepareAlertDialog(android.R.drawable.ic_dialog_info);
                break;

        }
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                handleAlertDialogDismissed(dialog);
            }
        });
        // Timeout is in milliseconds: 3000 posts the check 3 seconds later, while Alert.FOREVER
        // posts nothing.
        final int timeout = mAlert.getTimeout();
        if (timeout != Alert.FOREVER) {
            // Captures the dialog being shown, so the delayed check can tell whether a newer
            // dialog has replaced it since.
            final AlertDialog alertDialog = mAlertDialog;
            manager.getExtraHandler().postDelayed(new Runnable() {
                public void run() {
                    handleAlertTimeout(alertDialog);
                }

            }, timeout);
        }
        isDismissed = false;
        mAlertDialog.show();

    }

    /**
     * Closes the dialog only if it is still current and the alert still has a finite timeout,
     * since either may change during the delay. Passing false leaves isDismissed unset, so the
     * dismiss listener then dispatches the first command.
     */
    private void handleAlertTimeout(AlertDialog dialog) {
        synchronized (MIDletScreen.LOCK) {
            if ((dialog == mAlertDialog) && (mAlert != null) && (mAlert.getTimeout() != Alert.FOREVER)) {
                stopDialog(false);
            }
        }
    }

    /**
     * Dispatches the first command only if no other path has handled this closing, as when the
     * user cancels. After an OK press or stopDialog(true) the flag is already set. The display is
     * notified of the dismissal either way.
     */
    private void handleAlertDialogDismissed(DialogInterface dialog) {
        synchronized (MIDletScreen.LOCK) {
            if (!isDismissed) {
                // user dismissed the dialog
                isDismissed = true;
                dispatchAlertCommand(0);
            }
            manager.getDisplayAccess().notifyAlertDismissed(mAlert);
        }
    }

    /**
     * The OK button dispatches the first command, which sets isDismissed, so the dismiss callback
     * that follows does not dispatch it again.
     */
    private void prepareAlertDialog(int iconId) {

        mAlertDialog = new AlertDialog.Builder(activity).setIcon(iconId).setTitle(displayable.getTitle()).setMessage(mAlert.getString())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dispatchAlertCommand(0);
                    }

                }).create();
    }

    /**
     * Requires a non-null indicator whose ItemUI is an AndroidGaugeUI.
     */
    private void prepareAlertDialogWithProgress(int iconId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(iconId);
        builder.setTitle(displayable.getTitle());

        builder.setMessage(mAlert.getString());

        mGauge = (AndroidGaugeUI) mAlert.getIndicator().getItemUI();
        builder.setView(mGauge.getView());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dispatchAlertCommand(0);
            }
        });

        mAlertDialog = builder.create();
    }

    /**
     * Marks the closing as handled even when nothing is sent, for example when the alert has no
     * commands.
     */
    private void dispatchAlertCommand(int ndx) {
        synchronized (MIDletScreen.LOCK) {
            isDismissed = true;

            if (mAlert != null) {
                Vector<Command> cmds = mAlert.getCommands();
                if (cmds != null && cmds.size() > ndx) {
                    Command cmd = cmds.get(ndx);

                    manager.getDisplayAccess().dispatchCommand(cmd, mAlert);
                }
            }
        }
    }

    /**
     * Assumes showDialog has already built mAlertDialog. With true, the flag is set first, so the
     * listener only notifies the display. With false, as from the timeout, the listener also
     * dispatches the first command.
     */
    @Override
    public void stopDialog(boolean dismissedByMIDlet) {
        synchronized (MIDletScreen.LOCK) {
            if (!isDismissed) {
                if (dismissedByMIDlet) {
                    isDismissed = true;
                }
                mAlertDialog.dismiss();
            }
        }
    }

    @Override
    public void itemContentsChanged(Item item) {
        if (mGauge != null) {
            mGauge.itemContentsChanged(item);
        }
    }

}
