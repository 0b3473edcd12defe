package com.lannonia.droidbridge.device.android;

import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.os.Handler;
import android.os.Looper;

import com.lannonia.droidbridge.crashreporter.CrashReporter;
import com.lannonia.droidbridge.device.interfaces.DisplayableUI;

/**
 * AndroidEventDispatcher: a dedicated looper thread that serializes event
 * handling during execution.
 */

public class AndroidEventDispatcher {
	
	final private static String DISPATCHER_THREAD_NAME = "EventDispatcher";
	
    /*
     * Interthread synchronization
     */
    
    private Handler mHandler;
    
    private Looper mEventLooper;
    
    private PaintEvent mScheduledPaintEvent = null;
    private PointerDraggedEvent mScheduledPointerDraggedEvent = null;
    
    /**
     * Boolean flag wrapper object.
     * Synchronization aid to check for completeness of events fired on the event dispatcher thread.
     */
    private static class BooleanFlag {
    	public boolean flag;
    }
    
 
	
	 /*
     * Constructor
     */
    
    
    
	public AndroidEventDispatcher()
	{
		
		initLooperThread();
	}
	
	
	/*
	 * Interthread communication
	 */
	 public void  putEvent(Runnable event) {
	    // events after cancel() (e.g. the window going away on exit) are dropped
	    if (mHandler != null)
	        mHandler.post(event);
	}
	 
	 public synchronized void putPaintEvent(PaintEvent event) {
		 //try to union with a currently scheduled paint event
		 if (mScheduledPaintEvent != null) {
			 mScheduledPaintEvent.union(event);
		 }
		 else {
			 mScheduledPaintEvent = event;
			 mHandler.post(event);
		 }
	 }
	 
	 public synchronized void putPointerDraggedEvent(PointerDraggedEvent event) {
		 if (mScheduledPointerDraggedEvent == null) {
			 mScheduledPointerDraggedEvent = event;
			 mHandler.post(event);
		 } else {
			 mScheduledPointerDraggedEvent.x = event.x;
			 mScheduledPointerDraggedEvent.y = event.y;
		 }
		 
	 }

    public void cancel() {
        
        terminateLooperThread();
    }
    
    /*
	 * Runs the pending paint event; from other threads, waits until it has run
	 * on the event dispatcher thread.
	 */
	public void serviceRepaints() 
	{
			
        //are we on the event thread himself ?
        //yes? Then synchronously call the service method and immediately return
        if (isEventDispatcherThread()) {
        	final PaintEvent paintEvent = mScheduledPaintEvent;
        	if (paintEvent != null)
        		paintEvent.run(); //this is running on the event dispatchar thread! 
        }
        else {
			final PaintEvent paintEvent = mScheduledPaintEvent;
        	// with none scheduled, a paint event may be running now: wait for it too
        	if (mHandler != null) {
                // the event thread is active (paint event queueing active)
            	// ==> we have to schedule a dispatching
            	// to the event thread and synchronize
		    	// using wait/notifiy to prevent external
            	// ressources from source corruption.
				final BooleanFlag done = new BooleanFlag();
				done.flag = false;
				
				mHandler.post(new Runnable() {
					public void run() {
                        if (paintEvent != null)
                            paintEvent.run();
						synchronized(done) {
							done.flag = true;
							done.notify();
						}
					}
				});
				//now wait for safe completion!
				synchronized(done) {
					if (!done.flag) {
						try {done.wait();} catch (InterruptedException ie) {}
					}
				}
            }
        }
        
	}
	
    /**
     * Check if current thread is event dispatcher worker thread.
     * 
     * @return true if current thread is event dispatch thread.
     */
    public boolean isEventDispatcherThread() {
        if (mHandler == null)
            return false;

        Looper looper = mHandler.getLooper();
        if (looper == null)
            return false;

        return Thread.currentThread() == looper.getThread();
    }
    
    

    public Looper getEventLooper() {
        return mEventLooper;
    }
	
    private void initLooperThread() {
        final Object sync = new Object();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                synchronized (sync) {
                    mHandler = new Handler();
                    mEventLooper = mHandler.getLooper();

                    sync.notify();
                }

                /* Report errors thrown while dispatching events and keep looping. */
                while (true) {
                    try {
                        Looper.loop();
                        break; /* If we get here the looper was shut out properly. */
                    } catch (Throwable throwable) {
                        CrashReporter.crashReport(throwable);
                    }
                }
            }
        }, DISPATCHER_THREAD_NAME);
        t.start();

        /* We must wait for the Looper to be initialized to get its handle. */
        synchronized (sync) {
            if (mHandler == null) {
                try {
                    sync.wait();
                } catch (InterruptedException e) {
                    /* Nothing to do here. */
                }
            }
        }
    }
    
    private void terminateLooperThread() {
        if (mHandler != null) {
            Looper looper = mHandler.getLooper();
            looper.quit();
            
            try {
                looper.getThread().join();
            } catch (InterruptedException e) {
                /* Nothing to do here. */
            }
            mHandler = null;
            mEventLooper = null;
        }
    }

    
	public final class PaintEvent implements Runnable {
		private Region mRegion;
        private DisplayableUI mDisplayableUI;
        private boolean mIsValid;
		
		public PaintEvent(DisplayableUI displayableUI, int x, int y, int width, int height) {
			mRegion = new Region(x, y, x+width, y+height);
			if (displayableUI != null) {
             mDisplayableUI = displayableUI;
             mIsValid = true;
         }
		}
		
        public void setValid(boolean valid) {
            mIsValid = valid;
        }

		public final void union(PaintEvent event) {
			mRegion.op(event.mRegion.getBounds(),Region.Op.UNION);
            mDisplayableUI = event.mDisplayableUI;
            mIsValid |= event.mIsValid;
		}

		public void run() {
            synchronized (AndroidEventDispatcher.this) {
                if (mScheduledPaintEvent == this) {
                    mScheduledPaintEvent = null;
                }
                if (!mIsValid) {
                    return;
                }

                mIsValid = false;
            }

			RegionIterator iter = new RegionIterator(mRegion);
			Rect rectToDraw = new Rect();
            boolean shouldUpdate = false;
            while(iter.next(rectToDraw)) {
                if (mDisplayableUI != null) {
                    mDisplayableUI.paint(rectToDraw);
                    shouldUpdate = true;
                }
			}

            if (AndroidDeviceDisplay.sScaleToFit) {
                if (shouldUpdate) {
                    mDisplayableUI.updateSurface(null);
                }
            }
		}
	}

	public class PointerDraggedEvent implements Runnable {
    	protected int x;
    	protected int y;
    	
    	public PointerDraggedEvent(int x, int y) {
    		super();
    		this.x = x;
    		this.y = y;
    	}

    	public void run() {
            synchronized (AndroidEventDispatcher.this) {
                mScheduledPointerDraggedEvent = null;
            }
    		/* we do nothing here, we are just used to synchronize
			* the user code with the screen drawing by queuing one drag event
			**/
    	}
    }
}
