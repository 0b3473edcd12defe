package sk.minotra;

import javax.microedition.midlet.MIDlet;

/**
 * The FakeCall MIDlet: shows the timer screen.
 */
public final class FakeCall extends MIDlet {

	private static FakeCall midlet = null;

	private TimerScreen timerScreen = null;

	public FakeCall() {
		midlet = this;
	}

	@Override
	protected final void startApp() {
		if (timerScreen == null) {
			timerScreen = new TimerScreen(this);
		} else {
			timerScreen.onResume();
			timerScreen.showMenu();
		}
	}

	@Override
	protected final void pauseApp() {
		if (timerScreen != null)
			timerScreen.onPause();
	}

	@Override
	protected final void destroyApp(boolean unconditional) {
		if (AudioManager.instance != null)
			AudioManager.instance.stop();
	}

	/**
	 * Ends the MIDlet; called from the quit dialog's worker thread.
	 */
	public static void quit() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
}
