/*
 * Contract between an LCDUI Display and its Android implementation. It exposes the current
 * Displayable and the one current before an alert, drives and services repaints, and routes key
 * and pointer input and commands. Commands can be dispatched as a Command alone, a Command with
 * its Displayable, or an int action. It also takes notifications about layout passes, alert
 * dismissal, titles, visibility, and display size and orientation.
 */
package com.lannonia.droidbridge.device.interfaces;

import com.lannonia.droidbridge.device.android.AndroidDisplayGraphics;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public interface DisplayAccess {

	public Display getDisplay();

	public boolean isFullScreenMode();
	public void setCurrent(Displayable d);
	public Displayable getCurrent();
	public Displayable getCurrentBeforeAlert();
	public void serviceRepaints();
	public void repaint();
	public Image getCanvasOffScreenImage();
	public void dispatchOkCommand();
	public void dispatchRepaint();
	public void dispatchDefaultItemCommand(Item i);
	public Vector<Command> getCommands();
  public void dispatchCommand(Command c);
  public void dispatchCommand(Command c, Displayable d);
  public void dispatchCommand(int action);

	public void notifyLayoutPass();

  public void notifyAlertDismissed(Alert alert);

	public void notifyDisplaySizeAndOrientation(
		int widthDP, int heightDP, boolean isLandscape);

  void notifyTitleChanged(Displayable displayable, String title);

	public void notifyVisibilityChanged(boolean isVisible);

  public void clean();
  
  public void keyPressed(int keyCode);
  public void keyReleased(int keyCode);
  public void keyRepeated(int keyCode);
  public void pointerPressed(int x, int y);
  public void pointerDragged(int x, int y);
  public void pointerReleased(int x, int y);

  AndroidDisplayGraphics getCanvasOffScreenImageGraphics();
}
