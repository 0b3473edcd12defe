/*
 * Runs MIDP screens inside a Robolectric activity. Each test launches ScreensTestMIDlet through an
 * intent that names its class, then waits until the MIDlet has published itself and made its home
 * screen current. Tests show displayables, find the Android views built for them by walking the
 * window's view tree, act on those views, and read the results back through the MIDP API. Listener
 * calls arrive as strings in the MIDlet's static commands queue. The main looper is idled
 * repeatedly, because the MIDlet's work and the Android UI work meet on separate queues. After
 * each test, the activity is destroyed and the static Display instance is cleared.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.android.AndroidItemUI;
import com.minotra.fakecall.FakeCallActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The qualifiers fix the screen size and density in which the form views are laid out.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    private ActivityController<FakeCallActivity> controller;
    private ScreensTestMIDlet midlet;

    @Before
    public void start() throws Exception {
        // Both fields are static and outlive a test, so they are reset before the new MIDlet
        // starts.
        ScreensTestMIDlet.instance = null;
        ScreensTestMIDlet.commands.clear();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(MIDLetManager.MIDLET_CLASS_NAME_EXTRA, ScreensTestMIDlet.class.getName());
        controller = Robolectric.buildActivity(FakeCallActivity.class, intent).setup();
        // The MIDlet is started in the background, so the test polls until it sets instance and
        // then until home becomes current.
        waitFor(() -> ScreensTestMIDlet.instance != null);
        midlet = ScreensTestMIDlet.instance;
        waitFor(() -> midlet.display.getCurrent() == midlet.home);
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        // Display keeps its instance in a static field; clearing it by reflection lets the next
        // test start without the Display left from this one.
        Field f = Display.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 5 s and fails with "timed out" after that.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs 20 ms of main-looper work, then sleeps briefly so that non-UI
            // threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private void show(Displayable d) throws Exception {
        midlet.display.setCurrent(d);
        // setCurrent only takes effect later, so the helper waits for getCurrent to report d and
        // then drains the looper, letting d's views be built.
        waitFor(() -> midlet.display.getCurrent() == d);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View root() {
        return controller.get().getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // Matches in depth-first order and returns the first hit. With a non-null text, only a
        // TextView (including Button, EditText, CheckBox and RadioButton) whose text equals it
        // exactly matches.
        if (type.isInstance(v) && (text == null || (v instanceof TextView && text.equals(((TextView) v).getText().toString())))) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private String nextCommand() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String c;
        // Waits up to 5 s for the next listener record, polling the queue 5 ms at a time while the
        // looper runs, because the records are produced only as UI events are handled.
        while ((c = ScreensTestMIDlet.commands.poll(5, TimeUnit.MILLISECONDS)) == null) {
            assertTrue("no command", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return c;
    }

    @Test
    public void formItemsTakeTheUsersInput() throws Exception {
        TextField name = new TextField("Name", "abc", 20, TextField.ANY);
        ChoiceGroup excl = new ChoiceGroup("Excl", Choice.EXCLUSIVE, new String[] {"a", "b", "c"}, null);
        ChoiceGroup multi = new ChoiceGroup("Multi", Choice.MULTIPLE, new String[] {"x", "y"}, null);
        ChoiceGroup pop = new ChoiceGroup("Pop", Choice.POPUP, new String[] {"p", "q"}, null);
        Gauge gauge = new Gauge("Level", true, 10, 5);
        DateField day = new DateField("Day", DateField.DATE);
        DateField time = new DateField("Time", DateField.TIME);
        DateField both = new DateField("Both", DateField.DATE_TIME);
        show(new Form("Input", new Item[] {name, excl, multi, pop, gauge, day, time, both}));
        // The DateField picker buttons labelled "..." are used as the sign that the whole form has
        // been built.
        waitFor(() -> find(root(), Button.class, "...") != null);

        find(root(), EditText.class, "abc").setText("typed");
        find(root(), RadioButton.class, "c").performClick();
        find(root(), CheckBox.class, "y").performClick();
        // The POPUP group is shown as a Spinner; its selection reaches the group only later, so it
        // is checked in the waitFor below.
        find(root(), Spinner.class, null).setSelection(1);
        // The interactive gauge starts at 5 with a maximum of 10; one press of " + " makes it 6,
        // and the form then shows "6".
        find(root(), Button.class, " + ").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("typed", name.getString());
        assertEquals(2, excl.getSelectedIndex());
        assertTrue(multi.isSelected(1) && !multi.isSelected(0));
        assertEquals(6, gauge.getValue());
        waitFor(() -> pop.getSelectedIndex() == 1 && find(root(), TextView.class, "6") != null);

        ViewGroup dayView = (ViewGroup) ((AndroidItemUI) day.getItemUI()).getView();
        find(dayView, Button.class, "...").performClick();
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, like Calendar.MONTH, so (2020, 1, 29) is 29 February of a
        // leap year and reads back as "2020 1 29".
        dateDialog.updateDate(2020, 1, 29);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup timeView = (ViewGroup) ((AndroidItemUI) time.getItemUI()).getView();
        find(timeView, Button.class, "...").performClick();
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.updateTime(13, 45);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar c = Calendar.getInstance();
        c.setTime(day.getDate());
        assertEquals("2020 1 29", c.get(Calendar.YEAR) + " " + c.get(Calendar.MONTH) + " " + c.get(Calendar.DAY_OF_MONTH));
        c.setTime(time.getDate());
        assertEquals("13:45", c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));

        // a date and time field asks for the date, then the time
        ViewGroup bothView = (ViewGroup) ((AndroidItemUI) both.getItemUI()).getView();
        // For a DATE_TIME field, one press opens the date dialog, and confirming that date opens
        // the time dialog, so each dialog is taken as the latest one in turn.
        find(bothView, Button.class, "...").performClick();
        dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dateDialog.updateDate(2021, 5, 30);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.updateTime(7, 5);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.setTime(both.getDate());
        assertEquals("2021 5 30 7:5", c.get(Calendar.YEAR) + " " + c.get(Calendar.MONTH) + " " + c.get(Calendar.DAY_OF_MONTH)
                + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
        // The field shows the month counted from 1: month 5 with day 30 appears as "6-30-2021",
        // and 7:05 appears as "07:05".
        assertNotNull(find(bothView, TextView.class, "6-30-2021 07:05"));
        assertTrue(find(bothView, Button.class, "...").isEnabled());
    }

    @Test
    public void aUsersChoiceReachesTheFormsItemStateListener() throws Exception {
        ChoiceGroup excl = new ChoiceGroup("Excl", Choice.EXCLUSIVE, new String[] {"a", "b"}, null);
        ChoiceGroup multi = new ChoiceGroup("Multi", Choice.MULTIPLE, new String[] {"x", "y"}, null);
        Form form = new Form("State", new Item[] {excl, multi});
        form.setItemStateListener(midlet);
        show(form);
        waitFor(() -> find(root(), CheckBox.class, "y") != null);
        // the MIDlet's own changes tell no one
        excl.setSelectedIndex(1, true);
        multi.setSelectedFlags(new boolean[] {true, false});
        shadowOf(Looper.getMainLooper()).idle();

        // Only the user's clicks should produce records: one per group, each naming the group's
        // label.
        find(root(), RadioButton.class, "a").performClick();
        assertEquals("state of Excl @EventDispatcher", nextCommand());
        assertEquals(0, excl.getSelectedIndex());
        find(root(), CheckBox.class, "y").performClick();
        assertEquals("state of Multi @EventDispatcher", nextCommand());
        // The earlier setSelectedFlags chose x, and the click adds y, so both are selected.
        assertTrue(multi.isSelected(0) && multi.isSelected(1));
        // An empty queue shows that the two programmatic changes above produced no records.
        assertTrue(ScreensTestMIDlet.commands.isEmpty());
    }

    /**
     * A CustomItem fixed at 20x20 that counts its paints, so tests can wait for it to be drawn and
     * sized.
     */
    static class Box extends CustomItem {
        volatile int paints;

        Box() {
            super("Box");
        }

        protected int getMinContentWidth() {
            return 20;
        }

        protected int getMinContentHeight() {
            return 20;
        }

        protected int getPrefContentWidth(int height) {
            return 20;
        }

        protected int getPrefContentHeight(int width) {
            return 20;
        }

        protected void paint(Graphics g, int w, int h) {
            g.setColor(0xff0000);
            g.fillRect(0, 0, w, h);
            paints++;
        }
    }

    @Test
    public void formItemsLayOutAndFireTheirCommands() throws Exception {
        StringItem button = new StringItem("Btn", "Press", Item.BUTTON);
        StringItem link = new StringItem("Link", "Go", Item.HYPERLINK);
        button.addCommand(new Command("Ok", Command.OK, 1));
        link.addCommand(new Command("Open", Command.ITEM, 1));
        button.setItemCommandListener(midlet);
        link.setItemCommandListener(midlet);
        ImageItem image = new ImageItem("Pic", Image.createImage(8, 8), Item.LAYOUT_CENTER, "pic");
        Spacer spacer = new Spacer(10, 30);
        Box box = new Box();
        // invalidated, and its measurement run, before its view exists
        box.invalidate();
        CountDownLatch measured = new CountDownLatch(1);
        // callSerially queues the countdown on the display's serial queue, and await blocks the
        // test until that queue reaches it.
        midlet.display.callSerially(measured::countDown);
        measured.await();
        show(new Form("Layout", new Item[] {button, link, image, spacer, box}));
        waitFor(() -> box.paints > 0 && find(root(), Button.class, "Press") != null);

        assertNotNull(find(root(), ImageView.class, null).getDrawable());
        // The spacer's inner view takes the spacer's minimum height of 30.
        assertEquals(30, ((ViewGroup) ((AndroidItemUI) spacer.getItemUI()).getView()).getChildAt(0).getHeight());
        // invalidated at the same size, with a layout pass before it is measured again
        ViewGroup boxItem = (ViewGroup) ((AndroidItemUI) box.getItemUI()).getView();
        View boxView = boxItem.getChildAt(boxItem.getChildCount() - 1);
        waitFor(() -> boxView.getHeight() == 20);
        CountDownLatch hold = new CountDownLatch(1);
        // This runnable holds the display's serial queue until hold is counted down, so work
        // queued behind it cannot run in the meantime.
        midlet.display.callSerially(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        box.invalidate();
        boxView.requestLayout();
        // While the queue is held, the laid-out box view has height 0; releasing the queue lets it
        // be measured again at its 20 pixels.
        waitFor(() -> boxView.getHeight() == 0);
        hold.countDown();
        waitFor(() -> boxView.getHeight() == 20);

        find(root(), Button.class, "Press").performClick();
        assertEquals("Ok on Btn @EventDispatcher", nextCommand());
        // A HYPERLINK item appears as a TextView carrying its text, and clicking it fires the item
        // command.
        find(root(), TextView.class, "Go").performClick();
        assertEquals("Open on Link @EventDispatcher", nextCommand());
    }

    @Test
    public void listSelectsAndFiresTheSelectCommand() throws Exception {
        List implicit = new List("Pick", Choice.IMPLICIT, new String[] {"one", "two"}, null);
        implicit.setCommandListener(midlet);
        show(implicit);
        waitFor(() -> find(root(), ListView.class, null).getChildCount() == 2);
        ListView view = find(root(), ListView.class, null);
        // Clicking row 1 of an IMPLICIT List fires its select command, recorded with an empty
        // label, and moves the selection to that row.
        view.performItemClick(view.getChildAt(1), 1, 1);
        assertEquals(" on Pick @EventDispatcher", nextCommand());
        assertEquals(1, implicit.getSelectedIndex());

        List exclusive = new List("Excl", Choice.EXCLUSIVE, new String[] {"a", "b", "c"}, null);
        List multiple = new List("Multi", Choice.MULTIPLE, new String[] {"a", "b", "c"}, null);
        for (List list : new List[] {exclusive, multiple}) {
            show(list);
            waitFor(() -> find(root(), ListView.class, null).getChildCount() == 3);
            ListView lv = find(root(), ListView.class, null);
            // Clicks rows 0, 2 and 0 again. EXCLUSIVE ends on row 0, while MULTIPLE toggles row 0
            // on and then off, which leaves only row 2 selected.
            for (int position : new int[] {0, 2, 0}) {
                lv.performItemClick(lv.getChildAt(position), position, position);
            }
        }
        boolean[] flags = new boolean[3];
        assertEquals(0, exclusive.getSelectedIndex());
        assertEquals(1, exclusive.getSelectedFlags(flags));
        // The same flags array is reused, so this call overwrites the exclusive list's flags.
        assertEquals(1, multiple.getSelectedFlags(flags));
        assertTrue(flags[2]);
        // A MULTIPLE list reports -1 as its selected index, even with a row selected.
        assertEquals(-1, multiple.getSelectedIndex());
    }

    /** A confirmation that waits for its Yes command. */
    private Alert ask() {
        Alert ask = new Alert("Ask", "Sure?", null, AlertType.CONFIRMATION);
        // FOREVER keeps the alert up until a command ends it, rather than a timer.
        ask.setTimeout(Alert.FOREVER);
        ask.addCommand(new Command("Yes", Command.OK, 1));
        ask.setCommandListener(midlet);
        return ask;
    }

    @Test
    public void alertShowsAndEndsInTheNextDisplayable() throws Exception {
        Alert alert = new Alert("Note", "Saved", null, AlertType.WARNING);
        // After 100 ms the alert ends on its own and the display moves to next.
        alert.setTimeout(100);
        Form next = new Form("Next");
        midlet.display.setCurrent(alert, next);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog dialog = shadowOf(shown);
        assertEquals("Saved", dialog.getMessage().toString());
        // A WARNING alert uses the platform's warning status icon.
        assertEquals(android.R.drawable.stat_sys_warning, dialog.getIconId());
        waitFor(() -> midlet.display.getCurrent() == next);

        Alert ask = ask();
        midlet.display.setCurrent(ask, midlet.home);
        // Waits for a dialog other than the first one, so the click below reaches the confirmation
        // and not the stale warning.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Yes on Ask @EventDispatcher", nextCommand());
        waitFor(() -> midlet.display.getCurrent() == midlet.home);
    }

    @Test
    public void textBoxGivesTheTypedTextAndCaret() throws Exception {
        TextBox box = new TextBox("Memo", "hi", 50, TextField.ANY);
        box.addCommand(new Command("Save", Command.OK, 1));
        box.setCommandListener(midlet);
        show(box);
        waitFor(() -> find(root(), EditText.class, "hi") != null);
        EditText edit = find(root(), EditText.class, "hi");
        // Inserting at the selection start, which is at the end, gives "hi!". The caret is then
        // moved to 1 to check that getCaretPosition reports the view's caret.
        edit.getText().insert(edit.getSelectionStart(), "!");
        edit.setSelection(1);
        // Soft key 0 fires the box's only command, Save.
        MIDLetManager.getInstance().dispatchSoftKeyCommand(0);
        assertEquals("Save on Memo @EventDispatcher", nextCommand());
        assertEquals("hi!", box.getString());
        assertEquals(1, box.getCaretPosition());

        box.setString("new");
        // The new text reaches the EditText only asynchronously, so the test waits for it.
        waitFor(() -> "new".equals(edit.getText().toString()));
    }

    @Test
    public void formIndicesFollowAppendInsertSetAndDelete() {
        Form form = new Form("Indices");
        StringItem a = new StringItem(null, "a");
        StringItem b = new StringItem(null, "b");
        StringItem c = new StringItem(null, "c");
        StringItem d = new StringItem(null, "d");
        assertEquals(0, form.append(a));
        assertEquals(1, form.append(b));
        // After this call the order is a, c, b.
        form.insert(1, c);
        assertSame(c, form.get(1));
        assertSame(b, form.get(2));
        // Replacing index 0 releases a and gives d to the form: the order is d, c, b.
        form.set(0, d);
        assertNull(a.getOwner());
        assertSame(form, d.getOwner());
        // Deleting index 1 removes c, which leaves d, b, size 2.
        form.delete(1);
        assertNull(c.getOwner());
        assertEquals(2, form.size());
        assertSame(b, form.get(1));
        try {
            // b still belongs to this form, and an owned item cannot be appended again.
            form.append(b);
            fail("an owned item was appended");
        } catch (IllegalStateException expected) {
        }
        try {
            form.get(2);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        StringItem e = new StringItem(null, "e");
        try {
            // With size 2, insert accepts indices 0..2 and set accepts 0..1, so 3 and 2
            // respectively are out of range.
            form.insert(3, e);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            form.set(2, e);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        // The failed calls left e unowned, so it can still be appended, at index 2.
        assertNull(e.getOwner());
        assertEquals(2, form.append(e));
    }

    @Test
    public void anItemsLabelFollowsItsViewWhenTheViewIsCleared() throws Exception {
        StringItem item = new StringItem("Old", "text");
        show(new Form("Label", new Item[] {item}));
        waitFor(() -> find(root(), TextView.class, "Old") != null);
        AndroidItemUI ui = (AndroidItemUI) item.getItemUI();
        // the label's update runs after the view is cleared
        item.setLabel("New");
        // The view is cleared after setLabel, so the label update must apply to the rebuilt view
        // rather than being lost.
        ui.clearView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(ui.getView(), TextView.class, "New"));
    }

    @Test
    public void choiceSelectionRules() {
        for (Choice c : new Choice[] {new ChoiceGroup("G", Choice.EXCLUSIVE), new List("L", Choice.EXCLUSIVE)}) {
            c.append("a", null);
            c.append("b", null);
            c.append("c", null);
            assertEquals(0, c.getSelectedIndex());
            // Clearing the flag of the selected element of an EXCLUSIVE choice leaves the element
            // selected.
            c.setSelectedIndex(2, true);
            c.setSelectedIndex(2, false);
            assertEquals(2, c.getSelectedIndex());
            // Deleting the selected last element moves the selection to the new last element,
            // index 1.
            c.delete(2);
            assertEquals(1, c.getSelectedIndex());
            // All-false flags still leave one element selected in an EXCLUSIVE choice: the first.
            c.setSelectedFlags(new boolean[2]);
            assertEquals(0, c.getSelectedIndex());
            try {
                c.isSelected(5);
                fail();
            } catch (IndexOutOfBoundsException expected) {
            }
            try {
                // The array is shorter than the 2 elements, so it is rejected.
                c.getSelectedFlags(new boolean[1]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        for (Choice c : new Choice[] {new ChoiceGroup("G", Choice.MULTIPLE), new List("L", Choice.MULTIPLE)}) {
            c.append("a", null);
            c.append("b", null);
            c.setSelectedFlags(new boolean[] {true, true});
            c.setSelectedIndex(0, false);
            // Only b was selected, and inserting z at 0 shifts b to index 2. Flags beyond the size
            // of 3 come back false, and the count is 1.
            c.insert(0, "z", null);
            boolean[] flags = new boolean[4];
            assertEquals(1, c.getSelectedFlags(flags));
            assertArrayEquals(new boolean[] {false, false, true, false}, flags);
            assertEquals(-1, c.getSelectedIndex());
        }
    }

    /** A Form that records its show and hide notifications. */
    static class Watched extends Form {
        Watched(String title) {
            super(title);
        }

        protected void showNotify() {
            // Records go into the same queue that listener records use, so nextCommand reads them
            // in order together.
            ScreensTestMIDlet.commands.add("show " + getTitle());
        }

        protected void hideNotify() {
            ScreensTestMIDlet.commands.add("hide " + getTitle());
        }
    }

    @Test
    public void anAlertIsShownOverTheDisplayableItHidesAndGoesBackToIt() throws Exception {
        Watched covered = new Watched("Covered");
        show(covered);
        assertEquals("show Covered", nextCommand());
        // an Alert replaced before it shows leaves no next displayable behind
        midlet.display.setCurrent(ask(), new Form("Stale"));
        midlet.display.setCurrent(covered);
        shadowOf(Looper.getMainLooper()).idle();

        Alert info = new Alert("Info", "Done", null, AlertType.INFO) {
            protected void showNotify() {
                ScreensTestMIDlet.commands.add("show Info");
            }
        };
        info.setTimeout(100);
        midlet.display.setCurrent(info);
        // With no next displayable, the alert shows over Covered, which gets hideNotify after the
        // alert's showNotify, and then showNotify again once the 100 ms timeout ends.
        assertEquals("show Info", nextCommand());
        assertEquals("hide Covered", nextCommand());
        assertEquals("show Covered", nextCommand());
        // The stale alert set earlier left no trace: the display returns to Covered, not to
        // "Stale".
        assertSame(covered, midlet.display.getCurrent());
    }

    @Test
    public void alertGoesBackToTheDisplayableBeforeOrTheOneSetWhileItShows() throws Exception {
        Alert ask = ask();
        midlet.display.setCurrent(ask, new Form("Next"));
        waitFor(() -> midlet.display.getCurrent() == ask);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Form other = new Form("Other");
        show(other);
        // Showing another screen dismisses the confirmation dialog, and for 200 ms no command
        // arrives, so dismissal does not fire Yes.
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        assertNull(ScreensTestMIDlet.commands.poll(200, TimeUnit.MILLISECONDS));

        show(midlet.home);
        Alert info = new Alert("Info", "Done", null, AlertType.INFO);
        info.setTimeout(50);
        // An alert without a next displayable returns, after its 50 ms timeout, to the screen that
        // was current before it: home.
        midlet.display.setCurrent(info);
        waitFor(() -> midlet.display.getCurrent() == info);
        waitFor(() -> midlet.display.getCurrent() == midlet.home);
    }
}
