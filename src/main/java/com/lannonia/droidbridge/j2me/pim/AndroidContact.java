/*
 * A Contact item bound to an AndroidContactList and to a native contact id, which the list uses to
 * query phone numbers; the id -1 marks a contact with no native record behind it.
 */
package com.lannonia.droidbridge.j2me.pim;

import java.util.ArrayList;

import javax.microedition.pim.Contact;

public class AndroidContact 
  extends AndroidPIMItem
  implements Contact
{
  private long mContactId = -1;

  public AndroidContact(AndroidContactList acl, long contactId)
  {
    super(acl);
    
    mContactId = contactId;
  }

  /**
   * Returns the index (zero if the first) of the value to be returned
   * by #getString(int,int,int) or #getDate(int,int) when #GETPREFERRED is specified.  
   * @param field the selected field ID, for example, #Contact.TEL
   * @exception IllegalArgumentException if field is not valid for
   * this list
   * @return the index of the preferred element, or -1 if no element
   * has been explicitly marked as preferred 
   **/
  public int getPreferredIndex(int field)
  {
    // The first value whose attributes include ATTR_PREFERRED wins, so values [HOME,
    // MOBILE|PREFERRED] give 1, and a field with no values or no preferred value gives -1.
    mList.validateField(field);
    
    ArrayList<Value> values = getFieldValues(field);
    
    if (values != null)
    {
      for (int i = 0; i < values.size(); i++)
      {
        Value v = values.get(i);
        if ((v.attributes & Contact.ATTR_PREFERRED) == Contact.ATTR_PREFERRED) 
          return i; 
      }
    }
    
    return -1;
  }
  
  long getContactId()
  {
    return mContactId;
  }
}
