package javax.microedition.lcdui;

/**
 * The base of the high-level displayables: Form, List, Alert and TextBox.
 */
public abstract class Screen extends Displayable {
}
