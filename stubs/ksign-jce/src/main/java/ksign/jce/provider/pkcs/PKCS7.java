/*
 * Stand-in for KSign JCE toolkit's ksign.jce.provider.pkcs.PKCS7 (the real toolkit can't be had).
 * SKELETON: signatures fixed, bodies to be written.
 */
package ksign.jce.provider.pkcs;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import ksign.pkix1.cryptographicmessagesyntax.SignerInfos;

public class PKCS7 {

	/** Content encryption algorithm of the last verifyPKCS7CMS (a name SecretKey takes). */
	public static String algo;
	/** Content encryption key of the last verifyPKCS7CMS. */
	public static byte[] Key;
	/** Content encryption IV of the last verifyPKCS7CMS. */
	public static byte[] Iv;

	public static byte[] signedData(byte[] msg, X509Certificate cert, PrivateKey key, String mdAlg, boolean withContent)
			throws Exception {
		throw new UnsupportedOperationException("not yet written");
	}

	public static byte[] verifyPKCS7(InputStream in, Certificate cert, X509CRL crl, Date time) throws Exception {
		throw new UnsupportedOperationException("not yet written");
	}

	public static Certificate[] getCertsForPKCS7(InputStream in) throws Exception {
		throw new UnsupportedOperationException("not yet written");
	}

	public static SignerInfos getSignerInfosForPKCS7(InputStream in) throws Exception {
		throw new UnsupportedOperationException("not yet written");
	}

	public static long[] getSigningTimeForPKCS7(InputStream in) throws Exception {
		throw new UnsupportedOperationException("not yet written");
	}

	public static byte[] envelopedDataCMS(byte[] msg, X509Certificate[] certs, String alg) throws Exception {
		throw new UnsupportedOperationException("not yet written");
	}

	public static byte[] verifyPKCS7CMS(InputStream in, X509Certificate cert, PrivateKey key) throws Exception {
		throw new UnsupportedOperationException("not yet written");
	}
}
