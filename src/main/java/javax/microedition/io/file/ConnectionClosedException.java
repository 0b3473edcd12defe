/*
 * An unchecked exception that carries only a message, so methods need not declare it.
 */
package javax.microedition.io.file;

public class ConnectionClosedException extends RuntimeException
{
	public ConnectionClosedException(String message)
	{
		super(message);
	}
}
