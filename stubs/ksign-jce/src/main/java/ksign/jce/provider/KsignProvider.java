/*
 * Stand-in for KSign JCE toolkit's JCA provider "Ksign" (the real toolkit can't be had).
 * Digests are BouncyCastle's; RSA keys and X.509 certificates come from this stand-in's own
 * KeyFactory and CertificateFactory, which keep what KSign's callers read from them.
 */
package ksign.jce.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KsignProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public static final String PROVIDER_NAME = "Ksign";

	/** BouncyCastle, which does the crypto of the stand-in (not registered globally). */
	public static final Provider BC = new BouncyCastleProvider();

	public KsignProvider() {
		super(PROVIDER_NAME, "1.0", "KSign JCE toolkit stand-in over BouncyCastle");
		put("MessageDigest.SHA1", "org.bouncycastle.jcajce.provider.digest.SHA1$Digest");
		put("Alg.Alias.MessageDigest.SHA-1", "SHA1");
		put("MessageDigest.SHA256", "org.bouncycastle.jcajce.provider.digest.SHA256$Digest");
		put("Alg.Alias.MessageDigest.SHA-256", "SHA256");
		put("MessageDigest.MD5", "org.bouncycastle.jcajce.provider.digest.MD5$Digest");
		put("KeyFactory.RSA", "ksign.jce.provider.RSAKeyFactory");
		put("CertificateFactory.X.509", "ksign.jce.provider.x509.X509CertificateFactory");
	}
}
