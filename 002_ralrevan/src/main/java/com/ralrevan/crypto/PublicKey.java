package com.ralrevan.crypto;

import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.BinString;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

/**
 * PublicKey 정보를 정의한다.
 *
 */
public class PublicKey implements Key {

	private String keyAlg = "";
	private String keyLen = "";
	byte[] pubKey = null;	

	private java.security.PublicKey publKey = null;

	
	
	/**
	 * PublicKey 정보를 생성한다.
	 *
	 * @param algorithm PublicKey 관련 알고리즘 정보
	 * @param pubKeyLen PublicKey 길이 정보
	 * @param pubkey PublicKey 정보 (X.509)
	 * @throws EpkiException
	 */
	public PublicKey(String algorithm,String pubKeyLen, byte[] pubkey) throws EpkiException{

		if(algorithm == null || algorithm.length() == 0){
			throw new EpkiException("The algorithm is empty. You must input a value for it.");
		}

		if(pubkey == null || pubkey.length == 0){
			throw new EpkiException("The pubKey is empty. You must input a value for it.");
		}

		this.keyAlg = algorithm;
		this.keyLen = pubKeyLen;
		this.pubKey = pubkey;
		
		try {
			KeyFactory kf = KeyFactory.getInstance(algorithm, "Ksign");
			publKey = kf.generatePublic(new X509EncodedKeySpec(pubKey));
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * PublicKey 객체를 반환한다.
	 *
	 * @return public key
	 */
	public java.security.PublicKey getPubKey() {
		return publKey;
	}

	/**
	 * PublicKey 관련 알고리즘 정보를 반환한다.
	 *
	 * @return 알고리즘 정보
	 */
	@Override
	public String getKeyAlg() {
		return this.keyAlg;
	}

	public String getKeyLen() {
		return this.keyLen;
	}

	
	/**
	 * PublicKey 정보를 byte[] 형태로 반환한다.
	 *
	 * @return public key
	 */
	@Override
	public byte[] getKey() {
		
		BinString binstr = new BinString();
		return binstr.decode(new String(this.pubKey));
	}

	
}
