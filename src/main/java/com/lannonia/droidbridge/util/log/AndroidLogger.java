/*
 * Records one delayed Android method trace on a background thread. startTracing starts the thread,
 * which waits 40 s, traces under "droidbridge" for 10 s, then stops. The thread sets mIsStarted
 * while it runs.
 */
package com.lannonia.droidbridge.util.log;

import android.os.Debug;

public class AndroidLogger {
	private boolean mIsStarted;
	private AndroidLoggerThread mThread;

	public void startTracing() {
		if (!this.mIsStarted) {
			mThread = new AndroidLoggerThread();
			mThread.start();

		}
	}

	class AndroidLoggerThread extends Thread {

		AndroidLoggerThread() {
			super();

			mIsStarted = false;
		}

		public void run() {
			mIsStarted = true;

			try {
				Thread.sleep(40000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Debug.startMethodTracing("droidbridge");
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Debug.stopMethodTracing();

			mIsStarted = false;
		}
	}
}
