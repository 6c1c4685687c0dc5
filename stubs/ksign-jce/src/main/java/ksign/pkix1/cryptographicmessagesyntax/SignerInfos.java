/*
 * Stand-in for KSign's ksign.pkix1.cryptographicmessagesyntax.SignerInfos (the real toolkit can't be had):
 * the signer infos of a CMS SignedData, as far as callers read them (their number).
 */
package ksign.pkix1.cryptographicmessagesyntax;

public class SignerInfos {

	private final int size;

	public SignerInfos(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}
}
