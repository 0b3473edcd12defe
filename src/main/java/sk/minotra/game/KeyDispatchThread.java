/*
 * Delivers one key press or release to the last panel in GameView's panel list, or to the root
 * panel when that list is empty. It runs on a thread of its own. When the panel does not handle
 * the key, it falls back to soft-key items or to listener events chosen by key and event type.
 * Afterwards it calls GameView's clearReleaseThread or clearPressThread with null, and run passes
 * any Throwable to the crash reporter.
 */
package sk.minotra.game;

import com.lannonia.droidbridge.crashreporter.CrashReporter;

import javax.microedition.lcdui.Canvas;

/**
 * Wrapper class for sending events to widgets from a separate thread.
 * 
 * @hide
 * 
 */
@SuppressWarnings("all")
final class KeyDispatchThread extends Thread {

    private final GameView game;

    /**
     * J2ME key code of keyboard event
     */
    private int keyCode;

    /**
     * Game action of event
     */
    private int gameAction;

    /**
     * Type of keyboard event (0 - pressed, 1 - released)
     */
    private short eventType;

    /**
     * Panel associated with widget receiving event
     */
    private Container target;

    /**
     * Creates dispatch thread instance.
     * 
     * @param keyCode
     *            J2ME key code of keyboard event
     * @param gameAction
     *            Game action of event
     */
    public KeyDispatchThread(GameView game, short eventType, int keyCode, int gameAction) {
        this.game = game;
        this.keyCode = keyCode;
        this.gameAction = gameAction;
        this.eventType = eventType;

        // The target is resolved once here, so panels added or removed after construction do not
        // change where this key goes.
        if (GameView.panelsOf(game).size() == 0)
            target = GameView.rootPanelOf(game);
        else
            target = (Container) GameView.panelsOf(game).elementAt(GameView.panelsOf(game).size() - 1);
    }

    public final void runAction() {
        // Fallbacks run only when the panel's handleKey returns false. For either soft key, a
        // Panel with an item for that key sends the item's event 0, and only on press; otherwise
        // the panel's listener gets event 9 on release or 8 on press for the left key, and 11 or
        // 10 for the right key.
        if (!target.handleKey(eventType, keyCode, gameAction)) {
            if (keyCode == GameView.leftSoftKey) {
                if (target instanceof Panel && ((Panel) target).getLeftSoftKeyItem() != null) {
                    if (eventType == 0)
                        ((Panel) target).getLeftSoftKeyItem().sendEvent(((Panel) target).getLeftSoftKeyItem().getListener(), (short) 0);
                } else
                    target.sendEvent(target.getListener(), eventType == 1 ? (short) 9 : (short) 8);
            } else if (keyCode == GameView.rightSoftKey) {
                if (target instanceof Panel && ((Panel) target).getRightSoftKeyItem() != null) {
                    if (eventType == 0)
                        ((Panel) target).getRightSoftKeyItem().sendEvent(((Panel) target).getRightSoftKeyItem().getListener(), (short) 0);
                } else
                    target.sendEvent(target.getListener(), eventType == 1 ? (short) 11 : (short) 10);
            } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == GameView.clearKey) {
                // Fire, the 5 key and the clear key share events 14 on release and 15 on press;
                // every other key uses 17 and 16. Both forms carry the key code and game action.
                target.sendEvent(target.getListener(), eventType == 1 ? (short) 14 : (short) 15, keyCode, gameAction);
            } else {
                target.sendEvent(target.getListener(), eventType == 1 ? (short) 17 : (short) 16, keyCode, gameAction);
            }
        }

        // eventType 1 counts as a release; any other value is treated as a press here.
        if (eventType == 1)
            GameView.clearReleaseThread(game, null);
        else
            GameView.clearPressThread(game, null);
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
