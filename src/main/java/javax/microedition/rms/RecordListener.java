/*
 * Receives a callback, with the store and the record ID, whenever a record is added to, changed in
 * or deleted from a record store.
 */
package javax.microedition.rms;

public interface RecordListener {

    public void recordAdded(RecordStore recordStore, int recordId);

    public void recordChanged(RecordStore recordStore, int recordId);

    public void recordDeleted(RecordStore recordStore, int recordId);
}
