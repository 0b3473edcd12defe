/*
 * Sends event type 0 to a widget's listener when run on a thread, and passes any Throwable raised
 * along the way to the crash reporter instead of letting it escape run.
 */
package sk.minotra.game;

import com.lannonia.droidbridge.crashreporter.CrashReporter;

/**
 * Wrapper class for sending actions of widgets from a thread
 * 
 * 
 */
@SuppressWarnings("all")
final class ActionTask implements Runnable {

    private final Widget widget;

    ActionTask(Widget widget) {
        this.widget = widget;
    }

    public final void runAction() {
        widget.sendEvent(widget.getListener(), (short) 0);
    }

    @Override
    public final void run() {
        try {
            runAction();
        } catch (Throwable e) {
            CrashReporter.crashReport(e);
        }
    }
}
