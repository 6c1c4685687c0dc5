/*
 * Stand-in for KSign JCE toolkit's javak.crypto.Cipher (the real toolkit can't be had):
 * the "Ksign" provider's ciphers, done by BouncyCastle. RSA names (such as RSA/CBC/PKCS5Padding)
 * are RSA with PKCS#1 v1.5 padding.
 */
package javak.crypto;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import ksign.jce.provider.KsignProvider;

public class Cipher {

	public static final int ENCRYPT_MODE = javax.crypto.Cipher.ENCRYPT_MODE;
	public static final int DECRYPT_MODE = javax.crypto.Cipher.DECRYPT_MODE;

	private final javax.crypto.Cipher cipher;

	private Cipher(javax.crypto.Cipher cipher) {
		this.cipher = cipher;
	}

	public static Cipher getInstance(String transformation, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		if (Security.getProvider(provider) == null || !KsignProvider.PROVIDER_NAME.equals(provider))
			throw new NoSuchProviderException("provider " + provider + " is not installed");
		String name = transformation.toUpperCase().startsWith("RSA") ? "RSA/ECB/PKCS1Padding" : transformation;
		try {
			return new Cipher(javax.crypto.Cipher.getInstance(name, KsignProvider.BC));
		} catch (javax.crypto.NoSuchPaddingException e) {
			throw new NoSuchPaddingException(e.getMessage());
		}
	}

	public void init(int mode, Key key) throws InvalidKeyException {
		cipher.init(mode, key);
	}

	public void init(int mode, Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (cipher.getAlgorithm().toUpperCase().contains("/ECB/"))
			cipher.init(mode, key); // ECB takes no IV: the one it is given is ignored
		else
			cipher.init(mode, key, params);
	}

	public byte[] doFinal(byte[] input) throws GeneralSecurityException {
		return cipher.doFinal(input);
	}
}
