/*
 * Checked exception carrying a text message about a failed location request.
 */
package javax.microedition.location;

public class LocationException extends Exception
{
	public LocationException(String message)
	{
		super(message);
	}
}
