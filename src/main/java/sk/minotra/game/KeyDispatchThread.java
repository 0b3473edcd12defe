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
     * Application key code of event
     */
    private int param;

    /**
     * Type of keyboard event (0 - pressed, 1 - released)
     */
    private short action;

    /**
     * Panel associated with widget receiving event
     */
    private Container target;

    /**
     * Creates dispatch thread instance.
     * 
     * @param key
     *            J2ME key code of keyboard event
     * @param yskey
     *            Application key code of event
     */
    public KeyDispatchThread(GameView game, short action, int key, int yskey) {
        this.game = game;
        this.keyCode = key;
        this.param = yskey;
        this.action = action;

        if (GameView.panelsOf(game).size() == 0)
            target = GameView.rootPanelOf(game);
        else
            target = (Container) GameView.panelsOf(game).elementAt(GameView.panelsOf(game).size() - 1);
    }

    public final void runAction() {
        if (!target.handleKey(action, keyCode, param)) {
            if (keyCode == GameView.leftSoftKey) {
                if (target instanceof Panel && ((Panel) target).getActiveItem() != null) {
                    if (action == 0)
                        ((Panel) target).getActiveItem().sendEvent(((Panel) target).getActiveItem().getListener(), (short) 0);
                } else
                    target.sendEvent(target.getListener(), action == 1 ? (short) 9 : (short) 8);
            } else if (keyCode == GameView.rightSoftKey) {
                if (target instanceof Panel && ((Panel) target).getFocusItem() != null) {
                    if (action == 0)
                        ((Panel) target).getFocusItem().sendEvent(((Panel) target).getFocusItem().getListener(), (short) 0);
                } else
                    target.sendEvent(target.getListener(), action == 1 ? (short) 11 : (short) 10);
            } else if (param == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == GameView.clearKey) {
                target.sendEvent(target.getListener(), action == 1 ? (short) 14 : (short) 15, keyCode, param);
            } else {
                target.sendEvent(target.getListener(), action == 1 ? (short) 17 : (short) 16, keyCode, param);
            }
        }

        if (action == 1)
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
