/*
 * Implements the J2ME PIM entry point on Android as a singleton that init builds from a
 * MIDLetManager, whose application context is used for Android permission checks. Only contact
 * lists can be opened: openPIMList validates the list type and mode, enforces the contact
 * permissions the mode needs, then creates an AndroidContactList that keeps that mode. Event and
 * to-do lists report no names and throw PIMException when opened, and serial format conversion
 * always throws. init must run before getMyInstance, which otherwise returns null.
 */
package com.lannonia.droidbridge.j2me.pim;

import android.content.Context;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public class AndroidPIM extends PIM
{
	private static final String TAG = "AndroidPIM";

	/**
	 * The one contact list name that listPIMLists reports and that the three-argument openPIMList
	 * accepts.
	 */
	private static final String DEFAULT_CONTACTS_LIST_NAME = "Contacts";
	
	private static final String[] CONTACT_LIST_NAMES = { DEFAULT_CONTACTS_LIST_NAME };

	private static AndroidPIM sInstance;
    
	private final String[] conFormat = new String[] { "VCARD/2.1" }; 

	private final String[] calFormat = new String[] { "VCALENDAR/1.0" };

	private String[][] formats =
		new String[][] {
			null,
			conFormat,
			calFormat
		};

	private Context mContext;
	private MIDLetManager mManager;

	private AndroidPIM(MIDLetManager manager)
	{
		mManager = manager;
		// The context is fetched once and serves every permission check below.
		mContext = manager.getApplicationContext();
	}

	public static void init(MIDLetManager manager)
	{
		sInstance = new AndroidPIM(manager);
	}

	public static AndroidPIM getMyInstance()
	{
		return sInstance;
	}

	@Override
	public PIMItem[] fromSerialFormat(InputStream is, String enc)
		throws PIMException, UnsupportedEncodingException
	{
		throw new PIMException("not yet supported");
	}

	@Override
	public String[] listPIMLists(int pimListType)
	{
		String result[];
		switch (pimListType)
		{
		case PIM.CONTACT_LIST:
			// enforceCallingOrSelfPermission throws SecurityException when READ_CONTACTS is not
			// held, so even listing the contact list names needs read access.
			mContext.enforceCallingOrSelfPermission("android.permission.READ_CONTACTS",
					"cannot access contacts");
			result = CONTACT_LIST_NAMES;
			break;
		case PIM.EVENT_LIST:
			// Event and to-do lists report no names, so a caller finds nothing of these types to
			// open.
			result = new String[0];
			break;
		case PIM.TODO_LIST:
			result = new String[0];
			break;
		default:
			throw new IllegalArgumentException("invalid list type");
		}
		return result;
	}

	@Override
	public PIMList openPIMList(int pimListType, int mode)
		throws PIMException
	{
		PIMList pl = null;
		// Validation runs first, so a bad type or mode throws IllegalArgumentException and a
		// missing permission throws SecurityException before any list is built; afterwards only
		// the three cases below remain, so the method either returns a contact list or throws.
		validateTypeAndAccessMode(pimListType, mode);
		switch (pimListType)
		{
		case PIM.CONTACT_LIST:
			pl = new AndroidContactList(mManager, mode);
			break;
		case PIM.EVENT_LIST:
			throw new PIMException("event list not yet supported");
		case PIM.TODO_LIST:
			throw new PIMException("todo list not yet supported");
		}
		return pl;
	}

	@Override
	public PIMList openPIMList(int pimListType, int mode, String name)
		throws PIMException
	{
		switch (pimListType)
		{
		case PIM.CONTACT_LIST:
			// The comparison is case-sensitive, and a null name throws NullPointerException from
			// equals.
			if (!name.equals(DEFAULT_CONTACTS_LIST_NAME))
				throw new PIMException("invalid contacts list name");
			// Delegating means the type, mode and permission checks of the two-argument form also
			// apply here.
			return openPIMList(pimListType, mode);
		case PIM.EVENT_LIST:
			throw new PIMException("event list not yet supported");
		case PIM.TODO_LIST:
			throw new PIMException("todo list not yet supported");
		default:
			// Unlike the two-argument form, an unknown type here yields PIMException rather than
			// IllegalArgumentException.
			throw new PIMException("unknown list type");
		}
	}

	@Override
	public String[] supportedSerialFormats(int pimListType)
	{
        validateListType(pimListType);
		// Valid types get an empty array, meaning no serial format is offered for any list.
		return new String[0];
	}

	@Override
	public void toSerialFormat(PIMItem item,
			OutputStream os,
			String enc,
			String dataFormat)
		throws PIMException, UnsupportedEncodingException
	{
		throw new PIMException("toSerialFormat not yet supported");
	}

	private void validateListType(int pimListType)
	{
		if ((PIM.CONTACT_LIST > pimListType) || (pimListType > PIM.TODO_LIST))
			throw new IllegalArgumentException("invalid list type");
	}

	private void validateTypeAndAccessMode(int pimListType, int mode)
	{
		validateListType(pimListType);
		// The accepted range runs from READ_ONLY to READ_WRITE and includes WRITE_ONLY between
		// them.
		if ((mode < PIM.READ_ONLY) || (mode > PIM.READ_WRITE))
			throw new IllegalArgumentException("invalid access mode");
		switch (pimListType)
		{
		case PIM.CONTACT_LIST:
			// READ_WRITE passes both tests, so it needs READ_CONTACTS and then WRITE_CONTACTS; the
			// first permission missing throws SecurityException.
			if ((mode == PIM.READ_ONLY) || (mode == PIM.READ_WRITE))
			{
				mContext.enforceCallingOrSelfPermission(
						"android.permission.READ_CONTACTS",
						"no read access to contacts");
			}
			if ((mode == PIM.WRITE_ONLY) || (mode == PIM.READ_WRITE))
			{
				mContext.enforceCallingOrSelfPermission(
						"android.permission.WRITE_CONTACTS",
						"no write access to contacts");
			}
			break;
		// Calendar permissions are checked although event lists are then refused, so a caller
		// lacking them gets SecurityException rather than PIMException; to-do lists have no
		// permission check.
		case PIM.EVENT_LIST:
			if ((mode == PIM.READ_ONLY) || (mode == PIM.READ_WRITE))
			{
				mContext.enforceCallingOrSelfPermission(
						"android.permission.READ_CALENDAR",
						"no read access to calendar");
			}
			if ((mode == PIM.WRITE_ONLY) || (mode == PIM.READ_WRITE))
			{
				mContext.enforceCallingOrSelfPermission(
						"android.permission.WRITE_CALENDAR",
						"no write access to calendar");
			}
			break;
		}
	}
}
