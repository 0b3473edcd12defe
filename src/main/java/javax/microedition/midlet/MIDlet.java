/*
 * Base of every MIDlet. Its constructor registers an access object with MIDletBridge that forwards
 * the three life-cycle calls to the subclass. The final methods pass the MIDlet's own requests to
 * MIDLetManager or to the emulator held by MIDletBridge. The destroyed flag is shared by
 * notifyDestroyed and the access object, so destroyApp runs at most once.
 */
package javax.microedition.midlet;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.ui.MIDletAccess;
import com.lannonia.droidbridge.device.ui.MIDletBridge;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The base class of a MIDlet. The MIDLetManager drives its life cycle through
 * the MIDletAccess registered in MIDletBridge.
 */
public abstract class MIDlet {

    /**
     * Starts false and is only ever set to true, by the forwarded destroyApp or by
     * notifyDestroyed; it is never reset.
     */
    private boolean destroyed;

    protected MIDlet() {
        MIDletBridge.registerMIDletAccess(this, new MIDletAccess() {
            public void startApp() throws MIDletStateChangeException {
                MIDlet.this.startApp();
            }

            public void pauseApp() {
                MIDlet.this.pauseApp();
            }

            public void destroyApp(boolean isUnconditional) throws MIDletStateChangeException {
                // a MIDlet that announced its own end is not destroyed again
                if (!destroyed) {
                    // Set before the subclass call, so a destroyApp that throws, or that calls
                    // notifyDestroyed itself, is still not run a second time.
                    destroyed = true;
                    MIDlet.this.destroyApp(isUnconditional);
                }
            }
        });
    }

    protected abstract void startApp() throws MIDletStateChangeException;

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

    public final String getAppProperty(String key) {
        return MIDletBridge.getDroidEmulator().getAppProperty(key);
    }

    /**
     * Marks the MIDlet destroyed before telling the manager, so the manager's later shutdown finds
     * the flag set and skips destroyApp.
     */
    public final void notifyDestroyed() {
        destroyed = true;
        MIDLetManager.getInstance().notifyMIDletDestroyed();
    }

    public final void notifyPaused() {
        MIDLetManager.getInstance().notifyMIDletPaused();
    }

    public final void resumeRequest() {
        MIDLetManager.getInstance().resumeMIDletRequest();
    }

    public final boolean platformRequest(String URL) throws ConnectionNotFoundException {
        return MIDletBridge.getDroidEmulator().platformRequest(URL);
    }

    public final int checkPermission(String permission) {
        return MIDletBridge.getDroidEmulator().checkPermission(permission);
    }
}
