/*
 * Checks the PIM contact list against the phone's contacts, as served by a content provider
 * registered under the com.android.contacts authority. start registers ContactsProvider, grants
 * only READ_CONTACTS and takes the PIM instance before each test. The provider returns the contact
 * rows for the /contacts path and, for any other path, the phone rows whose contact id the
 * selection names. The tests check how those rows become Contact names, TEL values and attributes,
 * and how the list's field and attribute tables answer.
 */
package com.lannonia.droidbridge.j2me.pim;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.device.FakeCallStart;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.UnsupportedFieldException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(MidpTestRunner.class)
public class ContactsTest {

	/** The phone's contacts: Ann with four phone rows (primary first), and one with no name or phone. */
	public static class ContactsProvider extends ContentProvider {
		/**
		 * Rows hold contact_id, number, type code and primary flag, in the phone cursor's column
		 * order; every row belongs to contact 1, so contact 2 has no phones.
		 */
		static final Object[][] PHONES = {
			{ 1, "(555) 123-4567", 2, 1 }, // mobile
			{ 1, "", 1, 1 },               // home, empty: skipped
			{ 1, "555.999", 4, 1 },        // work fax, a second primary
			{ 1, "777", 19, 0 },           // a type with no attribute
		};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the path decides which table answers; projection, args and order are ignored.
			if (uri.getPath().equals("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name" });
				c.addRow(new Object[] { 1, "Ann" });
				// A null display name, which the test expects to read as an empty FORMATTED_NAME.
				c.addRow(new Object[] { 2, null });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "contact_id", "data1", "data2", "is_primary" });
			for (Object[] row : PHONES) {
				// A phone row is returned only when the selection is exactly "contact_id="
				// followed by the id, so a query in any other form gets no rows, and a null
				// selection would throw here.
				if (selection.equals("contact_id=" + row[0]))
					c.addRow(row);
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private PIM mPim;

	@Rule
	public final FakeCallStart mStart = new FakeCallStart();

	@Before
	public void start() {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		// Only READ_CONTACTS is granted, which is why opening for READ_WRITE fails in
		// writeModeAndEventListsFail.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		mPim = PIM.getInstance();
	}

	@Test
	public void enumeratesContactsWithNamesAndPhones() throws Exception {
		assertArrayEquals(new String[] { "Contacts" }, mPim.listPIMLists(PIM.CONTACT_LIST));
		ContactList list = (ContactList) mPim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, "Contacts");
		assertEquals("Contacts", list.getName());
		assertEquals("Phone", list.getFieldLabel(Contact.TEL));
		assertArrayEquals(new int[] { Contact.CLASS, Contact.EMAIL, Contact.FORMATTED_ADDR,
				Contact.FORMATTED_NAME, Contact.TEL }, list.getSupportedFields());

		Enumeration e = list.items();
		Contact ann = (Contact) e.nextElement();
		assertEquals("Ann", ann.getString(Contact.FORMATTED_NAME, 0));
		assertArrayEquals(new int[] { Contact.FORMATTED_NAME, Contact.TEL }, ann.getFields());
		// Three values, not four: the row with an empty number is skipped.
		assertEquals(3, ann.countValues(Contact.TEL));
		// Punctuation and spaces are removed: "(555) 123-4567" becomes "5551234567" and "555.999"
		// becomes "555999".
		assertEquals("5551234567", ann.getString(Contact.TEL, 0));
		// The first primary row gets ATTR_PREFERRED; the fax row is also primary but gets only
		// WORK and FAX, so the preferred index stays 0.
		assertEquals(Contact.ATTR_MOBILE | Contact.ATTR_PREFERRED, ann.getAttributes(Contact.TEL, 0));
		assertEquals("555999", ann.getString(Contact.TEL, 1));
		assertEquals(Contact.ATTR_WORK | Contact.ATTR_FAX, ann.getAttributes(Contact.TEL, 1));
		// Type 19 has no attribute of its own and maps to ATTR_OTHER.
		assertEquals(Contact.ATTR_OTHER, ann.getAttributes(Contact.TEL, 2));
		assertEquals(0, ann.getPreferredIndex(Contact.TEL));

		Contact unnamed = (Contact) e.nextElement();
		// The null name reads as an empty string, and with no TEL values getPreferredIndex gives
		// -1.
		assertEquals("", unnamed.getString(Contact.FORMATTED_NAME, 0));
		assertEquals(0, unnamed.countValues(Contact.TEL));
		assertEquals(-1, unnamed.getPreferredIndex(Contact.TEL));
		assertFalse(e.hasMoreElements());
		try {
			e.nextElement();
			fail();
		} catch (NoSuchElementException expected) {
		}
	}

	@Test
	public void writeModeAndEventListsFail() throws Exception {
		try {
			// READ_WRITE needs more than the READ_CONTACTS permission granted in start, so it
			// throws SecurityException.
			mPim.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
			fail("no WRITE_CONTACTS permission");
		} catch (SecurityException expected) {
		}
		// There are no event lists: none are listed, and opening one by name throws PIMException,
		// as does a contact list name other than "Contacts".
		assertEquals(0, mPim.listPIMLists(PIM.EVENT_LIST).length);
		try {
			mPim.openPIMList(PIM.EVENT_LIST, PIM.READ_ONLY, "Events");
			fail();
		} catch (PIMException expected) {
		}
		try {
			mPim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, "Friends");
			fail();
		} catch (PIMException expected) {
		}
	}

	@Test
	public void fieldAndAttributeTables() throws Exception {
		ContactList list = (ContactList) mPim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
		assertEquals(PIMItem.INT, list.getFieldDataType(Contact.CLASS));
		assertEquals("E-mail", list.getFieldLabel(Contact.EMAIL));
		// NAME is a valid contact field but unsupported, so getFieldLabel throws
		// UnsupportedFieldException; for ADDR - 1 it throws IllegalArgumentException instead.
		assertFalse(list.isSupportedField(Contact.NAME));
		assertFalse(list.isSupportedField(Contact.URL + 1));
		try {
			list.getFieldLabel(Contact.NAME);
			fail();
		} catch (UnsupportedFieldException expected) {
		}
		try {
			list.getFieldLabel(Contact.ADDR - 1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// TEL supports ten attributes, and combinations of them such as HOME | FAX count as
		// supported; the bit above ATTR_WORK does not.
		assertEquals(10, list.getSupportedAttributes(Contact.TEL).length);
		assertTrue(list.isSupportedAttribute(Contact.TEL, Contact.ATTR_HOME | Contact.ATTR_FAX));
		assertFalse(list.isSupportedAttribute(Contact.TEL, Contact.ATTR_WORK << 1));
		// EMAIL supports ATTR_PREFERRED but not ATTR_HOME.
		assertTrue(list.isSupportedAttribute(Contact.EMAIL, Contact.ATTR_PREFERRED));
		assertFalse(list.isSupportedAttribute(Contact.EMAIL, Contact.ATTR_HOME));

		// A new contact can be built on the read-only list; the first address has no attributes,
		// so the preferred one is at index 1.
		Contact c = list.createContact();
		c.addString(Contact.EMAIL, PIMItem.ATTR_NONE, "a@example.org");
		c.addString(Contact.EMAIL, Contact.ATTR_PREFERRED, "b@example.org");
		assertEquals(1, c.getPreferredIndex(Contact.EMAIL));
		assertArrayEquals(new int[] { Contact.EMAIL }, c.getFields());
		try {
			c.addInt(Contact.EMAIL, PIMItem.ATTR_NONE, 1);
			fail("EMAIL is a STRING field");
		} catch (IllegalArgumentException expected) {
		}
		list.close();
		// Once the list is closed, items throws PIMException.
		try {
			list.items();
			fail();
		} catch (PIMException expected) {
		}
	}
}
