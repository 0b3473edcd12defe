package javax.microedition.location;

/**
 * A location fix. This base class reports no fix: subclasses override what they know.
 */
public class Location
{
	protected Location()
	{
	}

	public boolean isValid()
	{
		return false;
	}

	public long getTimestamp()
	{
		return 0;
	}

	public QualifiedCoordinates getQualifiedCoordinates()
	{
		return null;
	}

	public float getSpeed()
	{
		return Float.NaN;
	}

	public float getCourse()
	{
		return Float.NaN;
	}

	public int getLocationMethod()
	{
		return 0;
	}

	public AddressInfo getAddressInfo()
	{
		return null;
	}

	public String getExtraInfo(String mimeType)
	{
		return null;
	}
}
