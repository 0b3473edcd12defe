/*
 * Exercises the MIDP record store API: adding, changing and deleting records with listener events,
 * filtered and sorted enumeration, listing and deleting stores, the exceptions raised for missing
 * stores, missing records and closed stores, and enumerations walked backwards and rebuilt after a
 * change.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.app.MIDLetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidpTestRunner.class)
public class RecordStoreTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from a MIDlet manager built on a newly
        // set-up Robolectric activity.
        MIDLetManager.createMIDLetManager(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static byte[] b(String s) {
        // Uses the platform default charset, which is enough because every string in these tests
        // is plain ASCII.
        return s.getBytes();
    }

    @Test
    public void storesEnumeratesListensAndDeletes() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("scores.1", true);
        final List<String> events = new ArrayList<String>();
        rs.addRecordListener(new RecordListener() {
            public void recordAdded(RecordStore s, int id) { events.add("add" + id); }
            public void recordChanged(RecordStore s, int id) { events.add("set" + id); }
            public void recordDeleted(RecordStore s, int id) { events.add("del" + id); }
        });
        // Offset 1 and length 6 store only "banana" and drop the leading x, as the getRecord(a)
        // check below confirms.
        int a = rs.addRecord(b("xbanana"), 1, 6);
        int c = rs.addRecord(b("cherry"), 0, 6);
        int d = rs.addRecord(b("date"), 0, 4);
        rs.setRecord(c, b("apple"), 0, 5);
        rs.deleteRecord(d);
        // The listener fires once per add, set and delete, in call order, and gets the id of the
        // record that changed.
        assertEquals(Arrays.asList("add" + a, "add" + c, "add" + d, "set" + c, "del" + d), events);
        assertArrayEquals(b("banana"), rs.getRecord(a));
        // Three records were added and one deleted, which leaves two.
        assertEquals(2, rs.getNumRecords());

        rs.addRecord(b("avocado"), 0, 7);
        // The filter keeps records whose first byte is 'a': record c, now "apple", and "avocado",
        // but not "banana". The comparator maps the sign of String.compareTo onto the
        // RecordComparator constants, so the two come out in ascending order.
        RecordEnumeration e = rs.enumerateRecords(new RecordFilter() {
            public boolean matches(byte[] r) { return r[0] == 'a'; }
        }, new RecordComparator() {
            public int compare(byte[] x, byte[] y) {
                int r = new String(x).compareTo(new String(y));
                return r == 0 ? EQUIVALENT : r > 0 ? FOLLOWS : PRECEDES;
            }
        }, false);
        assertEquals(2, e.numRecords());
        assertArrayEquals(b("apple"), e.nextRecord());
        assertArrayEquals(b("avocado"), e.nextRecord());
        assertFalse(e.hasNextElement());

        assertEquals(Arrays.asList("scores.1"), Arrays.asList(RecordStore.listRecordStores()));
        rs.closeRecordStore();
        RecordStore.deleteRecordStore("scores.1");
        // With no stores left, listRecordStores gives null rather than an empty array.
        assertEquals(null, RecordStore.listRecordStores());
    }

    @Test
    public void errorsOfMissingStoresAndRecords() throws Exception {
        try {
            RecordStore.openRecordStore("missing", false);
            fail();
        } catch (RecordStoreNotFoundException expected) {
        }
        RecordStore rs = RecordStore.openRecordStore("errors", true);
        int id = rs.addRecord(b("x"), 0, 1);
        rs.deleteRecord(id);
        try {
            rs.getRecord(id);
            fail();
        } catch (InvalidRecordIDException expected) {
        }
        try {
            rs.deleteRecord(id);
            fail();
        } catch (InvalidRecordIDException expected) {
        }
        rs.addRecord(b("y"), 0, 1);
        // With no filter or comparator and a single record, the first nextRecord succeeds and the
        // second is past the end.
        RecordEnumeration e = rs.enumerateRecords(null, null, false);
        e.nextRecord();
        try {
            e.nextRecord();
            fail("an enumeration past its end throws");
        } catch (InvalidRecordIDException expected) {
        }
        try {
            // The store is still open here; it is closed only after this check.
            RecordStore.deleteRecordStore("errors");
            fail("an open store cannot be deleted");
        } catch (RecordStoreException expected) {
        }
        rs.closeRecordStore();
        try {
            // Closing a second time must throw and must not be ignored.
            rs.closeRecordStore();
            fail("a closed store is not closed again");
        } catch (RecordStoreNotOpenException expected) {
        }
    }

    @Test
    public void enumerationWalksBackFromTheLastRecord() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("back", true);
        try {
            // On an empty store, previousRecordId has no record to return and throws.
            rs.enumerateRecords(null, null, false).previousRecordId();
            fail("an empty store has no last record");
        } catch (InvalidRecordIDException expected) {
        }
        int x = rs.addRecord(b("x"), 0, 1);
        int y = rs.addRecord(b("y"), 0, 1);
        // keepUpdated true makes the enumeration follow later changes to the store, which the end
        // of this test depends on.
        RecordEnumeration e = rs.enumerateRecords(null, null, true);
        // From a fresh start, previousRecord begins at the last record: y first, then x.
        assertArrayEquals(b("y"), e.previousRecord());
        assertArrayEquals(b("x"), e.previousRecord());
        // After reset, the same enumeration can be walked in either direction again.
        e.reset();
        assertEquals(y, e.previousRecordId());
        e.reset();
        assertEquals(x, e.nextRecordId());
        assertEquals(y, e.nextRecordId());
        try {
            e.nextRecordId();
            fail("an enumeration past its end throws");
        } catch (InvalidRecordIDException expected) {
        }
        // a change rebuilds the enumeration, which starts again from the last record
        rs.addRecord(b("z"), 0, 1);
        assertArrayEquals(b("z"), e.previousRecord());
        // Only a positive amount of free room is required; the exact figure is not checked.
        int available = rs.getSizeAvailable();
        assertTrue("room left: " + available, available > 0);
        rs.closeRecordStore();
    }
}
