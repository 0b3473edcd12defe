package javax.microedition.location;

/**
 * A point in WGS84: latitude and longitude in degrees, altitude in meters (NaN when unknown).
 */
public class Coordinates
{
	private double mLatitude;
	private double mLongitude;
	private float mAltitude;

	public Coordinates(double latitude, double longitude, float altitude)
	{
		mLatitude = latitude;
		mLongitude = longitude;
		mAltitude = altitude;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public float getAltitude()
	{
		return mAltitude;
	}
}
