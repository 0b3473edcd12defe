/*
 * Checked exception, carrying a message, that the PIM API throws when a list or item operation
 * fails.
 */
package javax.microedition.pim;

public class PIMException extends Exception
{
	public PIMException(String message)
	{
		super(message);
	}
}
