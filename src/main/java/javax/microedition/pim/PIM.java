/*
 * Declares the entry point of the PIM API. The list-type constants 1 to 3 and the access-mode
 * constants are the int arguments of listPIMLists, openPIMList and supportedSerialFormats.
 * READ_WRITE equals READ_ONLY | WRITE_ONLY (1 | 2 = 3).
 */
package javax.microedition.pim;

import com.lannonia.droidbridge.j2me.pim.AndroidPIM;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Entry point of the PIM API; getInstance hands out the AndroidPIM that the start creates.
 */
public abstract class PIM
{
	public static final int CONTACT_LIST = 1;
	public static final int EVENT_LIST = 2;
	public static final int TODO_LIST = 3;

	public static final int READ_ONLY = 1;
	public static final int WRITE_ONLY = 2;
	public static final int READ_WRITE = 3;

	/**
	 * Protected, so PIM objects come only from subclasses.
	 */
	protected PIM()
	{
	}

	public static PIM getInstance()
	{
		// Delegates to AndroidPIM on every call; whether the same object is returned each time
		// depends on getMyInstance.
		return AndroidPIM.getMyInstance();
	}

	public abstract PIMItem[] fromSerialFormat(InputStream is, String enc)
		throws PIMException, UnsupportedEncodingException;

	public abstract String[] listPIMLists(int pimListType);

	public abstract PIMList openPIMList(int pimListType, int mode)
		throws PIMException;

	public abstract PIMList openPIMList(int pimListType, int mode, String name)
		throws PIMException;

	public abstract String[] supportedSerialFormats(int pimListType);

	public abstract void toSerialFormat(PIMItem item, OutputStream os, String enc, String dataFormat)
		throws PIMException, UnsupportedEncodingException;
}
