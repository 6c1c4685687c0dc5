/*
 * Encrypts a private key's bytes under a password with the ksign PKCS5 routines, and decrypts such
 * bytes back into a PrivateKey. Both methods reject null or empty arguments first, then wrap any
 * library failure in an EpkiException.
 */
package com.ralrevan.pkcs;

import com.ralrevan.api.EPKI;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;

import java.io.ByteArrayInputStream;

import ksign.jce.provider.pkcs.PKCS5;

/**
 * 서비스 UI에 의해 Paramter로 입력된 개인키호식 및 암복화 방식으로 개인키 및 암호를 암/복호화한다. <br>
 * 
 */
public class Pkcs5 extends EPKI {

	public Pkcs5() throws EpkiException {

	}

	/**
	 * Returns the encrypted key bytes produced under the given algorithm name.
	 */
	public byte[] encrypt(PrivateKey priKey, String passwd, String algorithm) throws EpkiException {

		if (priKey == null)
			throw new EpkiException("The priKey is empty. You must input a value for it.");

		if (passwd == null || passwd.length() == 0)
			throw new EpkiException("The passwd is empty. You must input a value for it.");

		if (algorithm == null || algorithm.length() == 0)
			throw new EpkiException("The algorithm is empty. You must input a value for it.");

		byte[] result = null;

		byte[] privKeyBytes = priKey.getKey();

		try {
			result = PKCS5.PKCS5EncodeForPrivateKey(privKeyBytes, passwd.toCharArray(), algorithm);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EpkiException("개인키 암호화 오류: " + e.getMessage());
		}
		return result;
	}

	public PrivateKey decrypt(byte[] encPriKey, String passwd) throws EpkiException {

		if (encPriKey == null || encPriKey.length == 0) {
			throw new EpkiException("The encPriKey is empty. You must input a value for it.");
		}

		if (passwd == null || passwd.length() == 0) {
			throw new EpkiException("The passwd is empty. You must input a value for it.");
		}

		ByteArrayInputStream bais = null;
		PrivateKey privKey = null;
		try {
			bais = new ByteArrayInputStream(encPriKey);
			java.security.PrivateKey pKey = PKCS5.PKCS5DecodeForPrivateKey(bais, passwd.toCharArray());
			// Only the decoded key's algorithm name and encoded bytes are kept, with null passed
			// as the second argument.
			privKey = new PrivateKey(pKey.getAlgorithm(), null, pKey.getEncoded());
		} catch (Exception e) {
			e.printStackTrace();
			// Any decoding failure, whatever its cause, is reported as a wrong certificate
			// password. The real cause appears only in the printed stack trace.
			throw new EpkiException("인증서 비밀 번호가 맞지 않습니다.");
		} finally {
			try {
				if (bais != null) {
					bais.close();
				}
			} catch (Exception e1) {
			}
		}
		return privKey;
	}
}
