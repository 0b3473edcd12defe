/*
 * Base PIM item that keeps its field values in a per-item cache filled lazily from the owning
 * list. Each field maps to an ordered list of Value entries holding a value and its attribute
 * bits; getFieldValues asks the list for a field on first access, records that in a BitSet indexed
 * from the list's first field, and afterwards returns the stored list. Typed getters and setters
 * first check the field's declared type through the list, then index into that stored list, and
 * every add, set or remove marks the item modified. Categories and commit always fail, and
 * reserveField lets a list create an empty cached field directly.
 */
package com.lannonia.droidbridge.j2me.pim;

import java.util.ArrayList;
import java.util.BitSet;

import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public abstract class AndroidPIMItem implements PIMItem
{

	/**
	 * One entry per field in mFieldValues, pairing the field id with its values in index order.
	 */
	static class FieldValues
	{
		int field;
		ArrayList<Value> values;
	}

	/**
	 * One indexed value of a field; primitives are held boxed, as Boolean, Long or Integer.
	 */
	static class Value
	{
		public int attributes;
		public Object value;
	};

	/**
	 * Entries appear in the order fields were first loaded, reserved or appended, which is the
	 * order getFields returns.
	 */
	protected ArrayList<FieldValues> mFieldValues;

	/**
	 * Bit i is set once field getFirstField()+i has been loaded or reserved; a set bit with no
	 * entry in mFieldValues means the list had no values for that field.
	 */
	protected BitSet mFieldCacheState;

    protected AndroidPIMList mList;

    protected boolean mIsModified;

    protected AndroidPIMItem(AndroidPIMList list)
    {
        mList = list;
    }

    public void addBinary(int field,
                          int attributes,
                          byte[] value,
                          int offset,
                          int length)
    {
        // Field and type are checked before the null and range checks, so those errors take
        // precedence.
        mList.validateField(field, PIMItem.BINARY);
		if (value == null)
			throw new NullPointerException("null value");
		// A negative offset, an offset at or past the end, or a non-positive length is rejected.
		if ((offset < 0) || (length <= 0) ||
			(offset >= value.length) || (value.length == 0))
		{
			throw new IllegalArgumentException("invalid value");
		}

		byte[] cvalue = value;
		// A copy is made only for a sub-range: with 10 bytes, offset 4 and length 10, adjlength is
		// min(10, 6) = 6 and bytes 4 to 9 are copied; a whole-array request stores the caller's
		// own array.
		if ((offset > 0) || (length < value.length))
		{
			int adjlength = Math.min(length, value.length - offset);
			cvalue = new byte[adjlength];
			System.arraycopy(value, offset, cvalue, 0, adjlength);
		}
        appendValue(field, cvalue, attributes);
    }

    public void addBoolean(int field, int attributes, boolean value) {
        mList.validateField(field, PIMItem.BOOLEAN);
        // The boolean is autoboxed to Boolean, which getBoolean casts back; addDate and addInt box
        // to Long and Integer in the same way.
        appendValue(field, value, attributes);
    }

    public void addDate(int field, int attributes, long value) {
        mList.validateField(field, PIMItem.DATE);
        appendValue(field, value, attributes);
    }

    public void addInt(int field, int attributes, int value) {
        mList.validateField(field, PIMItem.INT);
        appendValue(field, value, attributes);
    }

    public void addString(int field, int attributes, String value) {
        mList.validateField(field, PIMItem.STRING);
        appendValue(field, value, attributes);
    }

    public void addStringArray(int field, int attributes, String[] value)
	{
        mList.validateField(field, PIMItem.STRING_ARRAY);
        appendValue(field, value, attributes);
    }

    public void addToCategory(String category) throws PIMException
	{
        if (category == null)
			throw new NullPointerException("category is null");
		// The null check comes first, so null gives NullPointerException and any other category
		// gives PIMException.
		throw new PIMException("categories not supported");
    }

    public void commit() throws PIMException
	{
        throw new PIMException("commit not supported");
    }

    public int countValues(int field)
	{
        mList.validateField(field);
		// This may load the field from the list; null means the field has no values.
		ArrayList<Value> values = getFieldValues(field);
		return (values == null) ? 0 : values.size();
    }

    public int getAttributes(int field, int index)
	{
        mList.validateField(field);
		ArrayList<Value> values = getFieldValues(field);
		if ((values == null) || (index < 0) || (index >= values.size()))
			throw new IndexOutOfBoundsException("invalid index");
		Value val = values.get(index);
		return val.attributes;
    }

    public byte[] getBinary(int field, int index)
	{
		return (byte[]) getFieldValue(field, index, PIMItem.BINARY);
    }

    public boolean getBoolean(int field, int index)
	{
		// getFieldValue has already checked the field's declared type, so the cast matches what
		// the typed add or set method stored.
		return ((Boolean) getFieldValue(field, index, PIMItem.BOOLEAN))
			.booleanValue();
    }

    public String[] getCategories(){
        return new String[0];
    }

    public long getDate(int field, int index) {
		return ((Long) getFieldValue(field, index, PIMItem.DATE))
			.longValue();
    }

    public int[] getFields()
	{
		// read the fields that are not cached yet, so the list holds those of the native contact too
		for (int field : mList.getSupportedFields())
			getFieldValues(field);
		// A field whose values were all removed keeps its entry, so it is still reported here with
		// zero values.
		int[] result;
		if (mFieldValues != null)
		{
			result = new int[mFieldValues.size()];
			for (int i = 0; i < result.length; i++)
			{
				FieldValues fv = mFieldValues.get(i);
				result[i] = fv.field;
			}
		}
		else
		{
			result = new int[0];
		}
		return result;
    }

    public int getInt(int field, int index)
	{
		return ((Integer) getFieldValue(field, index, PIMItem.INT))
			.intValue();
    }

    public PIMList getPIMList(){
        return mList;
    }

    public String getString(int field, int index)
	{
		return (String) getFieldValue(field, index, PIMItem.STRING);
    }

    public String[] getStringArray(int field, int index)
	{
		return (String[]) getFieldValue(field, index, PIMItem.STRING_ARRAY);
    }

    public boolean isModified(){
        return mIsModified;
    }

    public int maxCategories(){
        return 0;
    }

    /**
     * Categories are not supported, so after the null check removal does nothing.
     */
    public void removeFromCategory(String category) {
		if (category == null)
			throw new NullPointerException("category is null");
    }

    public void removeValue(int field, int index)
	{
        mList.validateField(field);
		ArrayList<Value> values = getFieldValues(field);
		if ((values == null) || (index < 0) || (index >= values.size()))
			throw new IndexOutOfBoundsException("invalid index");
		// Later values shift down by one index.
		values.remove(index);
		mIsModified = true;
    }

    public void setBinary(int field,
                          int index,
                          int attributes,
                          byte[] value,
                          int offset,
                          int length)
    {
		// Unlike addBinary, the field is validated only later inside setFieldValue, after these
		// argument checks.
		if (value == null)
			throw new NullPointerException("null value");
		if ((offset < 0) || (length <= 0) ||
			(offset >= value.length) || (value.length == 0))
		{
			throw new IllegalArgumentException("invalid value");
		}

		byte[] cvalue = value;
		if ((offset > 0) || (length < value.length))
		{
			int adjlength = Math.min(length, value.length - offset);
			cvalue = new byte[adjlength];
			System.arraycopy(value, offset, cvalue, 0, adjlength);
		}
		setFieldValue(field, index, attributes, PIMItem.BINARY, cvalue);
    }

    public void setBoolean(int field, int index, int attributes, boolean value)
	{
		setFieldValue(field, index, attributes, PIMItem.BOOLEAN, value);
    }

    public void setDate(int field, int index, int attributes, long value)
	{
		setFieldValue(field, index, attributes, PIMItem.DATE, value);
    }

    public void setInt(int field, int index, int attributes, int value)
	{
		setFieldValue(field, index, attributes, PIMItem.INT, value);
    }

    public void setString(int field, int index, int attributes, String value)
	{
		setFieldValue(field, index, attributes, PIMItem.STRING, value);
    }

    public void setStringArray(int field,
                               int index,
                               int attributes,
                               String[] value)
    {
		setFieldValue(field, index, attributes, PIMItem.STRING_ARRAY, value);
    }

	protected void setFieldValue(int field,
								 int index,
								 int attributes,
								 int type,
								 Object value)
	{
        mList.validateField(field, type);
		ArrayList<Value> values = getFieldValues(field);
		// A set can only replace an existing index; new values must go through the add methods.
		if ((values == null) || (index < 0) || (index >= values.size()))
			throw new IndexOutOfBoundsException("invalid index");
		Value fval = values.get(index);
		fval.value = value;
		fval.attributes = attributes;
		mIsModified = true;
	}

	protected Object getFieldValue(int field, int index, int type)
	{
        mList.validateField(field, type);
		ArrayList<Value> values = getFieldValues(field);
		if ((values == null) || (index < 0) || (index >= values.size()))
			throw new IndexOutOfBoundsException("invalid index");

		Value val = values.get(index);
		return val.value;
    }

	protected Value createValue(Object value, int attributes)
	{
		Value result = new Value();
		result.attributes = attributes;
		result.value = value;
		return result;
	}

	/**
	 * Shares the item's lock with the other cache methods, so loading and marking a field happen
	 * as one step.
	 */
	protected synchronized ArrayList<Value> getFieldValues(int field)
	{
		if (mFieldValues == null)
		{
			mFieldValues = new ArrayList<FieldValues>();
		}

		ArrayList<Value> result = null;
		// A cached field is found by a linear search; the result stays null when the field was
		// loaded but had no values.
		if (isFieldCached(field))
		{
			int size = mFieldValues.size();
			for (int i = 0; i < size; i++)
			{
				FieldValues fv = mFieldValues.get(i);
				if (fv.field == field)
				{
					result = fv.values;
					break;
				}
			}
		}
		else
		{
			// Marking before loading means a null answer from the list is not requested again on
			// later calls.
			setFieldCached(field, true);
			result = mList.getFieldValues(this, field);
			if (result != null)
			{
				FieldValues newfv = new FieldValues();
				newfv.field = field;
				// The list returned by the list object is stored as it is, so later add, set and
				// remove calls change that same list.
				newfv.values = result;
				mFieldValues.add(newfv);
			}
		}
		return result;
	}

	protected synchronized boolean isFieldCached(int field)
	{
		boolean result;
		if (mFieldCacheState == null)
			result = false;
		else
		{
			// The bit index is the offset from the list's first field: with a first field of 100,
			// field 105 uses bit 5.
			int i = field - mList.getFirstField();
			result = mFieldCacheState.get(i);
		}
		return result;
	}

	protected synchronized void setFieldCached(int field, boolean cached)
	{
		if (mFieldCacheState == null)
		{
			int size = mList.getLastField() - mList.getFirstField();
			// The size is only an initial hint, since a BitSet grows as bits are set.
			mFieldCacheState = new BitSet(size);
		}
		int i = field - mList.getFirstField();
		mFieldCacheState.set(i, cached);
	}

    protected synchronized void appendValue(int field,
											Object value,
											int attributes)
	{
		// getFieldValues has created mFieldValues by now, so adding a new entry when it returns
		// null is safe.
		ArrayList<Value> values = getFieldValues(field);
		if (values == null)
		{
			FieldValues newfv = new FieldValues();
			values = new ArrayList<Value>();
			newfv.field = field;
			newfv.values = values;
			mFieldValues.add(newfv);
		}

		Value newv = new Value();
		newv.value = value;
		newv.attributes = attributes;

		values.add(newv);
		mIsModified = true;
    }

	/**
	 * Adds an entry without looking for an existing one, so the field must not already have one;
	 * lookups return the first match.
	 */
	synchronized void reserveField(int field, int capacity)
	{
		if (mFieldValues == null)
		{
			mFieldValues = new ArrayList<FieldValues>();
		}

		ArrayList<Value> values = new ArrayList<Value>(capacity);

		FieldValues newfv = new FieldValues();
		newfv.field = field;
		newfv.values = values;
		mFieldValues.add(newfv);
		// Marking the field cached stops getFieldValues from asking the list, so readers see this
		// reserved list.
		setFieldCached(field, true);
	}
}
