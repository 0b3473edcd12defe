package javax.microedition.media;

/**
 * A constantly ticking source of time, in microseconds.
 */
public interface TimeBase {

	public long getTime();
}
