/*
 * Stand-in for the RSA private key of KSign's JCE toolkit (the real toolkit can't be had):
 * an RSA CRT private key whose getEncoded() is the PKCS#8 it was read from, attributes included.
 */
package ksign.jce.provider;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

public class RSAPrivateKeyObject implements RSAPrivateCrtKey {

	private static final long serialVersionUID = 1L;

	private final byte[] encoded;
	private final RSAPrivateKey key;

	public RSAPrivateKeyObject(byte[] pkcs8) throws InvalidKeySpecException {
		try {
			PrivateKeyInfo info = PrivateKeyInfo.getInstance(pkcs8);
			key = RSAPrivateKey.getInstance(info.parsePrivateKey());
		} catch (IOException | RuntimeException e) {
			throw new InvalidKeySpecException("not an RSA PKCS#8 private key: " + e.getMessage());
		}
		encoded = pkcs8.clone();
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return "PKCS#8";
	}

	public byte[] getEncoded() {
		return encoded.clone();
	}

	public BigInteger getModulus() {
		return key.getModulus();
	}

	public BigInteger getPrivateExponent() {
		return key.getPrivateExponent();
	}

	public BigInteger getPublicExponent() {
		return key.getPublicExponent();
	}

	public BigInteger getPrimeP() {
		return key.getPrime1();
	}

	public BigInteger getPrimeQ() {
		return key.getPrime2();
	}

	public BigInteger getPrimeExponentP() {
		return key.getExponent1();
	}

	public BigInteger getPrimeExponentQ() {
		return key.getExponent2();
	}

	public BigInteger getCrtCoefficient() {
		return key.getCoefficient();
	}
}
