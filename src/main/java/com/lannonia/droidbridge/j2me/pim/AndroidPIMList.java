/*
 * Base PIM list that subclasses specialise by overriding package-private hooks: the field range
 * from getFirstField to the exclusive getLastField, a FieldInfo table indexed by field minus the
 * first field, per-field value loading for items, and item enumeration. Public field queries
 * validate against that table and then call the matching actual* hook. The base hooks describe an
 * empty range and return empty enumerations. The items methods check the closed flag and
 * write-only mode before delegating, and categories are not supported.
 */
package com.lannonia.droidbridge.j2me.pim;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.UnsupportedFieldException;

public abstract class AndroidPIMList implements PIMList
{
	/**
	 * Both ends of the base range equal this value, so the base range is empty.
	 */
	private static final int FIRST_FIELD = 100;

	/**
	 * One entry per field in the range; type holds a PIMItem data type constant, which
	 * validateField compares.
	 */
	protected static class FieldInfo
	{
		public boolean isSupported;
		public int type;
		public String label;
		public FieldInfo(boolean isSupported, int type, String label)
		{
			this.isSupported = isSupported;
			this.type = type;
			this.label = label;
		}
	}

	/**
	 * Returned by the base item hooks; nextElement returns null instead of throwing.
	 */
	protected static class EmptyEnumeration implements Enumeration
	{
		public boolean hasMoreElements()
		{
			return false;
		}

		public Object nextElement()
		{
			return null;
		}
	}

	/**
	 * The open mode given by the caller; the items methods check it only against WRITE_ONLY.
	 */
	protected int mMode;

	/**
	 * Set by close; afterwards the items methods throw PIMException, while other methods do not
	 * check it.
	 */
	protected boolean mIsClosed;

	protected MIDLetManager mManager;

	protected int[] mSupportedFields;

	AndroidPIMList(MIDLetManager manager, int mode)
	{
		mManager = manager;
		mMode = mode;
	}

	public void addCategory(String category) throws PIMException
	{
		if (category == null)
			throw new NullPointerException("category is null");
		throw new PIMException("categories not supported");
	}

	public void close() throws PIMException
	{
		mIsClosed = true;
	}

	public void deleteCategory(String category, boolean deleteUnassignedItems)
		throws PIMException
	{
		if (category == null)
			throw new NullPointerException("category is null");
		throw new PIMException("categories not supported");
	}

	public String getArrayElementLabel(int stringArrayField, int arrayElement)
	{
		return null;
	}

	public String getAttributeLabel(int attribute)
	{
		// No attribute has a label, so every attribute is rejected.
		throw new IllegalArgumentException("invalid attribute");
	}

	public String[] getCategories() throws PIMException
	{
		return new String[0];
	}

	public int getFieldDataType(int field)
	{
		validateField(field);
		FieldInfo[] fis = getFieldInfoList();
		// validateField guarantees first <= field < last and a supported entry, so this index is
		// in range.
		FieldInfo info = fis[field - getFirstField()];
		return info.type;
	}

	public String getFieldLabel(int field)
	{
        validateField(field);
		FieldInfo[] fis = getFieldInfoList();
		FieldInfo info = fis[field - getFirstField()];
		return info.label;
	}

	public String getName()
	{
		return null;
	}

	public int[] getSupportedArrayElements(int stringArrayField)
	{
        validateField(stringArrayField, PIMItem.STRING_ARRAY);
		return actualGetSupportedArrayElements(stringArrayField);
	}

	public int[] getSupportedAttributes(int field)
	{
        validateField(field);
		return actualGetSupportedAttributes(field);
	}

	public synchronized int[] getSupportedFields()
	{
		// Built once under the lock, first counting supported entries and then filling them: with
		// first 100 and entries 0 and 2 supported, the result is {100, 102}; the cached array
		// itself is returned, so changes made by a caller show in later calls.
		if (mSupportedFields == null)
		{
			FieldInfo[] fis = getFieldInfoList();
			int first = getFirstField();
			// The last field is exclusive, so the FieldInfo table needs at least last minus first
			// entries.
			int size = getLastField() - first;
			int count = 0;
			for (int i = 0; i < size; i++)
			{
				FieldInfo info = fis[i];
				if (info.isSupported)
					count++;
			}

			mSupportedFields = new int[count];
			int index = 0;
			for (int i = 0; i < size; i++)
			{
				FieldInfo info = fis[i];
				if (info.isSupported)
				{
					mSupportedFields[index] = i + first;
					index++;
				}
			}
		}

		return mSupportedFields;
	}

	public boolean isCategory(String category) throws PIMException
	{
		if (category == null)
			throw new NullPointerException("category is null");
		return false;
	}

	public boolean isSupportedArrayElement(int stringArrayField,
										   int arrayElement)
	{
		boolean result;
		int first = getFirstField();
		int last = getLastField();
		// Unlike getSupportedArrayElements, an out-of-range or non-array field gives false instead
		// of an exception.
		if ((stringArrayField < first) || (stringArrayField >= last))
			result = false;
		else
		{
			FieldInfo[] fis = getFieldInfoList();
			FieldInfo info = fis[stringArrayField - first];
			result = (info.isSupported) && (info.type == PIMItem.STRING_ARRAY) ?
				actualIsSupportedArrayElement(stringArrayField, arrayElement)
				: false;
		}
		return result;
	}

	public boolean isSupportedAttribute(int field, int attribute)
	{
		return (!isSupportedField(field)) ?
			false
			: actualIsSupportedAttribute(field, attribute);
	}

	public boolean isSupportedField(int field)
	{
		boolean result;
		int first = getFirstField();
		int last = getLastField();
		if ((field < first) || (field >= last))
			result = false;
		else
		{
			FieldInfo[] fis = getFieldInfoList();
			FieldInfo info = fis[field - first];
			result = info.isSupported;
		}
		return result;
	}

	public Enumeration items() throws PIMException
	{
		if (mIsClosed)
			throw new PIMException("list is closed");
		// A write-only list cannot be read and throws the unchecked SecurityException, not
		// PIMException.
		if (mMode == PIM.WRITE_ONLY)
			throw new SecurityException("list is write only");
		return getItems();
	}

	public Enumeration items(PIMItem matchingItem) throws PIMException
	{
		if (mIsClosed)
			throw new PIMException("list is closed");
		if (mMode == PIM.WRITE_ONLY)
			throw new SecurityException("list is write only");
		return getItemsByItem(matchingItem);
	}

	public Enumeration items(String matchingValue) throws PIMException
	{
		if (mIsClosed)
			throw new PIMException("list is closed");
		if (mMode == PIM.WRITE_ONLY)
			throw new SecurityException("list is write only");
		return getItemsByString(matchingValue);
	}

	public Enumeration itemsByCategory(String category) throws PIMException
	{
		if (mIsClosed)
			throw new PIMException("list is closed");
		if (mMode == PIM.WRITE_ONLY)
			throw new SecurityException("list is write only");
		return getItemsByCategory(category);
	}

	public int maxCategories()
	{
		return 0;
	}

	public int maxValues(int field)
	{
		// -1 means no limit
		return -1;
	}

	public void renameCategory(String currentCategory, String newCategory)
		throws PIMException
	{
	}

	public int stringArraySize(int stringArrayField)
	{
		return 0;
	}

	int getFirstField()
	{
		return FIRST_FIELD;
	}

	int getLastField()
	{
		// Equal to the first field, so in the base class every field is out of range.
		return FIRST_FIELD;
	}

	FieldInfo[] getFieldInfoList()
	{
		return null;
	}

	/**
	 * A negative type skips the type test; the checks run range, then support, then type, so an
	 * unsupported field reports UnsupportedFieldException even when the type is also wrong.
	 */
	void validateField(int field, int type)
	{
        int first = getFirstField();
        int last = getLastField();
		if ((field < first) || (field >= last))
			throw new IllegalArgumentException("field is invalid");
		FieldInfo[] fis = getFieldInfoList();
		FieldInfo info = fis[field - first];
		if (!info.isSupported)
			throw new UnsupportedFieldException("field is not supported by this list");
		else if ((type >= 0) && (type != info.type))
			throw new IllegalArgumentException("field type is incorrect");
	}

	void validateField(int field)
	{
		validateField(field, -1);
	}

	/**
	 * AndroidPIMItem calls this at most once per field and caches the returned list, which it then
	 * changes in place; null means the field has no values.
	 */
	ArrayList<AndroidPIMItem.Value> getFieldValues(
			PIMItem item, int field)
	{
		return null;
	}

	int[] actualGetSupportedArrayElements(int stringArrayField)
	{
		return null;
	}

	int[] actualGetSupportedAttributes(int field)
	{
		return null;
	}

	boolean actualIsSupportedArrayElement(int stringArrayField,
										  int arrayElement)
	{
		return false;
	}

	boolean actualIsSupportedAttribute(int field, int attribute)
	{
		return false;
	}

	Enumeration getItems() throws PIMException
	{
		return new EmptyEnumeration();
	}

	Enumeration getItemsByItem(PIMItem item) throws PIMException
	{
		return new EmptyEnumeration();
	}

	Enumeration getItemsByString(String value) throws PIMException
	{
		return new EmptyEnumeration();
	}

	Enumeration getItemsByCategory(String category) throws PIMException
	{
		return new EmptyEnumeration();
	}
}
