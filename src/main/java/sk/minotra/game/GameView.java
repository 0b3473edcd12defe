/*
 * Runs a full-screen canvas that stacks panels above a root container and drives them from a loop
 * thread. showNotify starts the loop and hideNotify stops it. runLoop first waits until paint has
 * recorded the real screen size. Each frame it composites the root and every lower panel into a
 * back buffer, copies that to the screen only when something changed, then draws the top panel
 * directly and flushes. Closing a panel can be deferred through pendingClose until the top panel's
 * phase settles. Key events go to single dispatch threads, and pointer events go straight to the
 * top panel or the root.
 */
package sk.minotra.game;

import com.lannonia.droidbridge.crashreporter.CrashReporter;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable
{
	public static int leftSoftKey = -6;
	public static int rightSoftKey = -7;
	public static int clearKey = -999;
	private static int noAction = -999;

	/**
	 * Static so other classes can read it; it starts at the size parsed below and is replaced by
	 * the real canvas size in paint and sizeChanged.
	 */
	public static int screenWidth;
	public static int screenHeight;

	private static boolean sizeKnown;
	private static boolean initialized;

	/**
	 * Target frame length in milliseconds; runLoop sleeps through whatever part of it a frame did
	 * not use.
	 */
	private int frameDelay;
	/**
	 * While set, key events are dropped and runLoop watches the top panel's phase to either finish
	 * or abandon the close of pendingPanel.
	 */
	private boolean pendingClose;

	private Panel pendingPanel;

	/**
	 * Offscreen image holding the root and lower panels; it is null when no panels are stacked or
	 * creation failed, and then lower layers draw straight to the canvas graphics.
	 */
	private Image backBuffer;
	private Vector panels;
	private Rect2 dirtyRect;
	private Rect2 lastRect;

	private Rect2 clipRect;
	private Thread loopThread;

	private Thread pressThread;
	private Thread releaseThread;

	private boolean paused;
	private Container rootPanel;

	public void closeTopPanel()
	{
		synchronized (panels)
		{
			if (panels.size() > 0)
			{
				requestClose((Panel) panels.elementAt(panels.size() - 1));
			}
		}
	}

	static
	{
		screenWidth = 0;
		screenHeight = 0;

        try
		{
            // Takes the text on either side of the x as width and height, giving 240 and 400; a
            // parse failure leaves both at 0.
            screenWidth = Integer.valueOf("240x400".substring(0, "240x400".indexOf("x")));
            screenHeight = Integer.valueOf("240x400".substring("240x400".indexOf("x") + 1));
		}
        catch (Exception e)
		{
		}

        if (leftSoftKey == -999)
			leftSoftKey = 9;
        
        if (rightSoftKey == -999)
			rightSoftKey = 10;

		sizeKnown = false;
		initialized = false;
	}

	private static void sleepFor(int delay)
	{
		try
		{
			Thread.sleep(delay);
		}
		catch (Exception e)
		{
		}
	}

	public final Panel findModalPanel(int index)
	{
		synchronized (panels)
		{
			Panel panel;

			for (int i = 0; i < panels.size(); i++)
			{
				panel = (Panel) panels.elementAt(i);

				if (panel.getIndex() == 1)
					return panel;
			}

			panel = null;

			return panel;
		}
	}

	/**
	 * A panel with an action target is only deactivated here and stays on the stack; runLoop
	 * removes it once the top panel reports phase 3, or drops the close at phase 0.
	 */
	private void requestClose(Panel p)
	{
		if (p.getActionTarget() != null)
		{
			pendingClose = true;
			pendingPanel = p;
			p.setActive(false);
		}
		else
		{
			removePanel(p);
			pendingClose = false;
		}
	}

	private void removePanel(Panel p)
	{
		pendingClose = false;
		pendingPanel = null;

		synchronized (panels)
		{
			panels.removeElement(p);

			if (panels.size() == 0)
			{
				backBuffer = null;
			}

			for (int i = 0; i < panels.size(); i++)
			{
				p.invalidate();
			}

			rootPanel.invalidate();
		}
	}

	public final void pushPanel(Panel p)
	{
		ensureBackBuffer();

		synchronized (panels)
		{
			panels.addElement(p);

			p.setActive(true);

			// A panel with a listener starts with pendingClose set, which blocks keys until
			// runLoop sees the top panel's phase reach 0 or 3.
			if (p.getListener() != null)
				pendingClose = true;
		}
	}

	/**
	 * Returns false and leaves backBuffer null when creating the image throws; any Throwable is
	 * swallowed.
	 */
	private boolean ensureBackBuffer()
	{
		boolean flag = false;

		try
		{
			if (backBuffer == null)
				backBuffer = Image.createImage(screenWidth, screenHeight);

			flag = true;
		}
		catch (Throwable t)
		{
		}

		return flag;
	}

	public GameView(BoundsProvider context)
	{
		super(false);
		
		frameDelay = 50;
		pendingClose = false;
		backBuffer = null;
		clipRect = new Rect2(0, 0, screenWidth, screenHeight);
		paused = false;
		
		// The root draws through the GameCanvas offscreen graphics, which reach the display only
		// through flushGraphics.
		Container container = new Container(context, getGraphics());
		container.setBounds(new Rect2(0, 0, screenWidth, screenHeight));
		panels = new Vector();
		rootPanel = container;
	}

	public final void runLoop()
	{
		Thread thread = Thread.currentThread();
		Panel previousPanel = null;

		rootPanel.invalidate();
		
		while (!sizeKnown)
		{
			try
			{
				Thread.yield();
			}
			catch (Exception e)
			{
			}
		}

		// initialized is static, so root sizing and event 21 happen once per process, not once per
		// loop thread.
		if (!initialized)
		{
			clipRect = new Rect2(0, 0, screenWidth, screenHeight);
			rootPanel.setBounds(new Rect2(0, 0, screenWidth, screenHeight));
			rootPanel.sendEvent(rootPanel.getListener(), (short) 21);
			initialized = true;
		}

		while (loopThread == thread)
		{
			long frameStart = System.currentTimeMillis();
			Panel currentPanel;

			Object target;

			try
			{
				dirtyRect = null;

				if (panels.size() > 0)
				{
					synchronized (panels)
					{
						int j = panels.size() - 1;
						currentPanel = (Panel) panels.elementAt(j);

						if (backBuffer != null)
							target = backBuffer.getGraphics();
						else
							target = rootPanel.getGraphics();

						// A new top panel forces the root and every lower panel to repaint in
						// full. Without a back buffer, a moved or locked top panel does the same.
						if ((previousPanel != currentPanel) || ((backBuffer == null) && ((!currentPanel.getBounds().sameAs(lastRect)) || (currentPanel.isLocked()))))
						{
							rootPanel.invalidate();

							for (int k = 0; k < j; k++)
								((Panel) panels.elementAt(k)).invalidate();

						}

						Object area = rootPanel.paint((Graphics) target, clipRect);

						if (area != null)
							dirtyRect = new Rect2(rootPanel.getVisibleArea());

						rootPanel.refreshAll();

						for (int k = 0; k < j; k++)
						{
							Panel panel = (Panel) panels.elementAt(k);

							// A lower panel under an already dirty area is invalidated so it
							// redraws over what was just painted beneath it.
							if ((dirtyRect != null) && (dirtyRect.intersects(panel.getBounds())))
							{
								panel.invalidate();
							}

							area = panel.paint((Graphics) target, clipRect);

							if (area != null)
							{
								if (dirtyRect == null)
									dirtyRect = new Rect2(panel.getVisibleArea());
								else
									dirtyRect.union(panel.getVisibleArea());
							}

							panel.refreshAll();
						}

						if ((dirtyRect != null) && (backBuffer != null))
							rootPanel.sendEvent(rootPanel.getListener(), (short) 12);

						// The screen copy is refreshed when anything was painted, the top panel
						// changed or is locked, or its bounds differ from lastRect. An unchanged,
						// unlocked panel at the same bounds with no dirty area skips the copy.
						int m = (dirtyRect != null) || (previousPanel != currentPanel) || (currentPanel.isLocked()) ? 1 : 0;
						m = (m == 0) && (currentPanel.getBounds().sameAs(lastRect)) ? 0 : 1;
						if (m != 0)
						{
							if (backBuffer != null)
							{
								rootPanel.getGraphics().setClip(0, 0, screenWidth, screenHeight);
								rootPanel.getGraphics().drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

								if (dirtyRect == null)
									dirtyRect = new Rect2(clipRect);
							}

							currentPanel.invalidate();
							currentPanel.unlock();
						}
					}

					Object topArea = currentPanel.paint(rootPanel.getGraphics(), clipRect);

					if (topArea != null)
					{
						if (dirtyRect == null)
							dirtyRect = new Rect2(currentPanel.getVisibleArea());
						else
							dirtyRect.union(currentPanel.getVisibleArea());
					}

					if (dirtyRect != null)
					{
						flushGraphics();
					}

					// Phase 3 finishes a deferred close, phase 0 abandons it, and any other phase
					// keeps waiting.
					if (pendingClose)
					{
						if (currentPanel.getPhase() == 3)
						{
							removePanel(pendingPanel);
							pendingClose = false;
						}
						else if (currentPanel.getPhase() == 0)
						{
							pendingClose = false;
						}
					}
					else
					{
						synchronized (panels)
						{
							if (!((Panel) panels.elementAt(panels.size() - 1)).isShown())
							{
								requestClose((Panel) panels.elementAt(panels.size() - 1));
							}

						}

					}

					lastRect = new Rect2(currentPanel.getBounds());
					previousPanel = currentPanel;
					currentPanel.tick();
					// With frameDelay 50, a frame that took 12 ms sleeps 38 ms, and one that took
					// 50 ms or more does not sleep.
					long elapsed = System.currentTimeMillis() - frameStart;

					if (elapsed < frameDelay)
						sleepFor((int) (frameDelay - elapsed));
				}
				else
				{
					if (previousPanel != null)
					{
						rootPanel.invalidate();
						previousPanel = null;
					}

					dirtyRect = rootPanel.paint(rootPanel.getGraphics(), clipRect);

					if (dirtyRect != null)
					{
						flushGraphics();
					}

					rootPanel.tick();
					long elapsed = System.currentTimeMillis() - frameStart;

					if (elapsed < frameDelay)
						sleepFor((int) (frameDelay - elapsed));
				}

			}
			catch (Exception e)
			{
				// An exception ends only this frame; invalidating the last painted layer makes the
				// next frame redraw it in full.
				if (previousPanel != null)
				{
					previousPanel.invalidate();
				}
				else
				{
					rootPanel.invalidate();
				}

			}
		}

	}

	public final Panel topPanel()
	{
		Panel top;

		synchronized (panels)
		{
			if (panels.size() > 0)
				top = (Panel) panels.elementAt(panels.size() - 1);
			else
				top = null;

		}

		return top;
	}

	public final Container getRootPanel()
	{
		return rootPanel;
	}

	@Override
	protected final void hideNotify()
	{
		rootPanel.sendEvent(rootPanel.getListener(), (short) 20);
		loopThread = null;
	}

	@Override
	protected final void keyPressed(int keyCode)
	{
		// Only one press dispatcher runs at a time, so presses arriving while it runs or while a
		// close is pending are dropped. Soft keys carry noAction instead of a game action.
		if ((!pendingClose) && (pressThread == null))
		{
			pressThread = new KeyDispatchThread(this, (short) 0, keyCode, keyCode != leftSoftKey && keyCode != rightSoftKey ? getGameAction(keyCode) : noAction);

			pressThread.start();
		}
	}

	@Override
	protected final void keyReleased(int keyCode)
	{
		if ((!pendingClose) && (releaseThread == null))
		{
			releaseThread = new KeyDispatchThread(this, (short) 1, keyCode, keyCode != leftSoftKey && keyCode != rightSoftKey ? getGameAction(keyCode) : noAction);

			releaseThread.start();
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		// The first paint switches to full-screen mode and records the resulting size, which
		// releases runLoop from its wait.
		if (!sizeKnown)
		{
			setFullScreenMode(true);
			
			screenWidth = getWidth();
			screenHeight = getHeight();
			sizeKnown = true;
		}

		super.paint(g);
	}

	@Override
	protected final void pointerDragged(int x, int y)
	{
		Container target;

		// Drags go to the top panel, or to the root when the stack is empty; presses and releases
		// below are routed the same way.
		if (panels.size() == 0)
			target = rootPanel;
		else
			target = (Container) panels.elementAt(panels.size() - 1);

		target.pointerDragged(x, y);
	}

	@Override
	protected final void pointerPressed(int x, int y)
	{
		super.pointerPressed(x, y);

		Container target;

		if (panels.size() == 0)
			target = rootPanel;
		else
			target = (Container) panels.elementAt(panels.size() - 1);

		target.pointerPressed(x, y);
	}

	@Override
	protected final void pointerReleased(int x, int y)
	{
		Container target;

		if (panels.size() == 0)
			target = rootPanel;
		else
			target = (Container) panels.elementAt(panels.size() - 1);

		target.pointerReleased(x, y);
	}

	@Override
	public final void run()
	{
		try
		{
			runLoop();
		}
		catch (Throwable t)
		{
			CrashReporter.crashReport(t);
		}
	}

	@Override
	protected final void showNotify()
	{
		rootPanel.sendEvent(rootPanel.getListener(), (short) 19);
		loopThread = new Thread(this);
		loopThread.start();
	}

	@Override
	protected final void sizeChanged(int width, int height)
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		clipRect = new Rect2(0, 0, screenWidth, screenHeight);
		rootPanel.setBounds(new Rect2(0, 0, screenWidth, screenHeight));
		rootPanel.sendEvent(rootPanel.getListener(), (short) 18);
		synchronized (panels)
		{
			for (int i = panels.size() - 1; i >= 0; i--)
			{
				Panel panel = (Panel) panels.elementAt(i);
			}

			if (panels.size() > 0)
			{
				// The buffer is dropped first so ensureBackBuffer recreates it at the new size,
				// and locking the top panel makes runLoop repaint every lower layer.
				backBuffer = null;
				ensureBackBuffer();
				topPanel().invalidate();
				topPanel().lock();
			}

		}

	}

	static Vector panelsOf(GameView view)
	{
		return view.panels;
	}

	static Container rootPanelOf(GameView view)
	{
		return view.rootPanel;
	}

	/**
	 * Empties the release slot so the next key release can start a dispatcher; the thread argument
	 * is not used and the method returns null.
	 */
	static Thread clearReleaseThread(GameView view, Thread thread)
	{
		view.releaseThread = null;
		return null;
	}

	static Thread clearPressThread(GameView view, Thread thread)
	{
		view.pressThread = null;
		return null;
	}

}
