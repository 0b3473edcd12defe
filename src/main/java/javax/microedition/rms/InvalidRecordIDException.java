/*
 * Record-store exception for a record ID that names no record; the message is optional.
 */
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {

    public InvalidRecordIDException() {
	super();
    }

    public InvalidRecordIDException(String message) {
	super(message);
    }
}
