/*
 * Stand-in for KSign's ksign.pkix1.cryptographicmessagesyntax.SignerInfos (the real toolkit can't be had).
 * SKELETON: to be written.
 */
package ksign.pkix1.cryptographicmessagesyntax;

public class SignerInfos {

	public int getSize() {
		throw new UnsupportedOperationException("not yet written");
	}
}
