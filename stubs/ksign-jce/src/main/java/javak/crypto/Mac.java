/*
 * Stand-in for KSign JCE toolkit's javak.crypto.Mac (the real toolkit can't be had):
 * the "Ksign" provider's HMACs (HMACSHA1, HMACSHA256, ...), done by BouncyCastle.
 */
package javak.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import ksign.jce.provider.KsignProvider;

public class Mac {

	private final javax.crypto.Mac mac;

	private Mac(javax.crypto.Mac mac) {
		this.mac = mac;
	}

	public static Mac getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		if (Security.getProvider(provider) == null || !KsignProvider.PROVIDER_NAME.equals(provider))
			throw new NoSuchProviderException("provider " + provider + " is not installed");
		if (algorithm == null)
			throw new NoSuchAlgorithmException("no MAC algorithm given");
		return new Mac(javax.crypto.Mac.getInstance(algorithm, KsignProvider.BC));
	}

	public void init(Key key) throws InvalidKeyException {
		mac.init(key);
	}

	public void update(byte[] input) {
		mac.update(input);
	}

	public byte[] doFinal() {
		return mac.doFinal();
	}

	public byte[] doFinal(byte[] input) {
		return mac.doFinal(input);
	}
}
