/*
 * Record-store exception for a named store that does not exist; requires a message.
 */
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException {

    public RecordStoreNotFoundException(String message) {
	super(message);
    }
}
