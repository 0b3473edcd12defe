/*
 * Drives a countdown timer screen: the constructor installs a GameView whose root panel reports
 * its events here, and handleEvent builds the main panel when the root reports type 21, then
 * routes later events by the owning widget's index. The set time lives in timeValue as minutes *
 * 100 + seconds and moves in 15-second steps through increaseTime and decreaseTime. Starting turns
 * it into an absolute deadline, which updateCountdown compares with the clock on type-7 events to
 * refresh the display or end the countdown. buildMenu makes the modal text dialogs for
 * instructions and quit confirmation. Images load lazily into static fields and are reused
 * afterwards.
 */
package sk.minotra;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.game.Container;
import sk.minotra.game.GameView;
import sk.minotra.game.ListScreen;
import sk.minotra.game.Panel;
import sk.minotra.game.Rect2;
import sk.minotra.game.ValueItem;
import sk.minotra.game.Widget;
import sk.minotra.a.decor.BitmapTextRenderer;
import sk.minotra.a.decor.ColorRenderer;
import sk.minotra.a.decor.FillRenderer;
import sk.minotra.a.decor.FontTextRenderer;
import sk.minotra.a.decor.NinePatchRenderer;
import sk.minotra.a.text.BitmapFont;
import sk.minotra.a.text.Images;
import sk.minotra.a.text.StringTable;
import sk.minotra.a.text.TextLayout;
import sk.minotra.graphics.state.EventListener;
import sk.minotra.graphics.state.SpriteState;

public final class TimerScreen implements EventListener {
	private static Image arrowUpImage, arrowDownImage, backImage, yesImage, noImage;

	private static Sprite skinSprite;

	private static short digitWidths[];

	private static BitmapFont digitFont;

	private static Image bgImage, instrImage, quitImage, playImage, playFastImage, stopImage, muteImage, minusImage, plusImage, numbersImage,
			toolBarImage, toolBar2Image;

	/**
	 * Static, so every TimerScreen shares one view, and each construction replaces it.
	 */
	private static GameView screen = null;

	private static String bgPath = "/bg.png", instrPath = "/btnInstr.png", quitPath = "/btnQuit.png", playPath = "/btnPlay.png", playFastPath = "/btnPlay2.png", stopPath = "/btnStop.png",
			mutePath = "/btnMute.png", minusPath = "/btnMinus.png", plusPath = "/btnPlus.png", numbersPath = "/numbers.png", toolBarPath = "/toolBar.png",
			toolBar2Path = "/toolBar2.png", arrowUpPath = "/mArrowU.png", arrowDownPath = "/mArrowD.png", backPath = "/btnBack.png", yesPath = "/btnYes.png",
			noPath = "/btnNo.png", skinPath = "/dcSkin.png";

	/**
	 * Starting values equal the 30-pixel row of the metrics switch in handleEvent; that switch
	 * overwrites them once the digit image's height is known.
	 */
	private static short padding = 6, columnGap = 10, letterSpacing = 10, spaceWidth = 13;

	/**
	 * Stays null until the root panel's type-21 event; buildMenu and the main panel both depend on
	 * it, so no dialog may be built earlier.
	 */
	private BitmapTextRenderer layer; // text renderer shared by the screen's items

	private MIDlet midlet = null;

	private StringTable strings;

	private boolean paused = false;

	/**
	 * Encoded as minutes * 100 + seconds, so the seconds part is always 0, 15, 30 or 45;
	 * increaseTime caps it at 9945, which is 99:45.
	 */
	private int timeValue = 0;

	/**
	 * Absolute time in milliseconds; 0 means no countdown is running, and every time-editing path
	 * checks that first.
	 */
	private long deadline = 0;

	/**
	 * Glyph order for digitFont, so slice n of the numbers image must show digit n.
	 */
	private static char digits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	/**
	 * The screen becomes the current Displayable immediately, but its widgets are only built
	 * later, when the root panel (index 0) raises event type 21.
	 */
	public TimerScreen(MIDlet midlet) {
		this.midlet = midlet;

		strings = new StringTable(midlet, "/m.csr");

		screen = new GameView(new FillRenderer());
		screen.getRootPanel().setIndex(0);
		screen.getRootPanel().setListener(this);

		// Both objects are created for their constructors' effects only; audio is reached later
		// through AudioManager.instance.
		new AudioManager();
		new VibratorSettings();

		Display.getDisplay(this.midlet).setCurrent(screen);
	}

	// formats a minutes * 100 + seconds value as "MM SS"
	private static String formatTime(int minutesSeconds) {
		// Pads each part to two digits: 130 gives "01 30" and 5 gives "00 05"; a minutes part of
		// 100 or more would print three digits.
		return (minutesSeconds / 100 < 10 ? "0" : "") + minutesSeconds / 100 + " " + (minutesSeconds % 100 < 10 ? "0" : "") + minutesSeconds % 100;
	}

	/**
	 * Builds a modal dialog that shows text in a scrollable list with up and down arrows and up to
	 * two soft-key buttons. An action of -1 leaves that button out, and a button's value must then
	 * be an Image, because its size is read from it. Indices follow one scheme: 101 is the panel,
	 * 102 the list, 103 and 104 the arrows, and the action numbers are handled in handleEvent.
	 */
	private Panel buildMenu(String text, int leftAction, Object leftValue, int rightAction, Object rightValue) {
		NinePatchRenderer modalBox = new NinePatchRenderer();

		if (skinSprite == null) {
			// The skin is cut into a 3 x 3 grid of frames and cached, so every dialog shares one
			// sprite.
			skinSprite = Images.createSprite(Images.loadImage(skinPath), 3, 3);
		}

		modalBox.setSprite(skinSprite);
		modalBox.setColor(0xFFFFFF);

		Panel modalPanel = new Panel(modalBox, screen.getRootPanel().getGraphics());

		modalPanel.setIndex(101);
		modalPanel.setListener(this);
		modalPanel.setActionTarget(this);

		ValueItem upButton = new ValueItem(layer, false);

		if (arrowUpImage == null) {
			arrowUpImage = Images.loadImage(arrowUpPath);
		}

		upButton.setIndex(103);
		upButton.setValue(arrowUpImage);
		upButton.setListener(this);
		modalPanel.addChild(upButton);

		ValueItem downButton = new ValueItem(layer, false);

		if (arrowDownImage == null) {
			arrowDownImage = Images.loadImage(arrowDownPath);
		}

		downButton.setIndex(104);
		downButton.setValue(arrowDownImage);
		downButton.setListener(this);
		modalPanel.addChild(downButton);

		ColorRenderer plainLayout = new ColorRenderer();
		plainLayout.setColor(0xFFFFFF);
		NinePatchRenderer boxRenderer = new NinePatchRenderer();
		boxRenderer.setColor(0xFFFFFF);
		ListScreen textList = new ListScreen(boxRenderer, modalPanel.getGraphics());
		textList.setIndex(102);
		textList.setListener(this);
		modalPanel.addChild(textList);

		// Buttons are added in this pass and placed in the next one, where their images' sizes are
		// read.
		if (leftAction != -1) {
			ValueItem leftButton = new ValueItem(layer, false);

			leftButton.setIndex(leftAction);
			leftButton.setListener(this);
			leftButton.setValue(leftValue);
			leftButton.setForced(true);
			modalPanel.addChild(leftButton);
			modalPanel.setLeftSoftKeyItem(leftButton);
		}

		if (rightAction != -1) {
			ValueItem rightButton = new ValueItem(layer, false);

			rightButton.setIndex(rightAction);
			rightButton.setListener(this);
			rightButton.setValue(rightValue);
			rightButton.setForced(true);
			modalPanel.addChild(rightButton);
			modalPanel.setRightSoftKeyItem(rightButton);
		}

		int bLHeight = 0, bRHeight = 0;
		Image img;

		if (leftAction != -1) {
			ValueItem leftButton = (ValueItem) modalPanel.findChildByIndex(leftAction);
			img = (Image) leftButton.getValue();

			leftButton.setBounds(new Rect2(0, GameView.screenHeight - img.getHeight(), img.getWidth(), img.getHeight()));
			bLHeight = leftButton.getBounds().height;
		}

		if (rightAction != -1) {
			ValueItem rightButton = (ValueItem) modalPanel.findChildByIndex(rightAction);
			img = (Image) rightButton.getValue();

			rightButton.setBounds(new Rect2(GameView.screenWidth - img.getWidth(), GameView.screenHeight - img.getHeight(), img.getWidth(), img.getHeight()));
			bRHeight = rightButton.getBounds().height;
		}

		// The panel is inset by padding on all sides and leaves room for one button row, using the
		// right button's height when it exists; for example, a 240 x 320 screen, padding 6 and a
		// 30-pixel right button give 228 x 278.
		modalPanel.setBounds(new Rect2(padding, padding, GameView.screenWidth - 2 * padding, GameView.screenHeight - 2 * padding - (rightAction != -1 ? bRHeight : bLHeight)));

		Rect2 modalBoxBounds = modalPanel.getContext().getBounds(modalPanel);

		// Each arrow is placed with its left edge at the horizontal centre, not centred on it; its
		// width comes from the up image and its height from the down image.
		int width = arrowUpImage.getWidth(), height = arrowDownImage.getHeight();

		modalPanel.findChildByIndex(103).setBounds(new Rect2(modalBoxBounds.left + modalBoxBounds.width / 2, modalBoxBounds.top, width, height));
		modalPanel.findChildByIndex(104).setBounds(
				new Rect2(modalBoxBounds.left + modalBoxBounds.width / 2, modalBoxBounds.top + modalBoxBounds.height - height, width, height));
		// The list fills the gap between the two arrows, so its height is the box's height minus
		// two arrow heights.
		modalPanel.findChildByIndex(102).setBounds(new Rect2(modalBoxBounds.left, modalBoxBounds.top + height, modalBoxBounds.width, modalBoxBounds.height - height * 2));

		// Used only to ask boxRenderer for the inner area the text may occupy.
		Widget container = new Container(boxRenderer, modalPanel.getGraphics());
		container.setBounds(new Rect2(textList.getContentBounds()));

		FontTextRenderer textLayer = new FontTextRenderer();
		textLayer.setBackgroundColor(0xFFFFFF);
		textLayer.clearTextColor(0x000000);
		textLayer.setFont(Font.getDefaultFont());

		TextLayout layout = new TextLayout();
		layout.setGap(10);
		layout.registerRenderer("r1", textLayer);

		// The text is split into widgets positioned inside that area, with 10 pixels between them;
		// the loop records the furthest right and bottom edges as it moves each widget into the
		// list.
		Enumeration result = layout.layout(text, boxRenderer.getBounds(container)).elements();
		Widget w;
		int rightSize = 0, bottomSize = 0;

		while (result.hasMoreElements()) {
			w = (Widget) result.nextElement();

			if (w.getBounds().getRight() > rightSize)
				rightSize = w.getBounds().getRight();
			if (w.getBounds().getBottom() > bottomSize)
				bottomSize = w.getBounds().getBottom();

			textList.addChild(w);

		}

		// Recomputes how far the list can scroll, now that all its children are present.
		textList.updateScrollLimit();

		// Spare room is the area's size minus the extent the text reached; for example, an area of
		// width 200 starting at left 10, with text ending at right 170, gives 200 - 160 = 40.
		int wSpace = boxRenderer.getBounds(container).width - (rightSize - boxRenderer.getBounds(container).left);
		int hSpace = boxRenderer.getBounds(container).height - (bottomSize - boxRenderer.getBounds(container).top);

		// shrink the dialog around the text when it fits
		if (wSpace >= 0 && hSpace >= 0) {
			Rect2 r = modalPanel.getBounds();

			// Half of the spare room goes on each side, so a wSpace of 40 moves the panel 20
			// pixels right and makes it 40 narrower.
			modalPanel.setBounds(new Rect2(r.left + wSpace / 2, r.top + hSpace / 2, r.width - wSpace, r.height - hSpace));

			ListScreen iList = (ListScreen) modalPanel.findChildByIndex(102);

			// The list takes the shrunk panel's inner bounds; its content is shifted by half the
			// spare room, and its bounds and content bounds are then moved back by the same half.
			iList.setBounds(modalPanel.getContext().getBounds(modalPanel));
			iList.translate(wSpace / 2, hSpace / 2);
			iList.getContentBounds().left -= wSpace / 2;
			iList.getContentBounds().top -= hSpace / 2;
			iList.getBounds().left -= wSpace / 2;
			iList.getBounds().top -= hSpace / 2;
		}
		return modalPanel;
	}

	/**
	 * Does nothing unless a countdown is running. While time remains, the display shows the rest
	 * rounded down to seconds: 90500 ms gives minutes = 1 * 100, plus 90 % 60 = 30, so 130 and "01
	 * 30". Once the deadline has passed, it plays audio, clears the time and resets the mute and
	 * toolbar images.
	 */
	private void updateCountdown() {
		if (deadline != 0) {
			if (deadline > System.currentTimeMillis()) {
				ValueItem timer = (ValueItem) screen.findModalPanel(1).findChildByIndex(9);
				long ms = (deadline - System.currentTimeMillis()), minutes = ms / 1000 / 60 * 100;

				timer.setValue(formatTime((int) (minutes + ms / 1000 % 60)));
			} else {
				AudioManager.instance.play(0, -1);

				deadline = 0;
				timeValue = 0;

				if (muteImage == null) {
					muteImage = Images.loadImage(mutePath);
				}

				// Showing muteImage on index 5 blocks increaseTime until that button is pressed
				// again, which takes the branch that stops the audio.
				ValueItem mute = (ValueItem) screen.findModalPanel(1).findChildByIndex(5);

				mute.setValue(muteImage);

				ValueItem timer = (ValueItem) screen.findModalPanel(1).findChildByIndex(9);

				timer.setValue(formatTime(timeValue));

				if (toolBarImage == null) {
					toolBarImage = Images.loadImage(toolBarPath);
				}

				ValueItem toolBar = (ValueItem) screen.findModalPanel(1).findChildByIndex(6);

				toolBar.setValue(toolBarImage);
			}

			// Marks the main panel (index 1) for redrawing.
			screen.findModalPanel(1).invalidate();
		}
	}

	/**
	 * Adds 15 seconds, rolling 45 seconds over to the next minute: 45 + 55 = 100, which is 01:00.
	 * It is ignored while the alarm image is shown, while a countdown runs, or at 9945 or above.
	 */
	private void increaseTime() {
		ValueItem mute = (ValueItem) screen.findModalPanel(1).findChildByIndex(5);

		if (mute.getValue() != muteImage) {
			// The first step up from zero switches the centre button to the play image.
			if (timeValue == 0) {
				if (playImage == null) {
					playImage = Images.loadImage(playPath);
				}

				mute.setValue(playImage);
			}

			if (timeValue < 9945 && deadline == 0) {
				timeValue += timeValue % 100 == 45 ? 55 : 15;

				ValueItem timer = (ValueItem) screen.findModalPanel(1).findChildByIndex(9);

				timer.setValue(formatTime(timeValue));
				screen.findModalPanel(1).invalidate();
			}
		}
	}

	/**
	 * Removes 15 seconds, borrowing a minute at a whole minute: 100 - 55 = 45, which is 00:45. It
	 * is ignored at zero or while a countdown runs.
	 */
	private void decreaseTime() {
		if (timeValue > 0 && deadline == 0) {
			timeValue -= timeValue % 100 == 0 ? 55 : 15;

			// Back at zero, the centre button returns to the playFast image, the same one it
			// starts with.
			if (timeValue == 0) {
				if (playFastImage == null) {
					playFastImage = Images.loadImage(playFastPath);
				}

				ValueItem mute = (ValueItem) screen.findModalPanel(1).findChildByIndex(5);

				mute.setValue(playFastImage);
			}

			ValueItem timer = (ValueItem) screen.findModalPanel(1).findChildByIndex(9);

			timer.setValue(formatTime(timeValue));

			screen.findModalPanel(1).invalidate();
		}
	}

	public final void showMenu() {
		Display.getDisplay(midlet).setCurrent(screen);
	}

	@Override
	public final void handleEvent(SpriteState event) {
		Panel panel;

		switch (event.getOwner().getIndex()) {
			case 0:
				if (event.getType() == 21) {
					if (numbersImage == null)
						numbersImage = Images.loadImage(numbersPath);

					// layout metrics depend on the size of the digit images
					switch (numbersImage.getHeight()) {
						// Each known digit-image height picks a matching set of metrics; any other
						// height leaves the previous values in place.
						case 61:
							padding = 9;
							columnGap = 10;
							letterSpacing = 20;
							spaceWidth = 25;
							break;
						case 39:
							padding = 6;
							columnGap = 10;
							letterSpacing = 14;
							spaceWidth = 18;
							break;
						case 30:
							padding = 6;
							columnGap = 10;
							letterSpacing = 10;
							spaceWidth = 13;
							break;
						case 22:
							padding = 3;
							columnGap = 5;
							letterSpacing = 8;
							spaceWidth = 8;
							break;
						case 17:
							padding = 1;
							columnGap = 3;
							letterSpacing = 6;
							spaceWidth = 7;
							break;
					}

					// All ten digits get the same width, one tenth of the image; for example, a
					// 200-pixel-wide image gives 20 each.
					int w = numbersImage.getWidth() / 10;

					digitWidths = new short[10];
					for (int s = 0; s < 10; s++)
						digitWidths[s] = (short) w;

					digitFont = new BitmapFont(numbersImage, digits, digitWidths, letterSpacing, spaceWidth);

					layer = new BitmapTextRenderer();
					// Text items draw without a background, so the buttons show only their images
					// or digits.
					layer.disableBackground(-1);
					layer.disableSelectedBackground(-1);

					layer.setFont(digitFont);
					layer.setSelectedFont(digitFont);

					NinePatchRenderer itemsLayout = new NinePatchRenderer();

					panel = new Panel(itemsLayout, screen.getRootPanel().getGraphics());
					panel.setIndex(1);
					panel.setActionTarget(this);

					ValueItem background = new ValueItem(layer, false);
					background.setIndex(2);

					if (bgImage == null)
						bgImage = Images.loadImage(bgPath);

					background.setValue(bgImage);

					ValueItem toolBarButton = new ValueItem(layer, false);
					toolBarButton.setIndex(6);
					toolBarButton.setListener(this);

					if (toolBarImage == null)
						toolBarImage = Images.loadImage(toolBarPath);

					toolBarButton.setValue(toolBarImage);

					ValueItem minusButton = new ValueItem(layer, false);
					minusButton.setIndex(7);
					minusButton.setListener(this);

					if (minusImage == null)
						minusImage = Images.loadImage(minusPath);

					minusButton.setValue(minusImage);

					ValueItem plusButton = new ValueItem(layer, false);
					plusButton.setIndex(8);
					plusButton.setListener(this);

					if (plusImage == null)
						plusImage = Images.loadImage(plusPath);

					plusButton.setValue(plusImage);

					ValueItem timeField = new ValueItem(layer, false);
					timeField.setIndex(9);
					timeField.setValue(formatTime(timeValue));

					ActionButton muteButton = new ActionButton(layer);
					muteButton.setIndex(5);
					muteButton.setListener(this);

					if (playFastImage == null)
						playFastImage = Images.loadImage(playFastPath);

					muteButton.setValue(playFastImage);

					ValueItem instrButton = new ValueItem(layer, false);
					instrButton.setIndex(3);
					instrButton.setListener(this);

					if (instrImage == null)
						instrImage = Images.loadImage(instrPath);

					instrButton.setValue(instrImage);

					ValueItem quitButton = new ValueItem(layer, false);
					quitButton.setIndex(4);
					quitButton.setListener(this);

					if (quitImage == null)
						quitImage = Images.loadImage(quitPath);

					quitButton.setValue(quitImage);

					// Every later lookup goes through findChildByIndex, so these index numbers
					// must stay unique within the panel.
					panel.addChild(background);
					panel.addChild(toolBarButton);
					panel.addChild(minusButton);
					panel.addChild(plusButton);
					panel.addChild(timeField);
					panel.addChild(muteButton);
					panel.addChild(instrButton);
					panel.addChild(quitButton);

					// The instructions and quit buttons also act as the left and right soft keys.
					panel.setLeftSoftKeyItem(instrButton);
					panel.setRightSoftKeyItem(quitButton);

					panel.setBounds(new Rect2(0, 0, GameView.screenWidth, GameView.screenHeight));
					// The background image covers the panel's whole inner area.
					panel.findChildByIndex(2).setBounds(panel.getContext().getBounds(panel));
					panel.findChildByIndex(6).setBounds(
							new Rect2((GameView.screenWidth - toolBarImage.getWidth()) / 2, 0, toolBarImage.getWidth(), toolBarImage.getHeight()));

					// The minus, plus and time field are all placed relative to the toolbar, which
					// is centred at the top.
					Rect2 r = panel.findChildByIndex(6).getBounds();

					panel.findChildByIndex(7).setBounds(
							new Rect2(r.left + columnGap, r.top + (r.height - plusImage.getHeight()) / 2, minusImage.getWidth(), minusImage.getHeight()));
					panel.findChildByIndex(8).setBounds(
							new Rect2(r.getRight() - plusImage.getWidth() - columnGap, r.top + (r.height - plusImage.getHeight()) / 2, minusImage.getWidth(), minusImage
									.getHeight()));
					// The time field spans the full toolbar width, is centred vertically, and is
					// pushed down by a twentieth of the toolbar's height.
					panel.findChildByIndex(9).setBounds(
							new Rect2(r.left, r.top + (r.height - numbersImage.getHeight()) / 2 + r.height / 20, r.width, numbersImage.getHeight()));
					panel.findChildByIndex(5).setBounds(
							new Rect2((GameView.screenWidth - playFastImage.getWidth()) / 2, (GameView.screenHeight - playFastImage.getHeight()) / 2, playFastImage.getWidth(),
									playFastImage.getHeight()));
					panel.findChildByIndex(3).setBounds(
							new Rect2(0, GameView.screenHeight - instrImage.getHeight(), instrImage.getWidth(),
									instrImage.getHeight()));
					panel.findChildByIndex(4).setBounds(
							new Rect2(GameView.screenWidth - quitImage.getWidth(), GameView.screenHeight - quitImage.getHeight(), quitImage.getWidth(), quitImage.getHeight()));

					// The panel is pushed only after every child has bounds.
					screen.pushPanel(panel);
				} else if (event.getType() == 20) {
					onPause();
				} else if (event.getType() == 19)
					onResume();
				break;
			case 1:
				// Each type-7 event on the main panel advances the countdown and then redraws.
				if (event.getType() == 7) {
					updateCountdown();
					event.getOwner().invalidate();
				}
				break;
			case 3:
				if (event.getType() == 0) {
					if (backImage == null) {
						backImage = Images.loadImage(backPath);
					}

					// While the instructions dialog is open, the quit button shows empty text;
					// action 201 puts its image back.
					ValueItem quitButton = (ValueItem) screen.topPanel().findChildByIndex(4);

					quitButton.setValue("");
					screen.pushPanel(buildMenu(strings.getString(2), 201, backImage, -1, null));
				}
				break;
			case 4:
				if (event.getType() == 0) {
					if (yesImage == null) {
						yesImage = Images.loadImage(yesPath);
					}

					if (noImage == null) {
						noImage = Images.loadImage(noPath);
					}

					screen.pushPanel(buildMenu(strings.getString(1), 202, yesImage, 203, noImage));
				}
				break;
			case 5:
				if (event.getType() == 0) {
					// Key 4 or the left direction lowers the time, and key 6 or the right
					// direction raises it; any other key starts, stops or silences.
					if (event.getKeyCode() == Canvas.KEY_NUM4 || event.getGameAction() == Canvas.LEFT) {
						decreaseTime();
					} else if (event.getKeyCode() == Canvas.KEY_NUM6 || event.getGameAction() == Canvas.RIGHT) {
						increaseTime();
					} else {
						if (timeValue > 0) {
							if (deadline == 0) {
								// For example, 130 gives 1 * 60000 + 30 * 1000 = 90000 ms from
								// now.
								deadline = System.currentTimeMillis() + (timeValue / 100) * 60000 + (timeValue % 100) * 1000;

								if (stopImage == null) {
									stopImage = Images.loadImage(stopPath);
								}

								((ValueItem) event.getOwner()).setValue(stopImage);

								if (toolBar2Image == null) {
									toolBar2Image = Images.loadImage(toolBar2Path);
								}

								ValueItem toolBar = (ValueItem) event.getOwner().getParent().findChildByIndex(6);

								toolBar.setValue(toolBar2Image);
							} else {
								// Pressing again during a countdown cancels it and clears the time
								// to zero.
								timeValue = 0;
								deadline = 0;

								if (playFastImage == null) {
									playFastImage = Images.loadImage(playFastPath);
								}

								((ValueItem) event.getOwner()).setValue(playFastImage);

								ValueItem timer = (ValueItem) event.getOwner().getParent().findChildByIndex(9);

								timer.setValue(formatTime(timeValue));

								if (toolBarImage == null) {
									toolBarImage = Images.loadImage(toolBarPath);
								}

								ValueItem toolBar = (ValueItem) event.getOwner().getParent().findChildByIndex(6);

								toolBar.setValue(toolBarImage);
							}
						} else {
							// Reached with no time set, for example after the countdown ended, so
							// this stops the audio and restores the start image, which unblocks
							// increaseTime.
							AudioManager.instance.stop();

							timeValue = 0;
							deadline = 0;

							if (playFastImage == null) {
								playFastImage = Images.loadImage(playFastPath);
							}

							((ValueItem) event.getOwner()).setValue(playFastImage);

							ValueItem timer = (ValueItem) event.getOwner().getParent().findChildByIndex(9);

							timer.setValue(formatTime(timeValue));

							if (toolBarImage == null) {
								toolBarImage = Images.loadImage(toolBarPath);
							}

							ValueItem toolBar = (ValueItem) event.getOwner().getParent().findChildByIndex(6);

							toolBar.setValue(toolBarImage);
						}
					}

					// Redraws the main panel, whichever branch ran.
					event.getOwner().getParent().invalidate();
				}
				break;
			case 7:
				if (event.getType() == 0)
					decreaseTime();
				break;
			case 8:
				if (event.getType() == 0)
					increaseTime();
				break;
			// The dialog also advances the countdown on type 7, so the timer keeps updating while
			// a dialog is on top.
			case 101:
				if (event.getType() == 7)
					updateCountdown();
				break;
			case 201:
				if (event.getType() == 0) {
					if (quitImage == null) {
						quitImage = Images.loadImage(quitPath);
					}

					// The main panel is fetched by index, because the dialog is still the top
					// panel at this point.
					ValueItem quitButton = (ValueItem) screen.findModalPanel(1).findChildByIndex(4);

					quitButton.setValue(quitImage);
					// Closes the instructions dialog only after the quit image is restored.
					screen.closeTopPanel();
				}
				break;
			case 202:
				if (event.getType() == 0)
					FakeCall.quit();
				break;
			case 203:
				if (event.getType() == 0)
					screen.closeTopPanel();
				break;
		}
	}

	/**
	 * Runs only once per pause, because of the paused flag. Audio is stopped when an AudioManager
	 * instance exists, and when no countdown is running the centre button shows the play image.
	 * This needs the main panel, so it must not run before the type-21 event has built it.
	 */
	public final void onPause() {
		if (!paused) {
			paused = true;

			if (AudioManager.instance != null) {
				AudioManager.instance.stop();
			}

			if (deadline == 0) {
				if (playImage == null)
					playImage = Images.loadImage(playPath);

				ValueItem mute = (ValueItem) screen.findModalPanel(1).findChildByIndex(5);

				mute.setValue(playImage);
			}
		}
	}

	public final void onResume() {
		// Only clears the flag, so the next onPause runs again; no images or timers are restored.
		if (paused) {
			paused = false;
		}
	}
}
