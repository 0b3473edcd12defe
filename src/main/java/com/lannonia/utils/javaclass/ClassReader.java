/*
 * Parses the start of a class file from a stream. It checks the magic number and version, reads
 * and cross-checks the constant pool, then reads the access flags and the this-class and
 * superclass indices, and stops there with the rest of the stream unread. The constructor does all
 * of this at once, so every getter works on the pool that readConstantPool built. Pool entries sit
 * in an array indexed from 1, with slot 0 and the slot after each Long or Double left null. The
 * getters that take an index return -1 or null for an out-of-range index, an empty slot or a wrong
 * tag, and do not throw.
 */
package com.lannonia.utils.javaclass;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClassReader
{
	/**
	 * The first four bytes of every class file; parse rejects any stream that starts with
	 * something else.
	 */
	private static final int CLASS_MAGIC = 0xCAFEBABE;
	/**
	 * Accepted versions run from major 45 up to major 50 with minor 0.
	 */
	private static final int CLASS_FILE_MIN_MAJOR_VERSION = 45;
	private static final int CLASS_FILE_MAX_MAJOR_VERSION = 50;
	private static final int CLASS_FILE_MAX_MINOR_VERSION = 0;
	
	/**
	 * Raw tag values from the constant pool. readConstantPool stores them in each entry, and the
	 * getters compare against them before casting.
	 */
	public static final int CONSTANT_Utf8 = 1;
	public static final int CONSTANT_Integer = 3;
	public static final int CONSTANT_Float = 4;
	public static final int CONSTANT_Long = 5;
	public static final int CONSTANT_Double = 6;
	public static final int CONSTANT_Class = 7;
	public static final int CONSTANT_String = 8;
	public static final int CONSTANT_Fieldref = 9;
	public static final int CONSTANT_Methodref = 10;
	public static final int CONSTANT_InterfaceMethodref = 11;
	public static final int CONSTANT_NameAndType = 12;
	
	/**
	 * Indexed by constant pool index, with length equal to the count read from the stream. Slot 0
	 * is never filled, and the slot after a Long or Double stays null.
	 */
	private ConstPoolEntry[] mConstPool;
	private int mAccessFlags;
	/**
	 * Constant pool indices of this class and its superclass; parse checks that both point at
	 * Class entries.
	 */
	private int mThisClass;
	private int mSuperClass;
	
	public ClassReader(InputStream in) throws IOException
	{
		DataInputStream din = new DataInputStream(in);
		parse(din);
	}
	
	
	/**
	 * Returns the raw count from the file, so valid indices run from 1 to size - 1, including the
	 * null slot after each Long or Double.
	 */
	public int getConstPoolSize() { return mConstPool.length; }
	
	public int getConstPoolEntryTag(int index) 
	{
		// Index 0 and out-of-range values give -1, which matches no tag constant, so parse and
		// verifyConstantPool can compare the result against a tag without range checks of their
		// own.
		if (index < 1 || index >= mConstPool.length)
			return -1;
		ConstPoolEntry entry = mConstPool[index];
		// A null here is the unused second slot of a Long or Double.
		if (entry == null)
			return -1;
		return entry.tag;
	}
	
	
	/**
	 * Turns a Class entry into a descriptor. Array names already begin with '[' and come back
	 * unchanged, while a plain internal name such as java/lang/Object becomes Ljava/lang/Object;.
	 */
	public String getConstPoolClassDesc(int index)
	{
		if (index < 1 || index >= mConstPool.length)
			return null;
		ConstPoolEntry entry = mConstPool[index];
		if (entry == null || entry.tag != CONSTANT_Class)
			return null;
		
		ClassConstPoolEntry classEntry = (ClassConstPoolEntry)entry;
		int descIndex = classEntry.index;
		// The cast relies on verifyConstantPool, which has already checked that every Class entry
		// points at a Utf8 entry.
		UTF8ConstPoolEntry descEntry = (UTF8ConstPoolEntry)mConstPool[descIndex];
		String className = descEntry.utf8;
		if (className.startsWith("["))
			return className;
		
		return "L" + className + ";";
	}
	
	
	/**
	 * The typed getters all use the same guard: an out-of-range index, an empty slot or another
	 * tag all yield -1.
	 */
	public int getConstPoolInteger(int index)
	{
		if (index < 1 || index >= mConstPool.length)
			return -1;
		ConstPoolEntry entry = mConstPool[index];
		if (entry == null || entry.tag != CONSTANT_Integer)
			return -1;
		
		IntegerConstPoolEntry intEntry = (IntegerConstPoolEntry)entry;
		return intEntry.value;
	}
	
	/**
	 * The -1 sentinel is converted to the return type, giving -1.0f here and -1L or -1.0 in the
	 * Long and Double getters.
	 */
	public float getConstPoolFloat(int index)
	{
		if (index < 1 || index >= mConstPool.length)
			return -1;
		ConstPoolEntry entry = mConstPool[index];
		if (entry == null || entry.tag != CONSTANT_Float)
			return -1;
		
		FloatConstPoolEntry floatEntry = (FloatConstPoolEntry)entry;
		return floatEntry.value;
	}
	
	public long getConstPoolLong(int index)
	{
		if (index < 1 || index >= mConstPool.length)
			return -1;
		ConstPoolEntry entry = mConstPool[index];
		if (entry == null || entry.tag != CONSTANT_Long)
			return -1;
		
		LongConstPoolEntry longEntry = (LongConstPoolEntry)entry;
		return longEntry.value;
	}
	
	public double getConstPoolDouble(int index)
	{
		if (index < 1 || index >= mConstPool.length)
			return -1;
		ConstPoolEntry entry = mConstPool[index];
		if (entry == null || entry.tag != CONSTANT_Double)
			return -1;
		
		DoubleConstPoolEntry doubleEntry = (DoubleConstPoolEntry)entry;
		return doubleEntry.value;
	}
	
	
	public int getAccessFlags() { return mAccessFlags; }
	
	
	/**
	 * Reads fields in the fixed class-file order, so each read assumes the one before it consumed
	 * exactly its own bytes. ParseException is an Error, so it passes through the IOException
	 * declarations up to the caller.
	 */
	private void parse(DataInputStream din) throws IOException 
	{
		if (din.readInt() != CLASS_MAGIC)
			throw new ParseException("bad magic in header");
		
		// The minor version comes before the major in the header.
		int minorVersion = din.readShort();
		int majorVersion = din.readShort();
		// The minor version is checked only at the top major version. For example, 49.3 passes,
		// but 50.1 is rejected.
		if (majorVersion == CLASS_FILE_MAX_MAJOR_VERSION && minorVersion > CLASS_FILE_MAX_MINOR_VERSION)
			throw new ParseException("bad minor version");
		if (majorVersion < CLASS_FILE_MIN_MAJOR_VERSION || majorVersion > CLASS_FILE_MAX_MAJOR_VERSION)
			throw new ParseException("bad major version");
		
		readConstantPool(din);
		
		mAccessFlags = din.readUnsignedShort();
		mThisClass = din.readUnsignedShort();
		// This check needs the pool to be read and verified first, because getConstPoolEntryTag
		// looks the index up in mConstPool.
		int tag = getConstPoolEntryTag(mThisClass);
		if (tag != CONSTANT_Class)
			throw new ParseException("invalid thisClass");
		mSuperClass = din.readUnsignedShort();
		tag = getConstPoolEntryTag(mSuperClass);
		if (tag != CONSTANT_Class)
			throw new ParseException("invalid superClass");
		
		// the remaining class content isn't of interest for this analyzer now, 
		// so we leave it as-is and are done reading here
	}
	
	/**
	 * Fills indices 1 to count - 1 in stream order, reading a payload whose size depends on the
	 * tag. An unknown tag aborts with ParseException, because its payload length cannot be known
	 * and every later read would be misaligned.
	 */
	private void readConstantPool(DataInputStream din) throws IOException
	{
		int count = din.readShort();
		mConstPool = new ConstPoolEntry[count];
		for (int i = 1; i < count; i++) {
			byte tag = din.readByte();
			ConstPoolEntry entry = null;
			switch (tag) {
			case CONSTANT_Utf8:
				int length = din.readUnsignedShort();
				byte[] bytes = new byte[length];
				din.readFully(bytes);
				String utf8 = new String(bytes, "UTF-8");
				UTF8ConstPoolEntry utf8Entry = new UTF8ConstPoolEntry();
				utf8Entry.utf8 = utf8;
				entry = utf8Entry;
				break;
			case CONSTANT_Integer:
				int ivalue = din.readInt();
				IntegerConstPoolEntry intEntry = new IntegerConstPoolEntry();
				intEntry.value = ivalue;
				entry = intEntry;
				break;
			case CONSTANT_Float:
				float fvalue = din.readFloat();
				FloatConstPoolEntry floatEntry = new FloatConstPoolEntry();
				floatEntry.value = fvalue;
				entry = floatEntry;
				break;
			case CONSTANT_Long:
				long lvalue = din.readLong();
				LongConstPoolEntry longEntry = new LongConstPoolEntry();
				longEntry.value = lvalue;
				entry = longEntry;
				break;
			case CONSTANT_Double:
				double dvalue = din.readDouble();
				DoubleConstPoolEntry doubleEntry = new DoubleConstPoolEntry();
				doubleEntry.value = dvalue;
				entry = doubleEntry;
				break;
			case CONSTANT_Class:
				int cindex = din.readUnsignedShort();
				ClassConstPoolEntry classEntry = new ClassConstPoolEntry();
				classEntry.index = cindex;
				entry = classEntry;
				break;
			case CONSTANT_String:
				int sindex = din.readUnsignedShort();
				StringConstPoolEntry stringEntry = new StringConstPoolEntry();
				stringEntry.index = sindex;
				entry = stringEntry;
				break;
			// The three member reference kinds share one layout, so a single entry class holds
			// them all and the stored tag tells them apart.
			case CONSTANT_Fieldref:
			case CONSTANT_Methodref:
			case CONSTANT_InterfaceMethodref:
				int classIndex = din.readUnsignedShort();
				int natIndex = din.readUnsignedShort();
				MemberConstPoolEntry memberEntry = new MemberConstPoolEntry();
				memberEntry.classIndex = classIndex;
				memberEntry.natIndex = natIndex;
				entry = memberEntry;
				break;
			case CONSTANT_NameAndType:
				int nameIndex = din.readUnsignedShort();
				int typeIndex = din.readUnsignedShort();
				NatConstPoolEntry natEntry = new NatConstPoolEntry();
				natEntry.nameIndex = nameIndex;
				natEntry.typeIndex = typeIndex;
				entry = natEntry;
				break;
			default:
				throw new ParseException("invalid constant pool tag: " + tag);
			}
			// The tag is set here once for every case instead of in each branch. The default
			// branch throws, so entry is non-null at this point.
			entry.tag = tag;
			mConstPool[i] = entry;
			// Example: a Long at index 4 fills slot 4, slot 5 stays null, and the next entry is
			// read into slot 6.
			if (tag == CONSTANT_Long || tag == CONSTANT_Double)  // long and double entries take two slots
				i += 1;
		}
		// Verification runs only after the whole pool is read, because an entry may refer forward
		// to an index later in the pool.
		verifyConstantPool();
	}
	
	
	/**
	 * Rejects a null slot unless it follows a Long or Double, and checks that each reference entry
	 * points at an entry with the right tag. Utf8, Integer and Float entries pass with no check.
	 */
	private void verifyConstantPool() 
	{
		for (int i = 1; i < mConstPool.length; i++) {
			ConstPoolEntry entry = mConstPool[i];
			if (entry == null)
				throw new ParseException("constant pool hole at: " + i);
			switch (entry.tag) {
			case CONSTANT_Double:
			case CONSTANT_Long:
				// Skipping the next index stops the empty second slot of a Long or Double from
				// being reported as a hole.
				i += 1;
				break;
			case CONSTANT_Class:
				ClassConstPoolEntry classEntry = (ClassConstPoolEntry)entry;
				int tag = getConstPoolEntryTag(classEntry.index);
				if (tag != CONSTANT_Utf8)
					throw new ParseException("invalid class item at: " + i);
				break;
			case CONSTANT_String:
				StringConstPoolEntry stringEntry = (StringConstPoolEntry)entry;
				tag = getConstPoolEntryTag(stringEntry.index);
				if (tag != CONSTANT_Utf8)
					throw new ParseException("invalid string item at: " + i);
				break;
			case CONSTANT_Fieldref:
			case CONSTANT_Methodref:
			case CONSTANT_InterfaceMethodref:
				MemberConstPoolEntry memberEntry = (MemberConstPoolEntry)entry;
				tag = getConstPoolEntryTag(memberEntry.classIndex);
				if (tag != CONSTANT_Class)
					throw new ParseException("invalid member item (bad class) at: " + i);
				tag = getConstPoolEntryTag(memberEntry.natIndex);
				if (tag != CONSTANT_NameAndType)
					throw new ParseException("invalid member item(bad nat) at: " + i);
				break;
			case CONSTANT_NameAndType:
				NatConstPoolEntry natEntry = (NatConstPoolEntry)entry;
				tag = getConstPoolEntryTag(natEntry.nameIndex);
				if (tag != CONSTANT_Utf8)
					throw new ParseException("invalid nat item (bad name) at: " + i);
				tag = getConstPoolEntryTag(natEntry.typeIndex);
				if (tag != CONSTANT_Utf8)
					throw new ParseException("invalid nat item (bad type) at: " + i);
				break;
			}
		}
	}
	
	
	/**
	 * Base of all pool entries. The tag decides which subclass an entry is, so the getters check
	 * it before casting.
	 */
	private static class ConstPoolEntry 
	{
		public int tag; 
	}
	
	// tag: CONSTANT_Utf8
	private static class UTF8ConstPoolEntry extends ConstPoolEntry 
	{
		public String utf8;

	}
	
	// tag: CONSTANT_Integer
	private static class IntegerConstPoolEntry extends ConstPoolEntry 
	{
		public int value;
	}
	
	// tag: CONSTANT_Float
	private static class FloatConstPoolEntry extends ConstPoolEntry 
	{
		public float value;
	}
	
	// tag: CONSTANT_Long
	private static class LongConstPoolEntry extends ConstPoolEntry 
	{
		public long value;
	}
	
	// tag: CONSTANT_Double
	private static class DoubleConstPoolEntry extends ConstPoolEntry 
	{
		public double value;
	}
	
	// tag: CONSTANT_Class
	private static class ClassConstPoolEntry extends ConstPoolEntry 
	{
		/**
		 * Index of the Utf8 entry that holds the class's internal name.
		 */
		public int index;
	}
	
	// tag: CONSTANT_String
	private static class StringConstPoolEntry extends ConstPoolEntry 
	{
		/**
		 * Index of the Utf8 entry that holds the string's content.
		 */
		public int index;
	}
	
	// tag: CONSTANT_Fieldref, CONSTANT_Methodref, CONSTANT_InterfaceMethodref
	private static class MemberConstPoolEntry extends ConstPoolEntry 
	{
		/**
		 * classIndex must name a Class entry and natIndex a NameAndType entry, as
		 * verifyConstantPool checks.
		 */
		public int classIndex;
		public int natIndex;
	}
	
	// tag: CONSTANT_NameAndType
	private static class NatConstPoolEntry extends ConstPoolEntry 
	{
		/**
		 * Both indices must point at Utf8 entries: the member name and its type descriptor.
		 */
		public int nameIndex;
		public int typeIndex;
	}
	
}
