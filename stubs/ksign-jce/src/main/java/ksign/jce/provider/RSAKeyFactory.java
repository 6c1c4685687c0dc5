/*
 * Stand-in for the "Ksign" provider's RSA KeyFactory (the real toolkit can't be had).
 * Private keys keep their whole PKCS#8 encoding (attributes such as the VID random included);
 * everything else is BouncyCastle's RSA KeyFactory.
 */
package ksign.jce.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSAKeyFactory extends KeyFactorySpi {

	private final KeyFactory bc;

	public RSAKeyFactory() throws NoSuchAlgorithmException {
		bc = KeyFactory.getInstance("RSA", KsignProvider.BC);
	}

	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		return bc.generatePublic(keySpec);
	}

	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		if (keySpec instanceof PKCS8EncodedKeySpec)
			return new RSAPrivateKeyObject(((PKCS8EncodedKeySpec) keySpec).getEncoded());
		return bc.generatePrivate(keySpec);
	}

	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
		return bc.getKeySpec(key, keySpec);
	}

	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		return bc.translateKey(key);
	}
}
