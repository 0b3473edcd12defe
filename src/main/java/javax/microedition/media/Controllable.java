package javax.microedition.media;

/**
 * An object that hands out controls by their type name.
 */
public interface Controllable {

	public Control[] getControls();

	public Control getControl(String controlType);
}
