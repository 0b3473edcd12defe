/*
 * Persists one RecordSerializable as a single record in a named MIDP record store. save serializes
 * into memory, deletes the store, recreates it and adds the bytes as its only record. load opens
 * the store, reads the first enumerated record and passes it to the serializer. Both report any
 * failure as false rather than throwing.
 */
package sk.minotra.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreSaver {

	private int recordId = -1;

	private String storeName;

	private RecordSerializable serializer;

	public RecordStoreSaver(String storeName, RecordSerializable serializer) {
		this.storeName = storeName;
		this.serializer = serializer;
	}

	public final boolean load() {
		RecordStore recordStore = null;

		try {
			// With create set to false, a missing store throws, so load returns false before the
			// first save.
			recordStore = RecordStore.openRecordStore(this.storeName, false);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			recordId = enumeration.nextRecordId();
			byte[] record = recordStore.getRecord(recordId);
			DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(record));
			this.serializer.readFrom(dataStream);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			return false;
		} finally {
			try {
				// The store may be null or already closed; any error here is ignored.
				recordStore.closeRecordStore();
			} catch (Throwable e) {
			}
		}
		return true;
	}

	public final boolean save() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);

		try {
			// Serializing before deleting leaves the old save intact when writeTo fails.
			this.serializer.writeTo(dataStream);
		} catch (Exception e) {
			return false;
		}

		try {
			// Deletion throws when no store exists yet; that case is ignored.
			RecordStore.deleteRecordStore(this.storeName);
		} catch (Exception e) {
		}

		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore(this.storeName, true);

			if (recordStore.getNumRecords() == 0) {
				recordId = recordStore.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			return false;
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Throwable e) {
			}
		}
		return true;
	}

}
