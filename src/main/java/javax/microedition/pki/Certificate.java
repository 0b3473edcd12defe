/*
 * A certificate, as SecurityInfo.getServerCertificate hands it out.
 */
package javax.microedition.pki;

public interface Certificate {
}
