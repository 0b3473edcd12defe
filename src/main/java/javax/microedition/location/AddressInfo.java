package javax.microedition.location;

import android.location.Address;

/**
 * The textual address of a location, filled from the Android geocoder's Address.
 */
public class AddressInfo
{
	public static final int STREET = 2;
	public static final int POSTAL_CODE = 3;
	public static final int CITY = 4;
	public static final int COUNTY = 5;
	public static final int STATE = 6;
	public static final int COUNTRY = 7;
	public static final int COUNTRY_CODE = 8;
	public static final int DISTRICT = 9;
	public static final int BUILDING_NAME = 10;
	public static final int URL = 16;
	public static final int PHONE_NUMBER = 17;

	private String[] mFields = new String[PHONE_NUMBER + 1];

	public AddressInfo(Address address)
	{
		String street = address.getThoroughfare();
		if (street != null && address.getSubThoroughfare() != null)
			street = address.getSubThoroughfare() + " " + street;
		mFields[STREET] = street;
		mFields[POSTAL_CODE] = address.getPostalCode();
		mFields[CITY] = address.getLocality();
		mFields[COUNTY] = address.getSubAdminArea();
		mFields[STATE] = address.getAdminArea();
		mFields[COUNTRY] = address.getCountryName();
		mFields[COUNTRY_CODE] = address.getCountryCode();
		mFields[DISTRICT] = address.getSubLocality();
		mFields[BUILDING_NAME] = address.getPremises();
		mFields[URL] = address.getUrl();
		mFields[PHONE_NUMBER] = address.getPhone();
	}

	/**
	 * Returns the value of an address field such as CITY, or null if it is not known.
	 */
	public String getField(int field)
	{
		return mFields[field];
	}
}
