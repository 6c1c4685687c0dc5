package com.ralrevan.crypto;

import com.ralrevan.api.EPKI;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.NullCheck;

/**
 * 대칭키를 생성한다.
 *
 */
public class KeyGenerator extends EPKI {

	private String algName = "";

	private byte[] keyBuff = null;
	private byte[] ivBuff = null;

	/**
	 * KeyGenerator 객체를 생성한다.
	 *
	 * @throws EpkiException
	 */
	private KeyGenerator() throws EpkiException {

	}

	/**
	 * KeyGenerator 객체를 생성한다.
	 *
	 * @param algorithm
	 * @return KeyGenerator
	 * @throws Exception
	 */
	public static final KeyGenerator getInstance(String algorithm) throws Exception
	{
		if(NullCheck.nullCheck(algorithm))
		{
			throw new Exception("The algorithm is empty. You must input a value for it.");
		}

		KeyGenerator keyGen = new KeyGenerator();

		if(algorithm.equalsIgnoreCase(Algorithm.ALG_3DES))
			algorithm = "DESEDE";

		keyGen.algName = algorithm;

		return keyGen;
	}

	/**
	 * 대칭키를 생성하고 생성된 값을 추출하는 함수이다.
	 *
	 * @return SecretKey 생성된 키와 IV 값 모두 포함하고 있다.
	 * @throws Exception
	 */
	public final SecretKey generateKey() throws Exception
	{

		// key 생성
		_generateKey(algName);


		SecretKey sKey = new SecretKey(algName, keyBuff, ivBuff);

		return sKey;
	}


	/**
	 * Key Length를 적용하여 대칭키를 생성해준다.
	 *
	 */
	private void _generateKey(String algName)
	{
		int keyLen = -1;
		int ivLen = -1;

		if(algName.equalsIgnoreCase(Algorithm.ALG_SEED)){
			keyLen = 16;
			ivLen = 16;
		}
		else if(algName.equalsIgnoreCase(Algorithm.ALG_ARIA)){
			keyLen = 16;
			ivLen = 16;
		}

		else if(algName.equalsIgnoreCase(Algorithm.ALG_DES)){
			keyLen = 8;
			ivLen = 8;
		}

		else if(algName.equalsIgnoreCase("DESEDE"))
		{
			keyLen = 24;
			ivLen = 8;
		}

		Random rnd = new Random();
		try {
			keyBuff = rnd.generateRandom(keyLen);
			ivBuff = rnd.generateRandom(ivLen);
		} catch (EpkiException e) {
			e.printStackTrace();
		}
	}

}
