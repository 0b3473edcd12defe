/*
 * Declares a two-way cursor over a record store's records. The next and previous methods move the
 * cursor and return either the record or its ID. reset returns the cursor to its start. rebuild
 * and keepUpdated bring its set of records in line with changes to the store, and destroy frees
 * it.
 */
package javax.microedition.rms;

public interface RecordEnumeration {

    public int numRecords();

    public byte[] nextRecord() throws InvalidRecordIDException,
	    RecordStoreNotOpenException, RecordStoreException;

    public int nextRecordId() throws InvalidRecordIDException;

    public byte[] previousRecord() throws InvalidRecordIDException,
	    RecordStoreNotOpenException, RecordStoreException;

    public int previousRecordId() throws InvalidRecordIDException;

    public boolean hasNextElement();

    public boolean hasPreviousElement();

    public void reset();

    public void rebuild();

    public void keepUpdated(boolean keepUpdated);

    public boolean isKeptUpdated();

    public void destroy();
}
