/*
 * Stand-in for KSign JCE toolkit's ksign.jce.provider.pkcs.VID (the real toolkit can't be had).
 * SKELETON: signatures fixed, bodies to be written.
 */
package ksign.jce.provider.pkcs;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class VID {

	/** true when the certificate's VID (SubjectAltName otherName) matches idn and random. */
	public static boolean validCertVID(X509Certificate cert, byte[] random, char[] idn) throws Exception {
		throw new UnsupportedOperationException("not yet written");
	}

	/** The VID random R held in the private key's PKCS#8 attributes, in hex. */
	public static String getRFromPrivateKey(PrivateKey key) throws Exception {
		throw new UnsupportedOperationException("not yet written");
	}
}
