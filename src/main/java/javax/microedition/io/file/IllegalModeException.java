/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package javax.microedition.io.file;

public class IllegalModeException extends RuntimeException
{
	public IllegalModeException(String message)
	{
		super(message);
	}
}
