/*
 * Declares one record of a PIM list. Each field holds an indexed run of values of a single data
 * type, and each value has an attribute bitmask. The add methods append a value, the get, set and
 * remove methods address a value by its index within 0 to countValues minus one, and commit writes
 * the changes back to the list returned by getPIMList.
 */
package javax.microedition.pim;

public interface PIMItem
{
	// field data types
	int BINARY = 0;
	int BOOLEAN = 1;
	int DATE = 2;
	int INT = 3;
	int STRING = 4;
	int STRING_ARRAY = 5;

	/**
	 * No attribute bit set; used for a value that carries no attribute.
	 */
	int ATTR_NONE = 0;

	/**
	 * Stores length bytes of value, starting at offset.
	 */
	void addBinary(int field, int attributes, byte[] value, int offset, int length);

	void addBoolean(int field, int attributes, boolean value);

	void addDate(int field, int attributes, long value);

	void addInt(int field, int attributes, int value);

	void addString(int field, int attributes, String value);

	void addStringArray(int field, int attributes, String[] value);

	void addToCategory(String category) throws PIMException;

	void commit() throws PIMException;

	int countValues(int field);

	int getAttributes(int field, int index);

	byte[] getBinary(int field, int index);

	boolean getBoolean(int field, int index);

	String[] getCategories();

	long getDate(int field, int index);

	int[] getFields();

	int getInt(int field, int index);

	PIMList getPIMList();

	String getString(int field, int index);

	String[] getStringArray(int field, int index);

	boolean isModified();

	int maxCategories();

	void removeFromCategory(String category);

	void removeValue(int field, int index);

	void setBinary(int field, int index, int attributes, byte[] value, int offset, int length);

	void setBoolean(int field, int index, int attributes, boolean value);

	void setDate(int field, int index, int attributes, long value);

	void setInt(int field, int index, int attributes, int value);

	void setString(int field, int index, int attributes, String value);

	void setStringArray(int field, int index, int attributes, String[] value);
}
