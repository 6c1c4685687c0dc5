/*
 * Stand-in for KSign JCE toolkit's ksign.jce.provider.pkcs.PKCS5 (the real toolkit can't be had).
 * SKELETON: signatures fixed, bodies to be written.
 */
package ksign.jce.provider.pkcs;

import java.io.InputStream;
import java.security.PrivateKey;

public class PKCS5 {

	/** Reads a PKCS#8 EncryptedPrivateKeyInfo (PBES2, or KISA seedCBCWithSHA1) and decrypts it. */
	public static PrivateKey PKCS5DecodeForPrivateKey(InputStream in, char[] password) throws Exception {
		throw new UnsupportedOperationException("not yet written");
	}

	/** Encrypts the PKCS#8 bytes, unchanged, under the named cipher (SEED, ARIA, DES, 3DES/DESEDE). */
	public static byte[] PKCS5EncodeForPrivateKey(byte[] pkcs8, char[] password, String algorithm) throws Exception {
		throw new UnsupportedOperationException("not yet written");
	}
}
