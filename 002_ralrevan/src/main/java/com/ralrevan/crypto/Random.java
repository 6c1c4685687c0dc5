package com.ralrevan.crypto;

import com.ralrevan.exception.EpkiException;

import java.security.SecureRandom;

/**
 * 난수 값을 생성한다.
 *
 */
public class Random{

	/**
	 * 랜덤을 생성한다.
	 *
	 * @param length : random data의 바이트 길이
	 * @return Random Data
	 * @throws EpkiException
	 */
	public final byte[] generateRandom(int length) throws EpkiException{
		if(length <= 0){
			throw new EpkiException("The length value is more than 0.");
		}

		return _random(length);
	}


	private byte[] _random(int length){
		byte[] result = new byte[length];
		SecureRandom sr = new SecureRandom();
		sr.nextBytes(result);

		return result;
	}

}
