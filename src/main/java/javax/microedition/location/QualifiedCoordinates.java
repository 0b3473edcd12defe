/*
 * Coordinates plus horizontal and vertical accuracy, each stored exactly as passed to the
 * constructor and returned by its getter; latitude, longitude and altitude are handed to
 * Coordinates first.
 */
package javax.microedition.location;

/**
 * Coordinates with their horizontal and vertical accuracy in meters.
 */
public class QualifiedCoordinates extends Coordinates
{
	private float mHorizontalAccuracy;
	private float mVerticalAccuracy;

	public QualifiedCoordinates(double latitude, double longitude, float altitude,
			float horizontalAccuracy, float verticalAccuracy)
	{
		super(latitude, longitude, altitude);
		mHorizontalAccuracy = horizontalAccuracy;
		mVerticalAccuracy = verticalAccuracy;
	}

	public float getHorizontalAccuracy()
	{
		return mHorizontalAccuracy;
	}

	public float getVerticalAccuracy()
	{
		return mVerticalAccuracy;
	}
}
