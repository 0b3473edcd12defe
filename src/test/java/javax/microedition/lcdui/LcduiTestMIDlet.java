/*
 * Provides the screen that the lcdui tests drive. startApp makes a new test canvas current: a
 * plain Canvas, or a GameCanvas when the static game flag is set, so the flag must be set before
 * the MIDlet starts. The plain canvas paints its colour over its whole area and centres its image
 * if one is set. Its key, pointer and command callbacks append readable lines to a list that tests
 * read back through events().
 */
package javax.microedition.lcdui;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * A small MIDlet for the lcdui tests: a Canvas filled with one colour (and
 * an optional image in its centre) that records the events it gets, or,
 * with game set, a GameCanvas.
 */
public class LcduiTestMIDlet extends MIDlet {

    static volatile boolean game;

    protected void startApp() {
        Display.getDisplay(this).setCurrent(game ? new TestGameCanvas() : new TestCanvas());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    static class TestCanvas extends Canvas implements CommandListener {
        /**
         * volatile, so a colour or image set from another thread is seen by the next paint.
         */
        volatile int color = 0xff0000;
        volatile Image image;
        /**
         * Guarded by its own monitor in both record and events(), because callbacks and test code
         * may touch it from different threads.
         */
        final List<String> events = new ArrayList<String>();

        TestCanvas() {
            setCommandListener(this);
        }

        protected void paint(Graphics g) {
            g.setColor(color);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (image != null) {
                g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        void record(String event) {
            synchronized (events) {
                events.add(event);
            }
        }

        String events() {
            synchronized (events) {
                return events.toString();
            }
        }

        protected void keyPressed(int keyCode) {
            // Records the game action alongside the key code, so tests can check the mapping the
            // Canvas applies.
            record("pressed " + keyCode + " " + getGameAction(keyCode));
        }

        protected void keyRepeated(int keyCode) {
            record("repeated " + keyCode);
        }

        protected void keyReleased(int keyCode) {
            record("released " + keyCode);
        }

        protected void pointerPressed(int x, int y) {
            record("pressed at " + x + "," + y);
        }

        protected void pointerDragged(int x, int y) {
            record("dragged to " + x + "," + y);
        }

        protected void pointerReleased(int x, int y) {
            record("released at " + x + "," + y);
        }

        public void commandAction(Command c, Displayable d) {
            // Records only the command's label, so commands on this canvas are told apart by label
            // alone.
            record("command " + c.getLabel());
        }
    }

    static class TestGameCanvas extends GameCanvas {
        volatile int keyEvents;

        TestGameCanvas() {
            // Passing true asks GameCanvas to suppress key events for game keys; other keys still
            // reach keyPressed and raise keyEvents.
            super(true);
        }

        /**
         * Paints into the off-screen buffer that getGraphics returns. When flush is false, the
         * display keeps its old content until flushGraphics copies the buffer out.
         */
        void draw(int color, boolean flush) {
            Graphics g = getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (flush) {
                flushGraphics();
            }
        }

        protected void keyPressed(int keyCode) {
            keyEvents++;
        }
    }
}
