/*
 * Defines the callback through which a player reports what happens to it. Each event is named by
 * one of the String constants below and reaches the listener as the event argument of
 * playerUpdate, together with the player that raised it and data specific to that event.
 */
package javax.microedition.media;

/**
 * Receives the events that a player sends.
 */
public interface PlayerListener {

	public static final String STARTED = "started";
	public static final String STOPPED = "stopped";
	public static final String STOPPED_AT_TIME = "stoppedAtTime";
	public static final String END_OF_MEDIA = "endOfMedia";
	public static final String DURATION_UPDATED = "durationUpdated";
	public static final String DEVICE_UNAVAILABLE = "deviceUnavailable";
	public static final String DEVICE_AVAILABLE = "deviceAvailable";
	public static final String VOLUME_CHANGED = "volumeChanged";
	public static final String SIZE_CHANGED = "sizeChanged";
	public static final String ERROR = "error";
	public static final String CLOSED = "closed";
	public static final String RECORD_STARTED = "recordStarted";
	public static final String RECORD_STOPPED = "recordStopped";
	public static final String RECORD_ERROR = "recordError";
	public static final String BUFFERING_STARTED = "bufferingStarted";
	public static final String BUFFERING_STOPPED = "bufferingStopped";

	/**
	 * Called with the player that raised the event; the type and meaning of eventData depend on
	 * which event constant is passed.
	 */
	public void playerUpdate(Player player, String event, Object eventData);
}
