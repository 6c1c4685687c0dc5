package com.ralrevan.crypto;

import com.ralrevan.exception.EpkiException;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import ksign.jce.provider.pkcs.VID;
import ksign.jce.util.HexPrint;

/**
 * PrivateKey 정보를 정의한다.
 *
 */
public class PrivateKey implements Key {

	private String keyAlg = "";
	private String keyLen = "";
	private byte[] prikey = null;

	java.security.PrivateKey privKey = null;
	
	/**
	 * PrivateKey 정보를 생성한다.
	 *
	 * @param algorithm PrivateKey 관련 알고리즘 정보
	 * @param keyLen PrivateKey 길이 정보
	 * @param privKeyBytes PrivateKey 정보 (PKCS#8)
	 * @throws EpkiException
	 */
	public PrivateKey(String algorithm,String keyLen, byte[] privKeyBytes) throws EpkiException{

		if(algorithm == null || algorithm.length() == 0){
			throw new EpkiException("The algorithm is empty. You must input a value for it.");
		}

		if(privKeyBytes == null || privKeyBytes.length == 0){
			throw new EpkiException("The prikey is empty. You must input a value for it.");
		}

		this.keyAlg = algorithm;
		this.keyLen = keyLen;
		this.prikey = privKeyBytes;
		
		try {
			KeyFactory kf = KeyFactory.getInstance(algorithm, "Ksign");
			privKey = kf.generatePrivate(new PKCS8EncodedKeySpec(prikey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * PrivateKey 객체를 반환한다.
	 *
	 * @return private key
	 */
	public java.security.PrivateKey getPrivKey() {
		return privKey;
	}

	/**
	 * PrivateKey 관련 알고리즘 정보를 반환한다.
	 *
	 * @return 알고리즘 정보
	 */
	@Override
	public String getKeyAlg() {
		return this.keyAlg;
	}

	/**
	 * Private 키 길이 반환한다.
	 *
	 * @return 키 길이 정보
	 */
	
	public String getKeyLen(){
		return this.keyLen;
	}

	/**
	 * PrivateKey 정보를 byte[] 형태로 반환한다.
	 *
	 * @return private key
	 */
	@Override
	public byte[] getKey() {
		return this.prikey;
	}
	
	
	
	/**
	 * PrivateKey 에서 random 값만 추출한다.
	 * VID를 생성하기 위해 내부적으로 호출하는 함수이다.
	 *
	 * @return random 값
	 */
	public byte[] getRandomVID() throws EpkiException{
		return _getRandomForVID();
	}	
	
	
	/*>>>>>>>>>>>>>>>>>>>>>> private methods <<<<<<<<<<<<<<<<<<<<<<*/

	
	private byte[] _getRandomForVID() throws EpkiException{
		
		byte[] r = null;
  		try {		
  			String rStr = VID.getRFromPrivateKey(this.privKey);
  			r = HexPrint.hexStringToByteArray(rStr);
			
  		} catch (Exception e) {
			throw new EpkiException(e.getMessage());
		}
		
		return r;
	}
}
