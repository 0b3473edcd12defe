/*
 * Holds the requirements a caller sets before asking for a location provider; each setter stores
 * its value as given and the matching getter returns it. Accuracy and power start at
 * NO_REQUIREMENT, cost is allowed by default, and speed, course and altitude are not required
 * until set.
 */
package javax.microedition.location;

/**
 * The requirements a MIDlet sets on the location provider it asks for.
 */
public class Criteria
{
	public static final int NO_REQUIREMENT = 0;

	/**
	 * No range check is done on any of these values, so a negative accuracy or level is kept and
	 * returned as is.
	 */
	private int mHorizontalAccuracy = NO_REQUIREMENT;
	private int mVerticalAccuracy = NO_REQUIREMENT;
	private int mPowerConsumption = NO_REQUIREMENT;
	private boolean mCostAllowed = true;
	private boolean mSpeedAndCourseRequired;
	private boolean mAltitudeRequired;

	public int getHorizontalAccuracy()
	{
		return mHorizontalAccuracy;
	}

	public void setHorizontalAccuracy(int accuracy)
	{
		mHorizontalAccuracy = accuracy;
	}

	public int getVerticalAccuracy()
	{
		return mVerticalAccuracy;
	}

	public void setVerticalAccuracy(int accuracy)
	{
		mVerticalAccuracy = accuracy;
	}

	public int getPreferredPowerConsumption()
	{
		return mPowerConsumption;
	}

	public void setPreferredPowerConsumption(int level)
	{
		mPowerConsumption = level;
	}

	public boolean isAllowedToCost()
	{
		return mCostAllowed;
	}

	public void setCostAllowed(boolean costAllowed)
	{
		mCostAllowed = costAllowed;
	}

	public boolean isSpeedAndCourseRequired()
	{
		return mSpeedAndCourseRequired;
	}

	public void setSpeedAndCourseRequired(boolean speedAndCourseRequired)
	{
		mSpeedAndCourseRequired = speedAndCourseRequired;
	}

	public boolean isAltitudeRequired()
	{
		return mAltitudeRequired;
	}

	public void setAltitudeRequired(boolean altitudeRequired)
	{
		mAltitudeRequired = altitudeRequired;
	}
}
