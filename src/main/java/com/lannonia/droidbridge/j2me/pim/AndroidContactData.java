/*
 * Holds a contact's data as one attribute list and one value list per contact field. The lists are
 * reachable by name and through the data table, whose rows follow the order of FIELDS, so data[i]
 * belongs to FIELDS[i]. Every list is a CopyOnWriteArrayList, so iteration works on a snapshot
 * while other threads add entries.
 */
package com.lannonia.droidbridge.j2me.pim;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.pim.Contact;

public class AndroidContactData {

    /**
     * This order must match the row order of data, or a field gets paired with another field's
     * lists. It follows the same order as the field table in AndroidContactList, from structured
     * address through URL.
     */
    private final int[] FIELDS = {
            Contact.ADDR,
            Contact.BIRTHDAY,
            Contact.CLASS,
            Contact.EMAIL,
            Contact.FORMATTED_ADDR,
            Contact.FORMATTED_NAME,
            Contact.NAME,
            Contact.NICKNAME,
            Contact.NOTE,
            Contact.ORG,
            Contact.PHOTO,
            Contact.PHOTO_URL,
            Contact.PUBLIC_KEY,
            Contact.PUBLIC_KEY_STRING,
            Contact.REVISION,
            Contact.TEL,
            Contact.TITLE,
            Contact.UID,
            Contact.URL
    };

    /**
     * Returns the array itself, not a copy, so a caller that writes into it changes the order that
     * data is read against.
     */
    public int[] getFIELDS() {
        return FIELDS;
    }

    /**
     * Column indexes into each data row: data[i][DATA_ATTR] is the attribute list and
     * data[i][DATA_VAL] is the value list for FIELDS[i].
     */
    public final int DATA_ATTR = 0;
    public final int DATA_VAL = 1;

    /**
     * These lists must be declared above data, because field initializers run in source order and
     * data would otherwise capture nulls. Name and address values are String arrays with one
     * string per array element.
     */
    public CopyOnWriteArrayList<Integer> name_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String[]> name_val = new CopyOnWriteArrayList<String[]>();
    public CopyOnWriteArrayList<Integer> address_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String[]> address_val = new CopyOnWriteArrayList<String[]>();
    public CopyOnWriteArrayList<Integer> email_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> email_val = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Integer> formatted_name_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> formatted_name_val = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Integer> formatted_address_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> formatted_address_val = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Integer> nickname_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> nickname_val = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Integer> note_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> note_val = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Integer> org_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> org_val = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Integer> tel_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> tel_val = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Integer> title_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> title_val = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Integer> uid_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> uid_val = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Integer> url_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> url_val = new CopyOnWriteArrayList<String>();
    /**
     * Date fields keep Date objects, photo and public key keep raw byte arrays, and class keeps
     * Integer values, matching the field types in AndroidContactList's field table.
     */
    public CopyOnWriteArrayList<Integer> birthday_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<Date> birthday_val = new CopyOnWriteArrayList<Date>();
    public CopyOnWriteArrayList<Integer> revision_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<Date> revision_val = new CopyOnWriteArrayList<Date>();
    public CopyOnWriteArrayList<Integer> photo_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<byte[]> photo_val = new CopyOnWriteArrayList<byte[]>();
    public CopyOnWriteArrayList<Integer> public_key_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<byte[]> public_key_val = new CopyOnWriteArrayList<byte[]>();
    public CopyOnWriteArrayList<Integer> photo_url_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> photo_url_val = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Integer> public_key_string_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<String> public_key_string_val = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Integer> class_attr = new CopyOnWriteArrayList<Integer>();
    public CopyOnWriteArrayList<Integer> class_val = new CopyOnWriteArrayList<Integer>();

    // attribute/value lists per field, in the order of FIELDS
    public Object data[][] = {
            {address_attr, address_val},
            {birthday_attr, birthday_val},
            {class_attr, class_val},
            {email_attr, email_val},
            {formatted_address_attr, formatted_address_val},
            {formatted_name_attr, formatted_name_val},
            {name_attr, name_val},
            {nickname_attr, nickname_val},
            {note_attr, note_val},
            {org_attr, org_val},
            {photo_attr, photo_val},
            {photo_url_attr, photo_url_val},
            {public_key_attr, public_key_val},
            {public_key_string_attr, public_key_string_val},
            {revision_attr, revision_val},
            {tel_attr, tel_val},
            {title_attr, title_val},
            {uid_attr, uid_val},
            {url_attr, url_val}
    };
}
