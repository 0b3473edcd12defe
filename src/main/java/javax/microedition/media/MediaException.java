package javax.microedition.media;

/**
 * Signals an unexpected error in a media method.
 */
public class MediaException extends Exception {

	public MediaException(String reason) {
		super(reason);
	}
}
