/*
 * Callback that is handed a SpriteState as the event passed to handleEvent.
 */
package sk.minotra.graphics.state;

public interface EventListener {

	public void handleEvent(SpriteState event);
}
