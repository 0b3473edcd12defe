/*
 * Implements the MIDP record store API on Android SQLite: each named store is a database file in
 * the activity's database directory, holding one table of integer ids and blob values.
 * openRecordStore shares one instance per name through a static map guarded by sRmsSync and counts
 * opens in mRefCount. closeRecordStore closes the database and drops the map entry only when that
 * count reaches zero. Record methods are synchronized on the instance, work on the open database,
 * and notify registered RecordListeners after each add, change or delete. Enumerations either walk
 * a live cursor over the whole table or build a filtered, sorted in-memory copy, and both can
 * rebuild themselves by listening to the store.
 */
package javax.microedition.rms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Instances come only from openRecordStore, since the constructor is private; each one owns its
 * helper, database handle and cached insert statement until its last close.
 */
public class RecordStore {
    static private final String TAG = RecordStore.class.getSimpleName();
    static private final String RMS_JOURNAL_MODE = "PERSIST";
    /**
     * Used by every query and statement; it must match the table name that initRecordStoreDatabase
     * writes out literally.
     */
    private static final String RMS_TABLE_NAME = "data";

    /**
     * openRecordStore accepts only this value and AUTHMODE_ANY and throws IllegalArgumentException
     * for any other.
     */
    public final static int AUTHMODE_PRIVATE = 1;
    public final static int AUTHMODE_ANY = 0;

    public final static String SPECIAL_CHARS = "!@#$%^&*()_+~`\\|':;[]{},.<>/?=- ";
    
    /**
     * Column names used in queries and ContentValues; they must match the columns created in
     * initRecordStoreDatabase.
     */
    private final static String DATA_BASE_RECORD_ID = "id";
    private final static String DATA_BASE_RECORD_VALUE = "value";

    /*
     * Hash table of all opened RS. Used for sharing RS by
     * multithreads.
     */
    private static HashMap<String, RecordStore> sOpenRecordStores = null;

    /* Used in synchronization */
    private static Object sRmsSync = new Object();

    /** Reference of manager. */
    private MIDLetManager mManager;

    /**
     * Resolved from the same relative name the helper opens, so getSize and getLastModified read
     * the length and modification time of the very file SQLite writes.
     */
    private File mDbFile;
    /** Relative name of database file. */
    private String mFileName = null;

    /** Record store name. */
    private String mRMSName = null;

    /**
     * Set to null on the final close; every record method checks it first and throws
     * RecordStoreNotOpenException, and isOpen reports whether it is non-null.
     */
    private SQLiteDatabase mDatabase;

    /** Count for how many times this record store is opened. */
    private int mRefCount;
    /**
     * Compiled on the first addRecord and reused for every later insert; closeRecordStore closes
     * it before the database it belongs to.
     */
    private SQLiteStatement mInsertStatement;
    /**
     * Created by the first addRecordListener and set to null on the final close; the fire methods
     * do nothing while it is null.
     */
    private Vector<RecordListener> mRecordListeners;
    private OpenHelper mHelper;

    /**
     * Pairs a stored blob with its id for the cached enumeration; sorting there compares only the
     * buffers.
     */
    class Record {
	byte buffer[];
	int recordID;
	
	public Record(byte[] buf, int id) {
	    buffer = buf;
	    recordID = id;
	}
	
	public byte[] getBuffer() {
	    return buffer;
	}
	
	public int getRecordID() {
	    return recordID;
	}
    };
    
    /**
     * Version handed to the helper; SQLiteOpenHelper calls onUpgrade with old and new values when
     * a file's stored version is lower than this.
     */
    private static final int RMS_DB_VERSION = 1;

    /**
     * SQLiteOpenHelper calls onCreate when it opens a database file that has no schema yet, and
     * this helper passes that work to the outer instance's methods.
     */
    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            initRecordStoreDatabase(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradeRecordStoreDatabase(db, oldVersion, newVersion);
        }
        
    }
    
    
    /**
     * Starts with mRefCount at 1 because the caller that triggered construction holds the first
     * open. An SQLException while opening becomes a RecordStoreException naming the store.
     */
    private RecordStore(MIDLetManager manager, String rmsName,
	    String relFilename, int authMode, boolean writable)
	    throws RecordStoreException {
	// The flags are computed but not used; the helper opens the database
	int dbFlag = 0;

	mManager = manager;
	mFileName = relFilename;
	mDbFile = mManager.getActivity().getDatabasePath(mFileName);
	mRMSName = rmsName;
	mRefCount = 1;

	if (authMode == AUTHMODE_ANY) {
	    dbFlag |= 1;
	    if (writable) {
		dbFlag |= 2;
	    }
	}
	
        // The helper is given the relative file name; Android places it under the activity's
        // database directory, the same path held in mDbFile.
        mHelper = new OpenHelper(mManager.getActivity(), mFileName, null, RMS_DB_VERSION);
  
	try {
	    // getWritableDatabase creates a missing file and runs onCreate, which is why
	    // openRecordStore checks for the file before it ever constructs an instance.
	    mDatabase = mHelper.getWritableDatabase();
	    // Runs only after mDatabase is assigned, because setJournalMode issues its query on that
	    // field.
	    setJournalMode(RMS_JOURNAL_MODE);
	} catch (SQLException ex) {
	    ex.printStackTrace();
	    throw new RecordStoreException("cannot open record store: "
		    + mRMSName);
	}
    }

    private synchronized void setJournalMode(String mode) {
	try {
	    Cursor cur =
		    mDatabase.rawQuery("PRAGMA journal_mode = " + mode,
			    null);
	    if (cur != null) {
		cur.close();
	    }
	} catch (SQLException ex) {
	    ex.printStackTrace();
	    Log.w(TAG, "cannot set journal mode to " + mode);
	}
    }
      
    /**
     * An INTEGER PRIMARY KEY column aliases SQLite's rowid, so ids are assigned on insert. Without
     * AUTOINCREMENT SQLite normally picks one more than the largest id present. The value column
     * has no declared type, so blobs are kept exactly as bound.
     */
    private void initRecordStoreDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE data (id INTEGER PRIMARY KEY,"
                + "value COLLATE BINARY)");
    }
    
    private void upgradeRecordStoreDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Maps a record store name to a database file name: "rs_" + name + ".db",
     * where letters, digits and '_' are kept as is and every other character
     * is written as '@' followed by its code in four hex digits.
     */
    private static String recordStoreNameToFileName(String rmsName) {
        StringBuffer rtFileName = new StringBuffer();
        rtFileName.append("rs_");
        int charSize = rmsName.length();
        for (int i = 0; i < charSize; ++i) {
            char c = rmsName.charAt(i);
            if (!Character.isLetter(c) && !Character.isDigit(c) && c != '_') {
                rtFileName.append('@');
                String digit = Integer.toHexString(c);
                // A char is at most 0xFFFF, so toHexString yields one to four lower-case digits
                // and the padding adds three down to zero zeros.
                int nzero = 4 - digit.length();
                for (int j = 0; j < nzero; ++j) {
                    rtFileName.append('0');
                }
                rtFileName.append(digit);
            } else {
                rtFileName.append(c);
            }
        }

        // Just for identification
        rtFileName.append(".db");

        return rtFileName.toString();
    }

    private static String fileNameToRecordStoreName(String dbFileName) {
        int charSize = dbFileName.length();
        int startPos = "rs_".length();
        int endPos = charSize - ".db".length();
        try {
            StringBuffer rtRecordStoreName = new StringBuffer();
            for (int i = startPos; i < endPos; ++i) {
                char c = dbFileName.charAt(i);
                if (c == '@') {
                    int code = 0;
                    for (int j = 0; j < 4; ++j) {
                        // The pre-increment consumes the four digits after '@', so the outer loop
                        // resumes at the character following the escape.
                        char digit = dbFileName.charAt(++i);
                        // The char variable is reused to hold the digit's numeric value; any
                        // character that is not a hex digit counts as 0.
                        if (digit >= '0' && digit <= '9') {
                            digit -= '0';
                        } else if (digit >= 'a' && digit <= 'f') {
                            digit -= 'a';
                            digit += 10;
                        } else if (digit >= 'A' && digit <= 'F') {
                            digit -= 'A';
                            digit += 10;
                        } else {
                            digit = 0;
                        }
                        // The value is built most significant digit first. Example: "0020" gives
                        // 0, 0, 2 and then 2*16+0 = 32.
                        code <<= 4;
                        code += digit;
                    }
                    if (code == 0) {
                        // Space
                        code = 32;
                    }
                    rtRecordStoreName.append((char) (code));
                } else {
                    rtRecordStoreName.append(c);
                }
            }
            return rtRecordStoreName.toString();
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static RecordStore openRecordStore(String rmsName,
	    boolean isCreateDataBase) throws RecordStoreException {
	// Defaults to private mode and not writable; both are passed on but only reach the constructor
	// when this call is the first open of the name.
	return openRecordStore(rmsName, isCreateDataBase, AUTHMODE_PRIVATE,
		false);
    }

    public static RecordStore openRecordStore(String rmsName,
	    boolean isCreateDataBase, int authmode, boolean isWritable)
	    throws RecordStoreException, RecordStoreNotFoundException {
	// Names must be 1 to 32 characters long, counted in chars.
	if (rmsName == null || rmsName.length() < 1 || rmsName.length() > 32) {
	    throw new IllegalArgumentException("name is invalid");
	}
	if (authmode != AUTHMODE_ANY && authmode != AUTHMODE_PRIVATE) {
	    throw new IllegalArgumentException("authMode is invalid");
	}

	/*
	 * Create RS if not existed. Note RMS is running inside of same
	 * process now.
	 */
	synchronized (sRmsSync) {
	    // The lookup, the reference increment and the map insertion all happen under sRmsSync, so
	    // two threads opening the same name end up sharing one instance.
	    RecordStore rs = null;
	    if (sOpenRecordStores != null) {
		rs = sOpenRecordStores.get(rmsName);
	    }
	    if (rs != null) {
		// A name that is already open is reused as is, and authmode and isWritable from this call
		// are ignored.
		rs.mRefCount++;
	    } else {
		MIDLetManager manager = MIDLetManager.getInstance();
		Activity activity = manager.getActivity();

		String relFileName = recordStoreNameToFileName(rmsName);
		File dbFile = activity.getDatabasePath(relFileName);
		// Checked before construction because opening through the helper would create the file.
		// When isCreateDataBase is false and the file is absent, RecordStoreNotFoundException is
		// thrown and nothing is created.
		boolean existed = dbFile.exists();
		if (existed || isCreateDataBase) {
		    rs =
			    new RecordStore(manager, rmsName, relFileName,
				    authmode, isWritable);
		    if (sOpenRecordStores == null) {
			sOpenRecordStores = new HashMap<String, RecordStore>();
		    }
		    // Keyed by the store name, not the file name; closeRecordStore and finalize remove
		    // entries by the same key.
		    sOpenRecordStores.put(rmsName, rs);
		} else {
		    throw new RecordStoreNotFoundException(
			    "record store not found: " + rmsName);
		}
	    }

	    return rs;
	}

    }

    public static RecordStore openRecordStore(String rmsName,
	    String vendorName, String suiteName) throws RecordStoreException {
	// TODO The param is not implemented
	throw new RecordStoreException("not implemented yet");
    }

    /**
     * Delete a record store
     */
    public static void deleteRecordStore(String rmsName)
	    throws RecordStoreException, RecordStoreNotFoundException {
	if (rmsName == null || rmsName.length() < 1 || rmsName.length() > 32) {
	    throw new IllegalArgumentException("name is invalid");
	}

	// Held across the open check and the file deletion so no thread can open the store between
	// them. A store with any remaining open reference is refused.
	synchronized (sRmsSync) {
	    if (sOpenRecordStores != null) {
		RecordStore o = sOpenRecordStores.get(rmsName);
		if (o != null) {
		    throw new RecordStoreException(
			    "cannot delete open record store: " + rmsName);
		}
	    }

	    Activity activity = MIDLetManager.getInstance().getActivity();
	    String relFileName = recordStoreNameToFileName(rmsName);
	    File dbFile = activity.getDatabasePath(relFileName);
	    if (!dbFile.exists()) {
		throw new RecordStoreNotFoundException(
			"cannot find record store: " + rmsName);
	    }
	    boolean deleted = dbFile.delete();
	    if (!deleted) {
		throw new RecordStoreException("problem deleting record store: "
			+ rmsName);
	    }
	}
    }

    /**
     * Copies the requested range, binds it to the cached INSERT and returns the new rowid cast to
     * int. Android's executeInsert returns -1 on failure, which is reported as a
     * RecordStoreException.
     */
    public synchronized int addRecord(byte[] data, int offset, int numBytes)
	    throws RecordStoreException {
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	}

	byte arraybyte[] = getArrayDataForContent(data, offset, numBytes);
	try {
	    if (mInsertStatement == null) {
		String insertString =
			"INSERT INTO " + RMS_TABLE_NAME
				+ "(value) VALUES(?);";
		mInsertStatement = mDatabase.compileStatement(insertString);
	    }
	    mInsertStatement.bindBlob(1, arraybyte);
	    int recordID = (int) mInsertStatement.executeInsert();
	    // Bindings are cleared after each insert so the compiled statement does not keep the
	    // caller's array bound between calls.
	    mInsertStatement.clearBindings();
	    if (recordID < 0) {
		throw new RecordStoreException("failed to add record");
	    }
	    // Listeners run after the row is committed and while this thread still holds the instance
	    // lock. Enumeration listeners call rebuild, which re-enters that same lock, so they see
	    // the new row.
	    fireAddedRecordListener(recordID);
	    return recordID;
	} catch (SQLException ex) {
	    ex.printStackTrace();
	    throw new RecordStoreException("fail to add record");
	}
    }

    public synchronized void setRecord(int recordId, byte[] data, int offset,
	    int numBytes) throws RecordStoreException {
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	}
	byte arraybyte[] = getArrayDataForContent(data, offset, numBytes);
	ContentValues values = new ContentValues();
	values.put(DATA_BASE_RECORD_VALUE, arraybyte);
	try {
	    // The id is concatenated into the WHERE clause as an integer. Zero updated rows means no
	    // record has that id.
	    int rows =
		    mDatabase.update(RMS_TABLE_NAME, values, DATA_BASE_RECORD_ID
			    + "=" + recordId, null);
	    if (rows == 0) {
		// InvalidRecordIDException is thrown inside the try but is not an SQLException, so it
		// passes the catch unchanged.
		throw new InvalidRecordIDException("invalid record ID: "
			+ recordId);
	    }
	    fireChangedRecordListener(recordId);
	} catch (SQLException ex) {
	    ex.printStackTrace();
	    throw new RecordStoreException("cannot set record");
	}
    }

    /**
     * Takes the instance lock and then sRmsSync. Only the call that brings the count to exactly
     * zero closes the statement before the database, drops the listeners and removes the map
     * entry, so the next open builds a fresh instance. Closing a closed store throws
     * RecordStoreNotOpenException.
     */
    public synchronized void closeRecordStore() throws RecordStoreException {
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	}
	synchronized (sRmsSync) {
	    mRefCount--;
	    if (mRefCount == 0) {
		if (mInsertStatement != null) {
		    mInsertStatement.close();
		    mInsertStatement = null;
		}
		if (mDatabase != null) {
		    mDatabase.close();
		    mDatabase = null;
		}
		mRecordListeners = null;
		sOpenRecordStores.remove(mRMSName);
	    }
	}
    }

    public synchronized void deleteRecord(int recordId)
	    throws RecordStoreException {
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	}
	try {
	    // Zero deleted rows means the id was absent, and listeners are told only about a delete
	    // that removed a row.
	    int rows =
		    mDatabase.delete(RMS_TABLE_NAME, DATA_BASE_RECORD_ID + "="
			    + recordId, null);
	    if (rows == 0) {
		throw new InvalidRecordIDException("invalid record ID: "
			+ recordId);
	    }
	    fireDeletedRecordListener(recordId);
	} catch (SQLException ex) {
	    throw new RecordStoreException("cannot delete record: " + recordId);
	}
    }

    /**
     * Returns the id on the last row of an unordered full-table query plus one, or 1 when the
     * table is empty. Example: rows 1, 2 and 5 read back in that order give 6.
     */
    public synchronized int getNextRecordID() throws RecordStoreException {
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	}
	Cursor cursor = null;
	try {
	    cursor =
		    mDatabase.rawQuery("SELECT * FROM " + RMS_TABLE_NAME, null);
	    if (cursor.moveToLast()) {
		int columnIndex = cursor.getColumnIndex(DATA_BASE_RECORD_ID);
		// return last record id + 1.
		return (cursor.getInt(columnIndex) + 1);
	    } else {
		return 1;
	    }
	} catch (SQLException ex) {
	    ex.printStackTrace();
	    throw new RecordStoreException("error in getNextRecordId");
	} finally {
	    if (cursor != null) {
		cursor.close();
	    }
	}
    }

    /**
     * Returns the number of records in the record store.
     * 
     * @return records that exist within the RMS
     * @throws RecordStoreNotOpenException
     */
    public synchronized int getNumRecords() throws RecordStoreNotOpenException {
	// Counts rows through a full-table cursor; an SQLException is logged and reported as 0 records
	// instead of an exception.
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	}
	Cursor cursor = null;
	try {
	    cursor =
		    mDatabase.rawQuery("SELECT * FROM " + RMS_TABLE_NAME, null);
	    return cursor.getCount();
	} catch (SQLException ex) {
	    ex.printStackTrace();
	    return 0;
	} finally {
	    if (cursor != null)
		cursor.close();
	}
    }

    /**
     * Returns a copy of the data stored in the specified record.
     * 
     * @param recordId ID of the record to return.
     * @return cloned copy of the data stored in the record.
     * @throws RecordStoreException
     */
    public synchronized byte[] getRecord(int recordId)
	    throws RecordStoreException {
	// Ids below 1 are rejected before any query, since SQLite assigns positive rowids here.
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	} else if (recordId < 1) {
	    throw new InvalidRecordIDException("invalid record id");
	}
	Cursor cursor = null;
	try {
	    cursor =
		    mDatabase.rawQuery("SELECT * FROM " + RMS_TABLE_NAME
			    + " WHERE " + DATA_BASE_RECORD_ID + "=" + recordId,
			    null);
	    if (cursor.moveToFirst()) {
		int columnIndex =
			cursor.getColumnIndex(DATA_BASE_RECORD_VALUE);

		byte[] value = cursor.getBlob(columnIndex);
		// A record stored from null data is kept as an empty blob, and here it reads back as null;
		// getRecordSize then reports 0 and the buffer overload copies nothing.
		if (value == null || value.length == 0) {
		    return null;
		}

		return value;
	    } else {
		throw new InvalidRecordIDException("record not found");
	    }
	} catch (SQLException ex) {
	    ex.printStackTrace();
	    throw new RecordStoreException("problem in getRecord");
	} finally {
	    if (cursor != null)
		cursor.close();
	}
    }

    /**
     * Copies the data stored in the specified record into buffer, starting
     * at offset, and returns the number of bytes copied.
     */
    public synchronized int getRecord(int recordId, byte buffer[], int offset)
	    throws RecordStoreException {
	// Copies the whole record starting at offset. System.arraycopy throws when the buffer is too
	// short. An empty record returns 0 without touching the buffer, even when the buffer is null.
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	}
	int length = 0;
	byte[] objectValue;
	objectValue = getRecord(recordId);
	if (objectValue == null) {
	    length = 0;
	} else if (buffer == null) {
	    throw new ArrayIndexOutOfBoundsException("null buffer");
	} else {
	    System.arraycopy(objectValue, 0, buffer, offset, objectValue.length);
	    length = objectValue.length;
	}
	return length;
    }

    /**
     * Returns the size (in bytes) of the specified record.
     */
    public synchronized int getRecordSize(int recordId)
	    throws RecordStoreException {
	// Fetches the full blob only to measure it; empty records give 0.
	byte[] objectValue = getRecord(recordId);
	int length = 0;
	if (objectValue != null) {
	    length = objectValue.length;
	}
	return length;
    }

    /**
     * Returns the amount of space, in bytes, that the record store occupies.
     */
    public synchronized int getSize() throws RecordStoreNotOpenException {
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	}
	// Reads the main database file's length, so it changes only as SQLite grows or shrinks the
	// file, not with every record. The long is cast to int.
	return (int) mDbFile.length();
    }

    /**
     * Returns the amount of additional room (in bytes) available for this
     * record store to grow. Note that this is not necessarily the amount of
     * extra MIDlet-data records of that size that can be added to the record
     * store, because of overhead from the record-storage mechanism.
     */
    public synchronized int getSizeAvailable()
	    throws RecordStoreNotOpenException {
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	}
	// Android's getMaximumSize reports the largest size, in bytes, the database may reach; the room
	// left is that less the file's length, bounded by the free space on its disk and by int.
	long size = Math.min(mDatabase.getMaximumSize() - mDbFile.length(), mDbFile.getUsableSpace());
	return (int) Math.min(size, Integer.MAX_VALUE);
    }

    /**
     * Record store versions are not tracked; always returns -1.
     */
    public synchronized int getVersion() throws RecordStoreNotOpenException {
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	}
	return -1;
    }

    /**
     * Returns the time that the record store was last modified, in the format
     * used by System.currentTimeMillis().
     */
    public synchronized long getLastModified() throws RecordStoreNotOpenException {
	if (mDatabase == null) {
	    throw new RecordStoreNotOpenException("record store not open");
	}
	return mDbFile.lastModified();
    }

    /**
     * Returns the name of this record store.
     */
    public String getName() {
	return mRMSName;
    }

    /**
     * Returns an array of the names of record stores owned by the MIDlet suite.
     * If no record management system exists for the given MIDlet suite, or if
     * there are no record stores in that suite, a null value is returned.
     */
    public static String[] listRecordStores() {
	String[] dbNames = null;
	Activity activity = MIDLetManager.getInstance().getActivity();

	synchronized (sRmsSync) {
	    // databaseList returns every database the application owns, journal files included, so
	    // files without the "rs_" prefix or the ".db" suffix are skipped below.
	    dbNames = activity.databaseList();
	}

	// No databases, or none that are record stores, yields null rather than an empty array.
	if (dbNames == null || dbNames.length == 0) {
	    return null;
	}

	String[] result = null;
	ArrayList<String> dbFiles = new ArrayList<String>();
	for (int i = 0; i < dbNames.length; ++i) {
	    String dbFileName = dbNames[i];
	    if (dbFileName.startsWith("rs_") && dbFileName.endsWith(".db")) {
		// A file name that fails to decode adds a null entry to the result.
		dbFileName = fileNameToRecordStoreName(dbFileName);
		dbFiles.add(dbFileName);
	    }
	}
	if (dbFiles.size() != 0) {
	    result = new String[dbFiles.size()];
	    dbFiles.toArray(result);
	}

	return result;
    }

    /**
     * Returns whether the record store is open.
     */
    public synchronized boolean isOpen() {
	return mDatabase != null;
    }

    /** Returns the bytes to store for the given range of data. */
    private byte[] getArrayDataForContent(byte[] data, int offset, int numBytes) {
	// Null data becomes an empty array so a row is still inserted. A range covering the whole
	// array passes the caller's array through without copying. Any other range is copied, and an
	// out-of-range offset or length makes System.arraycopy throw.
	byte container[] = null;

	if (data == null) {
	    container = new byte[0];
	} else if ((offset == 0) && (numBytes == data.length)) {
	    container = data;
	} else {
	    container = new byte[numBytes];
	    System.arraycopy(data, offset, container, 0, numBytes);
	}

	return container;
    }

    /**
     * Returns an enumeration for traversing a set of records in the record
     * store in an optionally-specified order.
     */
    public RecordEnumeration enumerateRecords(RecordFilter filter,
	    RecordComparator comparator, boolean keepUpdated)
	    throws RecordStoreNotOpenException {
	// With neither filter nor comparator the enumeration walks a live cursor. Otherwise every row
	// is read into memory, filtered and sorted. Neither enumeration checks that the store is open
	// when it is built.
	if (filter == null && comparator == null) {
	    return new RecordEnumerationImpl(keepUpdated);
	} else {
	    return new RecordEnumerationImplCache(filter, comparator, keepUpdated);
	}
    }

    /**
     * Adds a RecordListener.
     */
    public synchronized void addRecordListener(RecordListener listener) {
	// Lazily created here and set to null again on the final close, so listeners must be added
	// again after a reopen.
	if (mRecordListeners == null) {
	    mRecordListeners = new Vector<RecordListener>();
	}

	// Does not allow the same listener to possibly be added
	// multiple times.
	if (!mRecordListeners.contains(listener)) {
	    mRecordListeners.addElement(listener);
	}
    }

    /**
     * Removes a RecordListener.
     */
    public synchronized void removeRecordListener(RecordListener listener) {
	if (mRecordListeners != null) {
	    mRecordListeners.remove(listener);
	}
    }

    /**
     * fire a RecordAdded event
     */
    private synchronized void fireAddedRecordListener(int recordId) {
	if (mRecordListeners != null) {
	    Enumeration<RecordListener> e = mRecordListeners.elements();
	    while (e.hasMoreElements()) {
		RecordListener listener = e.nextElement();
		listener.recordAdded(this, recordId);
	    }
	}
    }

    /**
     * fire a RecordChanged event
     */
    private synchronized void fireChangedRecordListener(int recordId) {
	if (mRecordListeners != null) {
	    Enumeration<RecordListener> e = mRecordListeners.elements();
	    while (e.hasMoreElements()) {
		RecordListener listener = e.nextElement();
		listener.recordChanged(this, recordId);
	    }
	}
    }

    /**
     * fire a RecordDeleted event
     */
    private synchronized void fireDeletedRecordListener(int recordId) {
	if (mRecordListeners != null) {
	    Enumeration<RecordListener> e = mRecordListeners.elements();
	    while (e.hasMoreElements()) {
		RecordListener listener = e.nextElement();
		listener.recordDeleted(this, recordId);
	    }
	}
    }

    /*
     * This is a safe guard to prevent leaking the record store if an
     * application does not call close() enough times.
     */
    protected void finalize() {
	// Acts only if the store is still open when collected: it logs the name and removes the map
	// entry so a later open creates a new instance. The database handle is not closed here.
	if (mDatabase != null) {
	    Log.e(TAG, "Leak detected on record store: " + mRMSName);
	    synchronized (sRmsSync) {
		if (sOpenRecordStores != null) {
		    sOpenRecordStores.remove(mRMSName);
		}
	    }
        }
    }

    /**
     * Walks a cursor over every row in the order the query returns them.
     * mIsPreviousRecordCalledFirst makes the first previousRecord or previousRecordId after
     * construction, rebuild or reset jump to the last row.
     */
    class RecordEnumerationImpl implements RecordEnumeration {
	Cursor mCursor = null;
	boolean mKeepUpdated;
	boolean mIsPreviousRecordCalledFirst;
	
	public RecordEnumerationImpl(boolean keepUpdated) {
	    mKeepUpdated = keepUpdated;
	    mIsPreviousRecordCalledFirst = true;
	    if (mKeepUpdated) {
		// The listener is registered before the first rebuild, so it is added even when the store
		// is closed and no cursor results.
		addRecordListener(mRecordListener);
	    }
	    rebuild();
	}

	public void destroy() {
	    if (mCursor != null) {
		mCursor.close();
		mCursor = null;
	    }
	}

	/**
	 * Before the first row the cursor is not on its last row, so with any rows this is true; an
	 * empty cursor is never "last" but its count of 0 makes this false.
	 */
	public boolean hasNextElement() {
	    if (mCursor == null) {
		return false;
	    } else {
		return (!mCursor.isLast())&&(mCursor.getCount() > 0);
	    }
	}

	public boolean hasPreviousElement() {
	    if (mCursor == null) {
		return false;
	    } else {
		return (!mCursor.isFirst())&&(mCursor.getCount() > 0);
	    }
	}

	public boolean isKeptUpdated() {
	    return mKeepUpdated;
	}

	/**
	 * Turning updating on rebuilds first, so later events act on a cursor that already reflects
	 * every change made while updating was off.
	 */
	public void keepUpdated(boolean keepUpdated) {
	    if (keepUpdated) {
		if (!mKeepUpdated) {
		    rebuild();
		    addRecordListener(mRecordListener);
		}
	    } else {
		removeRecordListener(mRecordListener);
	    }
	    mKeepUpdated = keepUpdated;
	}

	public byte[] nextRecord() throws InvalidRecordIDException,
		RecordStoreNotOpenException, RecordStoreException {
	    byte[] buf = null;
	    mIsPreviousRecordCalledFirst = false;
	    // When there is no next row, InvalidRecordIDException is thrown.
	    if (hasNextElement() && mCursor.moveToNext()) {
		int columnIndex =
			mCursor.getColumnIndex(DATA_BASE_RECORD_VALUE);
		buf = mCursor.getBlob(columnIndex);
	    } else {
		throw new InvalidRecordIDException();
	    }
	    return buf;
	}

	public int nextRecordId() throws InvalidRecordIDException {
	    int nRecordID = 0;
	    mIsPreviousRecordCalledFirst = false;
	    if (hasNextElement() && mCursor.moveToNext()) {
		int columnIndex = mCursor.getColumnIndex(DATA_BASE_RECORD_ID);
		nRecordID = mCursor.getInt(columnIndex);
	    } else {
		throw new InvalidRecordIDException();
	    }
	    return nRecordID;
	}

	public int numRecords() {
	    return mCursor.getCount();
	}

	public byte[] previousRecord() throws InvalidRecordIDException,
		RecordStoreNotOpenException, RecordStoreException {
	    byte[] buf = null;
	    boolean first = mIsPreviousRecordCalledFirst;
	    mIsPreviousRecordCalledFirst = false;
	    if (hasPreviousElement() && (first ? mCursor.moveToLast() : mCursor.moveToPrevious())) {
		int columnIndex =
			mCursor.getColumnIndex(DATA_BASE_RECORD_VALUE);
		buf = mCursor.getBlob(columnIndex);
	    } else {
		throw new InvalidRecordIDException();
	    }
	    return buf;
	}

	public int previousRecordId() throws InvalidRecordIDException {
	    int nRecordID = 0;
	    // If this is called immediately after reset() or rebuild or constructor
	    // of enumerateRecords, previousRecord acts like lastRecord; an empty cursor has no last row
	    if (mIsPreviousRecordCalledFirst && mCursor.moveToLast()) {
		mIsPreviousRecordCalledFirst = false;
		int columnIndex = mCursor.getColumnIndex(DATA_BASE_RECORD_ID);
		nRecordID = mCursor.getInt(columnIndex);
	    } else if (mCursor.moveToPrevious()) {
		int columnIndex = mCursor.getColumnIndex(DATA_BASE_RECORD_ID);
		nRecordID = mCursor.getInt(columnIndex);
	    } else {
		throw new InvalidRecordIDException();
	    }
	    return nRecordID;
	}

	/**
	 * Closes the old cursor and queries again while holding the store's lock. When the store is
	 * closed, mCursor stays null and both has-methods return false. The new cursor starts before
	 * its first row, and the next previousRecord starts from its last.
	 */
	public void rebuild() {
	    destroy();
	    mIsPreviousRecordCalledFirst = true;
	    synchronized (RecordStore.this) {
	    if (mDatabase != null) {
	    mCursor =
		    mDatabase.rawQuery("SELECT * FROM " + RMS_TABLE_NAME, null);
	    }
	    }
	}

	/**
	 * Position -1 puts the cursor before the first row so the next moveToNext lands on row one.
	 */
	public void reset() {
	    mCursor.moveToPosition(-1);
	    mIsPreviousRecordCalledFirst = true;
	}
	
	/**
	 * Every add, change or delete rebuilds the cursor, which also moves iteration back to before
	 * the first row.
	 */
	RecordListener mRecordListener = new RecordListener() {

	    public void recordAdded(RecordStore recordStore, int recordId) {
		rebuild();
	    }

	    public void recordChanged(RecordStore recordStore, int recordId) {
		rebuild();
	    }

	    public void recordDeleted(RecordStore recordStore, int recordId) {
		rebuild();
	    }};
    }
    /**
     * Copies matching rows into mRecords once per rebuild and then navigates by index.
     * mCurrentPosition is -1 before the first element, and the cursor is closed as soon as the
     * copy is done.
     */
    class RecordEnumerationImplCache implements RecordEnumeration {

	Cursor mCursor;
	RecordFilter mFilter;
	RecordComparator mComparator;
	boolean mKeepUpdated;
	int mCurrentPosition;
	Vector<Record> mRecords;

	public RecordEnumerationImplCache(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) {
	    mCursor = null;
	    mRecords = new Vector<Record>();

	    mFilter = filter;
	    mComparator = comparator;

	    mKeepUpdated = keepUpdated;
	    if (mKeepUpdated) {
		addRecordListener(mRecordListener);
	    }
	    rebuild();
	}

	public void destroy() {
	    if (mCursor != null) {
		mCursor.close();
		mCursor = null;
	    }
	    // Position -1 and an empty list leave both has-methods false until rebuild fills the list
	    // again.
	    mCurrentPosition = -1;
	    mRecords.removeAllElements();
	}

	public boolean hasNextElement() {
	    if (mRecords != null && mRecords.size() != 0) {
		// At position -1 with records present this is true, since -1 never equals the last index.
		if (mCurrentPosition != (mRecords.size() - 1)) {
		    return true;
		}
	    }
	    return false;
	}

	public boolean hasPreviousElement() {
	    if (mRecords != null && mRecords.size() != 0) {
		// Position -1 also counts as having a previous element, matching previousRecord, which
		// jumps from -1 to the last index.
		if (mCurrentPosition != 0) {
		    return true;
		}
	    }
	    return false;
	}

	public boolean isKeptUpdated() {
	    return mKeepUpdated;
	}

	public void keepUpdated(boolean keepUpdated) {
	    if (keepUpdated) {
		if (!mKeepUpdated) {
		    rebuild();
		    addRecordListener(mRecordListener);
		}
	    } else {
		removeRecordListener(mRecordListener);
	    }
	    mKeepUpdated = keepUpdated;
	}

	public byte[] nextRecord() throws InvalidRecordIDException,
		RecordStoreNotOpenException, RecordStoreException {
	    if (!isOpen()) {
		throw new RecordStoreNotOpenException(
			"record store is closed");
	    }
	    // Example with three records: position 2 throws, and position -1 advances to index 0, the
	    // first record.
	    if (mCurrentPosition == (mRecords.size() - 1)) {
		throw new InvalidRecordIDException("no next record");
	    }
	    mCurrentPosition++;
	    Record rec = mRecords.elementAt(mCurrentPosition);
	    return rec.getBuffer();
	}

	public int nextRecordId() throws InvalidRecordIDException {
	    if (!isOpen()) {
		throw new IllegalStateException("record store is closed");
	    }
	    if (mCurrentPosition == (mRecords.size() - 1)) {
		throw new InvalidRecordIDException("no next record");
	    }
	    mCurrentPosition++;
	    Record rec = mRecords.elementAt(mCurrentPosition);
	    return rec.getRecordID();
	}

	public int numRecords() {
	    return mRecords.size();
	}

	public byte[] previousRecord() throws InvalidRecordIDException,
		RecordStoreNotOpenException, RecordStoreException {
	    if (!isOpen()) {
		throw new RecordStoreNotOpenException(
			"record store is closed");
	    }
	    // Position 0 has nothing before it, and an empty list has nothing at all. From -1 the walk
	    // starts at the last element, so with three records the first call returns index 2.
	    if (mRecords.size() == 0 || mCurrentPosition == 0) {
		throw new InvalidRecordIDException("no previous record");
	    }
	    if (mCurrentPosition == -1) {
		mCurrentPosition = mRecords.size() - 1;
	    } else {
		mCurrentPosition--;
	    }
	    Record rec = mRecords.elementAt(mCurrentPosition);
    	    return rec.getBuffer();
	}

	public int previousRecordId() throws InvalidRecordIDException {
	    if (!isOpen()) {
		throw new IllegalStateException("record store is closed");
	    }
	    if (mRecords.size() == 0 || mCurrentPosition == 0) {
		throw new InvalidRecordIDException("no previous record");
	    }
	    if (mCurrentPosition == -1) {
		mCurrentPosition = mRecords.size() - 1;
	    } else {
		mCurrentPosition--;
	    }
	    Record rec = mRecords.elementAt(mCurrentPosition);
	    return rec.getRecordID();
	}

	public void rebuild() {
	    destroy();
	    synchronized (RecordStore.this) {
	    if (mDatabase != null) {
	    mCursor =
		    mDatabase.rawQuery("SELECT * FROM " + RMS_TABLE_NAME, null);
	    }
	    }
	    if (mCursor == null) {
		Log.i(TAG, "enumerateRecords cache, null cursor");
		return;
	    }
	    try {
		// An empty table leaves mRecords empty; the finally block still closes the cursor on this
		// early return.
		if (!mCursor.moveToFirst()) {
		    Log.i(TAG, "enumerateRecords cache, no records");
		    return;
		}
		int columnIndex = mCursor.getColumnIndex(DATA_BASE_RECORD_VALUE);
		int columnRecordIDIndex =
			mCursor.getColumnIndex(DATA_BASE_RECORD_ID);
		while (!mCursor.isAfterLast()) {
		    byte[] buf = mCursor.getBlob(columnIndex);
		    // The filter sees each raw blob, including null for rows whose value is null, and only
		    // matching rows are kept along with their ids.
		    if (mFilter == null || mFilter.matches(buf)) {
			int recordID = mCursor.getInt(columnRecordIDIndex); 
			mRecords.add(new Record(buf, recordID));
		    }
		    mCursor.moveToNext();
		}
	    } finally {
		mCursor.close();
		mCursor = null;
	    }
	    // Set after every rebuild, including those triggered by listeners, so any change to the
	    // store restarts iteration from before the first record.
	    mCurrentPosition = -1;
	    if (mComparator != null) {
		// Collections.sort is stable, so records the comparator calls EQUIVALENT keep their table
		// order. FOLLOWS maps to 1 so that rec1 sorts after rec2, and any other result sorts it
		// before.
		Collections.sort(mRecords, new Comparator<Record>() {
		    public int compare(Record rec1, Record rec2) {
			int rt =
				mComparator.compare(rec1.buffer,
					rec2.buffer);
			if (rt == RecordComparator.EQUIVALENT) {
			    return 0;
			} else if (rt == RecordComparator.FOLLOWS) {
			    return 1;
			} else {
			    return -1;
			}
		    }
		});
	    }
	}

	public void reset() {
	    mCurrentPosition = -1;
	}

	/**
	 * Each store event rebuilds the cache from the database, so filter and comparator are applied
	 * again to the full table.
	 */
	RecordListener mRecordListener = new RecordListener() {
	    public void recordAdded(RecordStore recordStore, int recordId) {
		rebuild();
	    }

	    public void recordChanged(RecordStore recordStore, int recordId) {
		rebuild();
	    }

	    public void recordDeleted(RecordStore recordStore, int recordId) {
		rebuild();
	    }
	};
    }
}
