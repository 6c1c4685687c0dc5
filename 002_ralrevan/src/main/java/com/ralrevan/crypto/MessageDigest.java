package com.ralrevan.crypto;

import com.ralrevan.api.EPKI;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.NullCheck;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * 데이터에 대한 Message Digest를 생성한다.
 *
 */
public class MessageDigest extends EPKI
{

	private java.security.MessageDigest md = null;
	
	private MessageDigest(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException, EpkiException
    {
		md = java.security.MessageDigest.getInstance(algorithm, Algorithm.KSIGN_PROV);
	}

	/**
	 * Message Digest 객체를 생성한다.
	 *
	 * @param algorithm
	 * @return MessageDigest
	 * @throws EpkiException
	 */
	public static final MessageDigest getInstance(String algorithm) throws EpkiException
	{
		if(NullCheck.nullCheck(algorithm))
		{
			throw new EpkiException("The algorithm is empty. You must input a value for it.");
		}

		MessageDigest md = null;
		try {
			md = new MessageDigest(algorithm);
		} catch (Exception e) {
			throw new EpkiException("Unknown algorithm. (input :"+algorithm+")");
		}

		return md;
	}

	/**
	 * 실제 Digest 연산을 수행하고 결과를 반환한다.
	 *
	 * @param input
	 *            Digest 생성을 위한 입력 값
	 * @return Digest 결과 값
	 * @throws EpkiException
	 */
	public final byte[] digest(byte[] input) throws EpkiException
	{

		if(NullCheck.nullCheck(input))
		{
			throw new EpkiException("The input is empty. You must input a value for it.");
		}

		return md.digest(input);
	}
}
