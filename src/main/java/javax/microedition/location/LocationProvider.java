package javax.microedition.location;

import com.lannonia.droidbridge.device.android.location.AndroidLocationProvider;

/**
 * The source of location fixes; getInstance hands out an AndroidLocationProvider over the
 * Android provider that meets the criteria.
 */
public abstract class LocationProvider
{
	public static final int AVAILABLE = 1;
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	public static final int OUT_OF_SERVICE = 3;

	protected LocationProvider()
	{
	}

	public static LocationProvider getInstance(Criteria criteria) throws LocationException
	{
		return AndroidLocationProvider.getInstance(criteria);
	}

	public abstract Location getLocation(int timeout) throws LocationException, InterruptedException;

	public abstract int getState();

	public abstract void reset();

	public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);
}
