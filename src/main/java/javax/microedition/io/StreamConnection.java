/*
 * A connection with both an input and an output stream.
 */
package javax.microedition.io;

public interface StreamConnection extends InputConnection, OutputConnection {
}
