/*
 * Unchecked exception, carrying a message, raised for a field that the list does not support.
 */
package javax.microedition.pim;

public class UnsupportedFieldException extends RuntimeException
{
	public UnsupportedFieldException(String message)
	{
		super(message);
	}
}
