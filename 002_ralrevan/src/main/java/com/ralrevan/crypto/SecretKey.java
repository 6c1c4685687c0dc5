package com.ralrevan.crypto;

import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.NullCheck;

import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

/**
 * SecretKey 정보를 정의한다.
 *
 */
public class SecretKey implements Key {

	/**
	 * Must equal the Cipher's algorithm name exactly, since Cipher.init compares them with equals.
	 */
	private String keyAlg = ""; // Algorithm
	private byte[] key = null; // secret key
	private byte[] iv = null; // IV

	private byte[] changedKey = null; // update된 key정보
	private byte[] changedIv = null;  // update된 iv정보

	SecretKeySpec sKeySpec = null;
	IvParameterSpec ivSpec = null;

	/**
	 * SecretKey 정보를 생성한다.
	 *
	 * @param algorithm 대칭키 관련 알고리즘 정보
	 * @param secretKeyBytes SecretKey 정보
	 * @param ivBytes IV 값
	 * @throws EpkiException
	 */
	public SecretKey(String algorithm, byte[] secretKeyBytes, byte[] ivBytes) throws EpkiException{


		if(NullCheck.nullCheck(algorithm)){
			throw new EpkiException("The algorithm is empty. You must input a value for it.");
		}
		if(NullCheck.nullCheck(secretKeyBytes)){
			throw new EpkiException("The key is empty. You must input a value for it.");
		}
		if(NullCheck.nullCheck(ivBytes)){
			throw new EpkiException("The iv is empty. You must input a value for it.");
		}

		// SEED 알고리즘이 아닌 3DES에 대해서만 DESEDE 알고리즘 이름으로수정해준다.
		if(!algorithm.equalsIgnoreCase(Algorithm.ALG_SEED)){
			// Renamed so the name matches what Cipher uses for 3DES; other names, SEED included,
			// keep their given case.
			if(algorithm.equalsIgnoreCase(Algorithm.ALG_3DES))
			{
				algorithm = "DESEDE";
			}			
		}
		
		this.keyAlg = algorithm;
		// The caller's arrays are kept as given.
		this.key = secretKeyBytes;
		this.iv = ivBytes;

		// Cipher reads these specs directly, so they, not getKey or getIV, decide the key and IV
		// actually used.
		sKeySpec = new SecretKeySpec(key, keyAlg);
		ivSpec = new IvParameterSpec(iv);
	}

	
	/**
	 * SecretKey, IV 설정한다.
	 *
	 * @param secretKeyBytes Key
	 * @param ivBytes IV 값
	 * @throws EpkiException
	 */
	public void setKeyAndIv(byte[] secretKeyBytes, byte[] ivBytes) throws EpkiException{
	
		
		if(NullCheck.nullCheck(secretKeyBytes)){
			throw new EpkiException("The key is empty. You must input a value for it.");
		}
		if(NullCheck.nullCheck(ivBytes)){
			throw new EpkiException("The iv is empty. You must input a value for it.");
		}
		
		this.iv = ivBytes;
		this.key = secretKeyBytes;

		sKeySpec = new SecretKeySpec(key, keyAlg);
		ivSpec = new IvParameterSpec(iv);
		
		// Cleared so the getters return the newly set key and IV.
		changedKey = null;
		changedIv = null;
	}
	

	/**
	 * SecretKey 관련 알고리즘 정보를 반환한다.
	 *
	 * @return 대칭키 알고리즘 정보
	 */
	@Override
	public String getKeyAlg() {
		return this.keyAlg;
	}

	/**
	 * SecretKey 정보를 byte[] 형태로 반환한다.
	 *
	 * @return secret key
	 */
	@Override
	public byte[] getKey() {
		// A changed key, once set, takes precedence over the original.
		if(changedKey != null) return changedKey;
		else return this.key;
	}


	/**
	 * IV 정보를 byte[] 형태로 반환한다.
	 *
	 * @return iv
	 */
	public byte[] getIV()
	{
		if(changedIv != null) return changedIv;
		else return this.iv;
	}
	
	
	/**
	 * 암호화 복호화를 수행한 후 IV 정보가 변경된다.
	 * 변경된 IV 및 Key 정보를 외부에서 조회한 후에 적절히 처리할 수 있도록 하기 위해서
	 * 별도로 변경된 IV 및 Key 정보를 가지고 있도록 한다.
	 *
	 * 주의 : SecretKey 생성 시 부여한 IV와 다른 정보를 줌.
	 *
	 * */
	protected void setChangedKeyAndIV(byte[] changeKeyBytes,byte[] changeIvBytes)
	{
		// Passing null makes the getters fall back to the original key and IV.
		changedKey = changeKeyBytes;
		changedIv = changeIvBytes;
	}

	/**
	 * 사용한 key, Iv 정보를 모두 삭제한다.
	 */
	public void DestroyKey()
    {
		this.iv = null;
		this.key = null;
		this.changedKey = null;
		this.changedIv = null;
	}
}
