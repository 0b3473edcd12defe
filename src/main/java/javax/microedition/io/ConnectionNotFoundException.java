package javax.microedition.io;

import java.io.IOException;

/**
 * Signals that the target of a connection or platform request cannot be found
 * or that its protocol is not supported.
 */
public class ConnectionNotFoundException extends IOException {

    public ConnectionNotFoundException() {
        super();
    }

    public ConnectionNotFoundException(String s) {
        super(s);
    }
}
