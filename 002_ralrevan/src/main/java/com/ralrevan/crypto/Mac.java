package com.ralrevan.crypto;

import com.ralrevan.api.EPKI;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.NullCheck;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javak.crypto.spec.SecretKeySpec;

/**
 * 데이터에 대한 MAC를 생성 및 검증한다.  
 *
 */
public class Mac extends EPKI {

	private byte[] macKey = null;

	private javak.crypto.Mac mac = null;

	private String macAlgo = null;
	
	private Mac(String algorithm)
    throws NoSuchAlgorithmException, NoSuchProviderException, EpkiException
    {
		
		// Only SHA1HMAC and SHA256HMAC are mapped, ignoring case; every other name becomes null.
		algorithm = convertToAlgName(algorithm);
		mac = javak.crypto.Mac.getInstance(algorithm, "Ksign");
		this.macAlgo = algorithm;		
	}
	
	/**
	 * Mac 객체를 생성한다.
	 * 
	 * @param algorithm
	 * @return Mac
	 * @throws EpkiException
	 */
	public static final Mac getInstance(String algorithm) throws EpkiException
	{
		if(NullCheck.nullCheck(algorithm))
		{
			throw new EpkiException("The algorithm is empty. You must input a value for it.");
		}
		
		Mac obj = null;
		try {
			obj = new Mac(algorithm);
		} catch (Exception e) {
			// Any construction failure is reported as an unknown algorithm, and the underlying
			// exception text is not passed on.
			throw new EpkiException("Unknown algorithm. (input :"+algorithm+")");
		}
		
		return obj;
	}


	/**
	 * Mac 객체를 초기화 한다.
	 * 
	 * @param key
	 * @throws  EpkiException
	 */
	public final void init(byte[] key) throws EpkiException
	{	
		
		if(NullCheck.nullCheck(key))
		{
			throw new EpkiException("The key is empty. You must input a value for it.");
		}

		// Stored by reference and reused by every later generate or verify call that takes no key
		// argument.
		this.macKey = key;
	}
	
	/**
	 * 실제 MAC 연산을 수행하고 결과를 반환한다.
	 * 
	 * @param data
	 *            MAC 생성을 위한 입력 값
	 * @return MAC 결과 값
	 * @throws EpkiException
	 */
	public final byte[] generate(byte[] data) throws EpkiException 
	{
		
		 if(NullCheck.nullCheck(data))
		 {
			 throw new EpkiException("The data is empty. You must input a value for it.");
		 }
		
		return _generate(data);		
	}

	/**
	 * 실제 MAC 연산을 수행하고 결과를 반환한다.
	 * 
	 * @param key
	 *            MAC 생성을 위한 key 값
	 * @param data
	 *            MAC 생성을 위한 입력 값
	 * @return MAC 결과 값
	 * @throws EpkiException
	 */
	public final byte[] generate(String key, byte[] data) throws EpkiException
	{
		 if(NullCheck.nullCheck(key))
		 {
			 throw new EpkiException("The key is empty. You must input a value for it.");
		 }
		 
		 if(NullCheck.nullCheck(data))
		 {
			 throw new EpkiException("The data is empty. You must input a value for it.");
		 }
		 
		 // Overwrites the stored key, so later calls without a key reuse this one. getBytes uses
		 // the platform default charset, so the same string can give different key bytes on
		 // different platforms.
		 this.macKey = key.getBytes();
		
		return _generate(data);
	}

	/**
	 * 입력된 MAC 과 생성한 MAC의 결과를 비교하여 검증한다.	 
	 * 
	 * @param data
	 *            MAC 생성을 위한 입력 값
	 * @param mac
	 * 			  입력된 MAC
	 * @throws EpkiException
	 */
	public final void verify(byte[] data, byte[] mac) throws EpkiException
	{
		 // Only null is rejected here, while generate passes its data through NullCheck.
		 if(data == null)
		 {
			 throw new EpkiException("The data is empty. You must input a value for it.");
		 }

		 if(mac == null)
		 {
			 throw new EpkiException("The mac is empty. You must input a value for it.");
		 }

		_verify(data, mac);
	}

	/**
	 * 입력된 MAC 과 생성한 MAC의 결과를 비교하여 검증한다.
	 * 
	 * @param key
	 *            MAC 생성을 위한 key 값
	 * @param data
	 *            MAC 생성을 위한 입력 값
	 * @param mac
	 * 			  입력된 MAC
	 * @throws EpkiException
	 */
	public final void verify(String key, byte[] data, byte[] mac) throws EpkiException
	{
		 if(key == null)
		 {
			 throw new EpkiException("The key is empty. You must input a value for it.");
		 }

		 if(data == null)
		 {
			 throw new EpkiException("The data is empty. You must input a value for it.");
		 }

		 if(mac == null)
		 {
			 throw new EpkiException("The mac is empty. You must input a value for it.");
		 }

		 this.macKey = key.getBytes();

		_verify(data, mac);
	}


	private void _verify(byte[] data, byte[] mac) throws EpkiException
	{

		byte[] target = _generate(data);

		// Both checks throw the same message, so a caller cannot tell a length mismatch from a
		// content mismatch.
		if(target.length != mac.length)
		{
			throw new EpkiException("failed to verify mac data");
		}

		// MessageDigest.isEqual does not stop at the first differing byte.
		if(!java.security.MessageDigest.isEqual(target, mac))
		{
			throw new EpkiException("failed to verify mac data");
		}
	}

	private byte[] _generate(byte[] data) throws EpkiException
	{
		byte[] result = null;
		// The Mac is re-initialised on every call so no state from a previous generate carries
		// over. macAlgo holds the converted name, e.g. "HMACSHA256".
		SecretKeySpec sKey = new SecretKeySpec(macKey, this.macAlgo);
		
		try {
			mac.init(sKey);
		} catch (InvalidKeyException e) {
			throw new EpkiException(e.toString());
		}		
		result = mac.doFinal(data);		
		return result;
	}
	
	private String convertToAlgName(String algorithm)
	{
		String target = null;
		
		if(algorithm.equalsIgnoreCase("SHA1HMAC")){
			target = "HMACSHA1";
		}
		else if(algorithm.equalsIgnoreCase("SHA256HMAC")){
			target = "HMACSHA256";
		}
		else if(algorithm.equalsIgnoreCase("DESMAC")){
		}

		return target;
	}
	
}
