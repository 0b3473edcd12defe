package javax.microedition.lcdui;

import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.midlet.MIDlet;

/**
 * A small MIDlet for the screen tests: it shows a Form and records each
 * command and item change its listeners get, with the thread it came on.
 */
public class ScreensTestMIDlet extends MIDlet implements CommandListener, ItemCommandListener, ItemStateListener {

    static volatile ScreensTestMIDlet instance;
    static final LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<String>();

    Display display;
    Form home;

    protected void startApp() {
        display = Display.getDisplay(this);
        home = new Form("Home");
        home.append("home");
        display.setCurrent(home);
        instance = this;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        commands.add(c.getLabel() + " on " + d.getTitle() + " @" + Thread.currentThread().getName());
    }

    public void commandAction(Command c, Item item) {
        commands.add(c.getLabel() + " on " + item.getLabel() + " @" + Thread.currentThread().getName());
    }

    public void itemStateChanged(Item item) {
        commands.add("state of " + item.getLabel() + " @" + Thread.currentThread().getName());
    }
}
