/*
 * Presents the device's native contacts as a JSR-75 ContactList. Static tables describe the
 * supported fields, array elements and attributes, getItems walks native contacts through a
 * cursor, and phone numbers are read per contact id when TEL is asked for. TEL is the only field
 * served with stored values here; the other lookups return null, empty or fixed results. Every
 * contacts query runs against mContext, which is taken from the MIDlet manager at construction.
 */
package com.lannonia.droidbridge.j2me.pim;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.utils.Utils;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

public class AndroidContactList 
    extends AndroidPIMList
  implements ContactList
{

    private final static int LAST_FIELD = 119;

    /**
     * As the hex comments show, entries run in ascending field-ID order with no gaps. The order is
     * the same as FIELDS in AndroidContactData, and each entry gives the field's value type and
     * label.
     */
    private final static FieldInfo[] sFieldInfo = new FieldInfo[] {
        // 0x64
        new FieldInfo(false, PIMItem.STRING_ARRAY, "Structured Address"),
        // 0x65
        new FieldInfo(false, PIMItem.DATE, "Birthday"),
        // 0x66
        new FieldInfo(true, PIMItem.INT, "Class"),
        // 0x67
        new FieldInfo(true, PIMItem.STRING, "E-mail"),
        // 0x68
        new FieldInfo(true, PIMItem.STRING, "Address"),
        // 0x69
        new FieldInfo(true, PIMItem.STRING, "Name"),
        // 0x6A
        new FieldInfo(false, PIMItem.STRING_ARRAY, "Structured Name"),
        // 0x6B
        new FieldInfo(false, PIMItem.STRING, "Nickname"),
        // 0x6C
        new FieldInfo(false, PIMItem.STRING, "Note"),
        // 0x6D
        new FieldInfo(false, PIMItem.STRING, "Organization"),
        // 0x6E
        new FieldInfo(false, PIMItem.BINARY, "Photo"),
        // 0x6F
        new FieldInfo(false, PIMItem.STRING, "Photo URL"),
        // 0x70
        new FieldInfo(false, PIMItem.BINARY, "Public Key"),
        // 0x71
        new FieldInfo(false, PIMItem.STRING, "Public Key String"),
        // 0x72
        new FieldInfo(false, PIMItem.DATE, "Revision"),
        // 0x73
        new FieldInfo(true, PIMItem.STRING, "Phone"),
        // 0x74
        new FieldInfo(false, PIMItem.STRING, "Title"),
        // 0x75
        new FieldInfo(false, PIMItem.STRING, "UID"),
        // 0x76
        new FieldInfo(false, PIMItem.STRING, "URL")
            
    };

    /**
     * Returned as is for NAME by actualGetSupportedArrayElements, whereas
     * actualIsSupportedArrayElement checks a range rather than this array.
     */
    private final static int[] sNameArrayElements = new int[] {
        Contact.NAME_FAMILY,     // = family name (last name)
        Contact.NAME_GIVEN,      // = given name (first name)
        Contact.NAME_OTHER,      // = other name (middle name)
        Contact.NAME_PREFIX,     // = prefix
        Contact.NAME_SUFFIX,     // = suffix
    };

    private final static int[] sAddressArrayElements = new int[] {
        Contact.ADDR_POBOX,        // The post office box.
        Contact.ADDR_EXTRA,        // Further information about the address.
        Contact.ADDR_STREET,       // The street.
        Contact.ADDR_LOCALITY,     // The locality, for example the city.
        Contact.ADDR_REGION,       // The region, for example a state.
        Contact.ADDR_POSTALCODE,   // The postal code.
        Contact.ADDR_COUNTRY,      // The country.
    };
    
    /**
     * Supported TEL attributes, listed separately and also folded into sTelAttributesMask on the
     * first TEL attribute check.
     */
    private final static int[] sTelAttributes = new int[] {
        Contact.ATTR_ASST,       // The telephone number where an assistant can be reached.
        Contact.ATTR_AUTO,       // A phone number in a car.
        Contact.ATTR_FAX,        // The telephone number of a fax machine.
        Contact.ATTR_HOME,       // The telephone number at a residence.
        Contact.ATTR_MOBILE,     // On a roaming, mobile phone.
        Contact.ATTR_OTHER,      // Any other kind of number.
        Contact.ATTR_PAGER,      // A pager device.
        Contact.ATTR_PREFERRED,  // The preferred number.
        Contact.ATTR_SMS,        // A number accepting SMS messages.
        Contact.ATTR_WORK,       // The telephone number at a place of work.
    };
    
    /**
     * OR of all sTelAttributes, built on first use; zero means it is not built yet, and being
     * static it is shared by every list.
     */
    private static int sTelAttributesMask = 0;
    
    /**
     * Every field other than TEL supports ATTR_PREFERRED alone.
     */
    private final static int[] sFieldAttributes = new int[] {
      Contact.ATTR_PREFERRED  
    };
    
    private Context mContext = null;

    AndroidContactList(MIDLetManager manager, int mode)
    {
        super(manager, mode);
        
        mContext = manager.getApplicationContext();
    }

    /**
     * Builds a Contact which is not in any contact list.
     * @return a new Contact
     */
    public Contact createContact()
    {
        // The id -1 means no native record, so getPhoneFieldValues returns null for this contact.
        return new AndroidContact(this, -1);
    }

    /**
     * Imports a Contact from another PIM list into this
     * list.
     * @param contact the Contact to import
     * @return the imported Contact
     * @exception NullPointerException if contact is null
     */
    public Contact importContact(Contact contact)
    {
        if (contact == null)
            throw new NullPointerException("contact is null");
        
        Contact result = null;
        
        // TODO Implement importContact

        return result;
    }

    /**
     * Removes a Contact from this list.
     * @param contact the Contact to remove
     * @exception PIMException always, removal is not implemented
     * @exception NullPointerException if contact is null
     */
    public void removeContact(Contact contact)
        throws PIMException
    {
        if (contact == null)
            throw new NullPointerException("contact is null");
        
        // TODO Implement removeContact
        
        throw new PIMException("not implemented yet");
    }

   
    public String getName()
    {
        return "Contacts";
    }

    /**
     * Returns largest supported field ID for this list.
     * @return the largest supported field ID for this
     */
    int getLastField()
    {
        return LAST_FIELD;
    }

    /**
     * Returns information about supported fields.
     * @return an array of FieldInfo instances
     */
    FieldInfo[] getFieldInfoList()
    {
        return sFieldInfo;
    }

    /**
     * Only TEL is looked up here and every other field gives null; the item must be an
     * AndroidContact or the cast throws ClassCastException.
     */
    ArrayList<AndroidPIMItem.Value> getFieldValues(PIMItem item, int field)
    {
        AndroidContact ac = (AndroidContact)item;
        ArrayList<AndroidPIMItem.Value> result = null;
        
        switch (field)
        {
            case Contact.TEL:
                result = getPhoneFieldValues(ac);
                break;
        }
        
        return result;
    }
    
    /**
     * Returns a list of supported array elements (if any) for an ARRAY_ELEMENT
     * field, for example, #Contact.NAME_GIVEN for #Contact.NAME), otherwise an empty array.
     */
    int[] actualGetSupportedArrayElements(int stringArrayField)
    {
        // Fields without string-array elements get a new empty array rather than null; ADDR and
        // NAME get the static arrays themselves.
        int[] supportedIDs = new int[] { };
        
        switch (stringArrayField)
        {
            case Contact.ADDR:
                supportedIDs = sAddressArrayElements;
                break;
                
            case Contact.NAME:
                supportedIDs = sNameArrayElements;
                break;
        }
        
        return supportedIDs;
    }

    /**
     * Returns a list of supported attributes for a field.
     */
    int[] actualGetSupportedAttributes(int field)
    {
        // TEL maps to its full attribute list, and any other field, valid or not, reports
        // ATTR_PREFERRED alone; the static arrays are returned without copying.
        int[] supportedAttributes = null;
        
        switch (field)
        {
            case Contact.TEL:
                supportedAttributes = sTelAttributes;
                break;
            
            default:
                supportedAttributes = sFieldAttributes;
                break;
        }

        return supportedAttributes;
    }

    /**
     * Checks if arrayElement is supported by stringArrayField (should be an ARRAY_ELEMENT field)
     */
    boolean actualIsSupportedArrayElement(int stringArrayField, int arrayElement)
    {
        boolean result = false;
        
        switch (stringArrayField)
        {
            case Contact.NAME:
                // Every ID between the two bounds, inclusive, is accepted, which relies on the
                // element IDs forming one unbroken run; a field other than NAME or ADDR always
                // gives false.
                result = (arrayElement >= Contact.NAME_FAMILY) &&
                          arrayElement <= Contact.NAME_SUFFIX;
                break;

            case Contact.ADDR:
                result = (arrayElement >= Contact.ADDR_POBOX) &&
                         (arrayElement <= Contact.ADDR_COUNTRY);
                break;
        }

        return result;
    }

    /**
     * Checks if the value of attribute is supported by field.
     * @param field the field ID to be checked
     * @param attribute the attribute to be checked for support
     */
    boolean actualIsSupportedAttribute(int field, int attribute)
    {
        
        boolean result = false;
        
        switch(field)
        {
        case Contact.TEL:
            if (sTelAttributesMask == 0)
            {
                for (int i = 0; i < sTelAttributes.length; i++)
                    sTelAttributesMask |= sTelAttributes[i];
            }
            
            
            // A value passes only if all of its bits are TEL attributes: ATTR_HOME|ATTR_FAX
            // passes, and 0 also passes because 0 AND mask is 0.
            result = (sTelAttributesMask & attribute) == attribute;
            break;
            
        default:
            // Only the ATTR_PREFERRED bit is tested, so ATTR_PREFERRED|ATTR_HOME passes on a
            // non-TEL field while ATTR_NONE (0) fails.
            result = ((attribute & Contact.ATTR_PREFERRED) == Contact.ATTR_PREFERRED);
        }
        
        return result;
    }

    /**
     * Gets an Enumeration of Contact objects from this list.
     * There is no implied order in the enumeration.
     * @return an Enumeration of Contact objects
     * @throws PIMException if an error occured while
     * getting the Enumeration
     */
    Enumeration getItems()
      throws PIMException
    {
        Enumeration result = null;

        // With no cursor, the superclass enumeration is used. Otherwise ownership of the cursor
        // passes to AndroidContactsEnumeration, which closes it once it is empty or exhausted.
        Cursor c = ContactsUtils.getContacts(mContext);
        
        if (c == null)
            result = super.getItems();
        else
            result = new AndroidContactsEnumeration(this, c);
        
        return result;
    }
    
    /**
     * Gets an Enumeration of PIMItem objects from this list
     * which match the specified PIMItem. Currently always empty.
     * @return an Enumeration of PIMItem objects
     * @exception PIMException if an error occured while
     * getting the Enumeration
     */
    Enumeration getItemsByItem(PIMItem matchingItem)
        throws PIMException
    {
        // TODO Implement getItemsByItem
        
        return new EmptyEnumeration();
    }

    /**
     * Gets an Enumeration of PIMItem objects from this list
     * which match the specified search string. Currently always empty.
     * @return an Enumeration of PIMItem objects
     * @exception PIMException if an error occured while
     * getting the Enumeration
     */
    Enumeration getItemsByString(String searchString)
        throws PIMException
    {
        // TODO Implement getItemsByString
        
        return new EmptyEnumeration();
    }
    
    /**
     * Retrieves an Enumeration of PIMItem objects from this list which
     * match the specified category. Currently always empty.
     * @param category the category to be matched
     * @return an Enumeration of PIMItem objects
     * @exception PIMException - if an error occured while getting the Enumeration
     */
    Enumeration getItemsByCategory(String category)
        throws PIMException
    {
        // TODO : implement getItemsByCategory
        
        return new EmptyEnumeration();
    }

    private ArrayList<AndroidPIMItem.Value> getPhoneFieldValues(AndroidContact contact)
    {
        ArrayList<AndroidPIMItem.Value> result = null;
        
        // get all phones for native contact number
        long id = contact.getContactId();
        // A contact with no native id (-1, as from createContact) or a failed phone query gives
        // null rather than an empty list.
        if (id < 0)
            return result;
        
        Cursor c = ContactsUtils.getContactPhones(mContext, id);
        if (c == null)
            return result;

        // The list is sized from the row count, but rows with an empty number are skipped, so it
        // can end up shorter.
        result = new ArrayList<AndroidPIMItem.Value>(c.getCount());
        
        boolean preferredSet = false;
        while (c.moveToNext())
        {
            String phoneNum = ContactsUtils.getPhoneNumberFromCursor(c);
            int phoneType = ContactsUtils.getPhoneTypeFromCursor(c);
            boolean isPrimary = ContactsUtils.getPhoneIsPrimaryFromCursor(c);

            if (TextUtils.isEmpty(phoneNum))
                continue;
            
            phoneNum = Utils.getUndecoratedPhoneNumber(phoneNum);
            
            int attributes = PIMItem.ATTR_NONE;
            
            // only the first primary number is marked as preferred
            if (isPrimary && !preferredSet)
            {
                attributes |= Contact.ATTR_PREFERRED;
                preferredSet = true;
            }
            
            // Fax types set both a location bit and FAX, and any type not listed becomes
            // ATTR_OTHER. For example, the rows (mobile, primary), (empty number, home, primary)
            // and (work fax, primary) give [MOBILE|PREFERRED, WORK|FAX]: the empty row is skipped,
            // and the third row gets no PREFERRED because one was already set.
            switch (phoneType)
            {
            
            case android.provider.Contacts.PhonesColumns.TYPE_FAX_HOME:
                attributes |= Contact.ATTR_HOME | Contact.ATTR_FAX;
                break;

            case android.provider.Contacts.PhonesColumns.TYPE_FAX_WORK:
                attributes |= Contact.ATTR_WORK | Contact.ATTR_FAX;
                break;
                
            case android.provider.Contacts.PhonesColumns.TYPE_HOME:
                attributes |= Contact.ATTR_HOME;
                break;
                
            case android.provider.Contacts.PhonesColumns.TYPE_MOBILE:
                attributes |= Contact.ATTR_MOBILE;
                break;
                
            case android.provider.Contacts.PhonesColumns.TYPE_PAGER:
                attributes |= Contact.ATTR_PAGER;
                break;

            case android.provider.Contacts.PhonesColumns.TYPE_WORK:
                attributes |= Contact.ATTR_WORK;
                break;
                
            default:
                attributes |= Contact.ATTR_OTHER;
                break;

            }
            
            AndroidPIMItem.Value value = new AndroidPIMItem.Value();
            value.value = phoneNum;
            value.attributes = attributes;
            
            result.add(value);
        }
        
        // The cursor is local to this call, so it is closed here once every row has been read.
        c.close();
        
        return result;
    }
    
}
