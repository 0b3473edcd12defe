/*
 * Decides, from a record's bytes, whether that record belongs in an enumeration.
 */
package javax.microedition.rms;

public interface RecordFilter {

    public boolean matches(byte[] candidate);
}
