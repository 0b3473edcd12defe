/*
 * Reads contacts and their phone numbers through the content resolver, choosing once, when the
 * class loads, between the newer contacts provider on ECLAIR or later and the older
 * Contacts.People provider. getContacts returns contacts sorted by name and getContactPhones
 * returns one contact's phones with primary numbers first. The get*FromCursor helpers read the
 * current row of those cursors, by column name on the newer provider and by fixed projection index
 * on the older one, so each cursor must come from the matching query. None of these methods close
 * the cursors they return.
 */
package com.lannonia.droidbridge.j2me.pim;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;

/**
 * Provides utility methods for retrieving Contacts information, taking
 * version differences into account.
 */
public class ContactsUtils
{
	// Contacts/People Table columns
	public final static String[] CONTACTS_PROJECTION = new String[] {
		"_id",              // 0
		"display_name"      // 1
	};

    /**
     * Build.VERSION.SDK is a string, so it is parsed once when the class is initialised.
     */
    private final static boolean IS_2_0 =
    	Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR;

    public static final String[] CONTACTS_PROJECTION_2 = new String[] {
        "_id",                 // 0
        "display_name"         // 1
    };
	
	 // Phones Table columns
    public static final String[] PHONES_PROJECTION = new String[] {
        "_id",             // 0
        "number",          // 1
        "type",            // 2
        "label",           // 3
        "isprimary"        // 4
    };

    /**
     * Content URIs of the newer provider; the older branch uses Contacts.People instead.
     */
    public static final Uri CONTACTS_URI_2 = Uri.parse("content://com.android.contacts/contacts");
    
    public static final Uri PHONES_URI_2 = Uri.parse("content://com.android.contacts/data/phones");
    
    // Phones Table columns index
    public static final int PHONES_ID_COLUMN = 0;
    /**
     * These indexes match positions in PHONES_PROJECTION and are valid only for cursors from the
     * older provider.
     */
    public static final int PHONES_NUMBER_COLUMN = 1;
    public static final int PHONES_TYPE_COLUMN = 2;
    public static final int PHONES_LABEL_COLUMN = 3;
    public static final int PHONES_ISPRIMARY_COLUMN = 4;
    
    
    public static Cursor getContacts(Context ctx)
    {
    	Cursor result;
    	ContentResolver cr = ctx.getContentResolver();
    	if (IS_2_0)
    	{
    		// Upper makes the sort ignore case; the older branch sorts on its name column as is.
    		String sortOrder = "Upper(display_name) asc";
    		result = cr.query(CONTACTS_URI_2, CONTACTS_PROJECTION_2, null, null, sortOrder);
    	}
    	else
    	{
    		// ContentResolver.query may return null, so callers must handle a null cursor.
    		result = cr.query(Contacts.People.CONTENT_URI, CONTACTS_PROJECTION, null, null, "name ASC");
    	}
    	return result;
    }
    
    public static Cursor getContactPhones(Context ctx, long contactId)
    {
    	ContentResolver cr = ctx.getContentResolver();
    	Cursor c;
    	if (IS_2_0)
    	{
    		String query = "contact_id=" + contactId;
    		// A null projection returns every column, which is why the readers below look up
    		// data1, data2 and is_primary by name.
    		c = cr.query(PHONES_URI_2, null, query, null, "is_primary DESC");
    	}
    	else
    	{
	    	// Get all the phones by looking up the phones uri
	        Uri phonesUri =
	            Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.People.CONTENT_URI,
	            		contactId),
	            		"phones"
	            		);
            c = cr.query(phonesUri, PHONES_PROJECTION, null, null,
            		"isprimary DESC");
    	}
    	return c;
    }
    
    public static String getPhoneNumberFromCursor(Cursor c)
    {
    	String result;
    	if (IS_2_0)
    	{
    		int ci = c.getColumnIndex("data1");
    		result = c.getString(ci);
    	}
    	else
    	{
    		result = c.getString(PHONES_NUMBER_COLUMN);
    	}
    	return result;
    }
    
    public static int getPhoneTypeFromCursor(Cursor c)
    {
    	int result;
    	if (IS_2_0)
    	{
    		int ci = c.getColumnIndex("data2");
			result = c.getInt(ci);
    	}
    	else
    	{
    		result = c.getInt(PHONES_TYPE_COLUMN);
    	}
    	return result;
    }
    
    public static boolean getPhoneIsPrimaryFromCursor(Cursor c)
    {
    	int isp;
    	boolean result;
    	if (IS_2_0)
    	{
    		int ci = c.getColumnIndex("is_primary");
			isp = c.getInt(ci);
    	}
    	else
    	{
    		isp = c.getInt(PHONES_ISPRIMARY_COLUMN);
    	}
    	// Any positive flag counts as primary; zero or a negative value does not.
    	result = (isp > 0) ? true : false;  
    	return result;
    }

    public static long getContactIdFromCursor(Cursor c)
    {
    	long result;
    	if (IS_2_0)
    	{
    		int ci = c.getColumnIndex("_id");
    		result = c.getLong(ci);
    	}
    	else
    	{
    		// Both branches read _id by name, so this works on cursors from either provider.
    		int cid = c.getColumnIndex("_id");
			long contactId = c.getLong(cid);
			result = contactId;
    	}
    	return result;
    }
    
    public static String getDisplayNameFromCursor(Cursor c)
    {
    	String result;
    	if (IS_2_0)
    	{
    		int ci = c.getColumnIndex("display_name");
			result = c.getString(ci);
    	}
    	else
    	{
    		int ci = c.getColumnIndex("display_name");
			result = c.getString(ci);
    	}
    	return result;
    }
}
