/*
 * Walks a native contacts cursor one row at a time and turns each row into an AndroidContact
 * holding the contact id and its display name. The enumeration owns the cursor and closes it as
 * soon as the cursor is found empty or past its last row. Afterwards mCursor is null, which means
 * no elements remain.
 */
package com.lannonia.droidbridge.j2me.pim;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMItem;

/**
 * The AndroidContactsEnumeration class is used to go through the
 * contacts returned by the getContacts call.
 */
public class AndroidContactsEnumeration 
  implements Enumeration 
{
  private AndroidContactList mList = null;
  private Cursor mCursor = null;
  
  AndroidContactsEnumeration(AndroidContactList list, Cursor c)
  {
    mList = list;
    mCursor = c;
    
    // An empty result closes the cursor at once, so hasMoreElements never reads it.
    if (!mCursor.moveToFirst())
    {
      mCursor.close();
      mCursor = null;
    }
  }
  
  /*
   * (non-Javadoc)
   * @see java.util.Enumeration#hasMoreElements()
   */
  public synchronized boolean hasMoreElements()
  {
    boolean result = mCursor != null;
    
    if (result)
    {
      if (mCursor.isAfterLast())
      {
        mCursor.close();
        mCursor = null;
        result = false;
      }
    }
    
    return result;
  }
  
  /* (non-Javadoc)
   * @see java.util.Enumeration#nextElement()
   */
  public Object nextElement()
  {
    AndroidContact result = null;
    
    // Once the rows are used up this throws, as Enumeration does.
    if (!hasMoreElements())
      throw new NoSuchElementException("no more contacts");
    
    long id = ContactsUtils.getContactIdFromCursor(mCursor);
    result = new AndroidContact(mList, id);
    
    initAndroidContactFromCursor(result);
    
    // The cursor moves only after the current row has been read, so the next hasMoreElements call
    // sees either the following row or the after-last position.
    mCursor.moveToNext();
    
    return result;
  }
  
  private void initAndroidContactFromCursor(AndroidContact contact)
  {
    // get basic info and set in contact
    String displayName = ContactsUtils.getDisplayNameFromCursor(mCursor);
    
    // the display name may be null or empty
    if (TextUtils.isEmpty(displayName))
        displayName = "";
    
    // A null or empty display name is stored as an empty string, so FORMATTED_NAME always holds
    // one value; phones are not read here but are fetched later by contact id.
    contact.reserveField(Contact.FORMATTED_NAME, 1);
    contact.addString(Contact.FORMATTED_NAME, PIMItem.ATTR_NONE, displayName);
  }
}
