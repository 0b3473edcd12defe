package javax.microedition.media;

/**
 * A control object that governs one function of a player.
 */
public interface Control {
}
