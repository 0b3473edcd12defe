/*
 * Creates the platform view for each LCDUI component: canvas, game canvas, form, text box, item
 * with its accessor, command, list and alert. Canvas views come back as plain DisplayableUI.
 * createFormUI returns javax.microedition.lcdui.FormUI, not this package's FormUI.
 */
package com.lannonia.droidbridge.device.interfaces;

import com.lannonia.droidbridge.device.ui.CommandUI;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

public interface UIFactory {
  DisplayableUI createCanvasUI(Canvas canvas);
  DisplayableUI createGameCanvasUI(Canvas canvas);
  javax.microedition.lcdui.FormUI createFormUI(Form form);
  TextBoxUI createTextBoxUI(TextBox tb);
  ItemUI createItemUI(Item item, IItemAccessor accessor);
  public CommandUI createCommandUI(
      Command command);
  public ListUI createListUI(List list);
  public AlertUI createAlertUI(Alert alert);
}
