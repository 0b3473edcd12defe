/*
 * Declares an open list of PIM items. It reports which fields, attributes and string-array
 * elements it supports, with their labels and data types, and it keeps named categories. It
 * enumerates its items in four ways: all of them, or those matching an item, a string or a
 * category. close ends use of the list.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList
{
	void addCategory(String category) throws PIMException;

	void close() throws PIMException;

	void deleteCategory(String category, boolean deleteUnassignedItems) throws PIMException;

	String getArrayElementLabel(int stringArrayField, int arrayElement);

	String getAttributeLabel(int attribute);

	String[] getCategories() throws PIMException;

	int getFieldDataType(int field);

	String getFieldLabel(int field);

	String getName();

	int[] getSupportedArrayElements(int stringArrayField);

	int[] getSupportedAttributes(int field);

	int[] getSupportedFields();

	boolean isCategory(String category) throws PIMException;

	boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

	boolean isSupportedAttribute(int field, int attribute);

	boolean isSupportedField(int field);

	Enumeration items() throws PIMException;

	/**
	 * Enumerates the items whose values match the values set in matchingItem.
	 */
	Enumeration items(PIMItem matchingItem) throws PIMException;

	Enumeration items(String matchingValue) throws PIMException;

	Enumeration itemsByCategory(String category) throws PIMException;

	int maxCategories();

	int maxValues(int field);

	void renameCategory(String currentCategory, String newCategory) throws PIMException;

	int stringArraySize(int stringArrayField);
}
