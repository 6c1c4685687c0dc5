package com.ralrevan.crypto;

import com.ralrevan.api.EPKI;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.NullCheck;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.StringTokenizer;

import javak.crypto.NoSuchPaddingException;

/**
 * 대칭 암호 연산을 수행한다.
 *
 */
public class Cipher extends EPKI {

	/**
	 * Encrypt mode 정의
	 */
	public static final int ENCRYPT_MODE = 1;

	/**
	 * Decrypt mode 정의
	 */
	public static final int DECRYPT_MODE = 2;

	private Key keySpec = null;
	private int mode = 0;
	private String algorithm = null;

	private byte[] keyBuff = null;
	private byte[] ivBuff = null;

	private javak.crypto.Cipher cipher = null;

	private String cryptoMode = null; // CBC, ECB, 등등

	private String padding = null; // PKCS5Padding 등등

	/**
	 * Accepts a bare name or "name/mode/padding". Lookup failures are thrown here and wrapped by
	 * getInstance.
	 */
	private Cipher(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, EpkiException
    {
		// 3DES 알고리즘은 DESede 알고리즘 이름으로 바꾸어 준다.
		if(algorithm.equalsIgnoreCase(Algorithm.ALG_3DES)){
			algorithm = "DESEDE";
		}
		
		this.algorithm = algorithm;
		

		// The 3DES check above compares the whole string, so "3DES/CBC/PKCS5" is not renamed
		// there; the token branch renames it itself.
		StringTokenizer st = new StringTokenizer(algorithm, "/");		
				
		// 알고리즘/모드/패딩 형태로 들어왔다면..
		if(st.countTokens() == 3)
		{

			String algo = st.nextToken(); // SEED, aria or ...
			
			// SEED가 아닌 3DES는 DESEDE 이름으로 바꾼다.
			if(!algo.equalsIgnoreCase("SEED")){
				if(algo.equalsIgnoreCase("3DES"))
				{
					algo = "DESEDE";
				}
				
			}			
			
			
			String mode = st.nextToken(); // CBC, ECB or ....

			String padding = st.nextToken(); // PKCS5, NOPADDING ....
			// Only the short forms PKCS5 and NONE are expanded; any other padding, such as
			// "PKCS5Padding", passes through unchanged.
			if(padding.equalsIgnoreCase("PKCS5")) padding = "PKCS5Padding";
			else if(padding.equalsIgnoreCase("NONE")) padding = "NoPadding";

			algorithm = algo+"/"+mode+"/"+padding;
			// Only the bare name is kept so init can compare it with the key's algorithm, e.g.
			// "SEED/CBC/PKCS5" stores "SEED".
			this.algorithm = algo;
			this.cryptoMode = mode;
			this.padding = padding;

			cipher = javak.crypto.Cipher.getInstance(algorithm, Algorithm.KSIGN_PROV);
		}
		// alogithm 이름만 들어왔다면... default padding option을 적용한다.
		else
		{
			// Any token count other than three gets CBC with PKCS5Padding appended, e.g. "ARIA"
			// becomes "ARIA/CBC/PKCS5Padding", while this.algorithm keeps the name as given.
			String algo = algorithm+"/CBC/PKCS5Padding";
			cipher = javak.crypto.Cipher.getInstance(algo, Algorithm.KSIGN_PROV);
		}
	}

	/**
	 * Cipher 객체를 생성한다.
	 *
	 * @param algorithm
	 * @return Cipher
	 * @throws EpkiException
	 */
	public static final Cipher getInstance(String algorithm) throws EpkiException
	{
		if(NullCheck.nullCheck(algorithm))
		{
			throw new EpkiException("The algorithm is empty. You must input a value for it.");
		}

		Cipher cipher = null;

		try {
			cipher = new Cipher(algorithm);
		} catch (Exception e) {
			// Every construction failure, including an unknown algorithm or provider, surfaces as
			// EpkiException carrying the original exception text.
			throw new EpkiException(e.toString());
		}

		return cipher;
	}


	/**
	 * Cipher 객체를 초기화 한다.
	 *
	 * @param opmode
	 * @param key
	 * @throws  EpkiException
	 */
	public final void init(int opmode, Key key) throws EpkiException
	{
		// keySpec 정보가 없다면 키 생성 혹은 암복호화를 위한 키값이 없다는 것 이므로
		// exception을 발생한다.
		if(key == null){
			throw new EpkiException("The key is empty. You must input a value for it.");
		}

		// opmode setting (encrypt, decrypt)
		if(opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.DECRYPT_MODE)
		{
			mode = opmode;
		}
		else{
			throw new EpkiException("The given opmode is unknown mode.");
		}

		// 주어진 key가 세팅된 알고리즘에 적합하지 않다면 Exception 발생
		if(!key.getKeyAlg().equals(algorithm)){
			throw new EpkiException("The given key is inappropriate for initializing this cipher");
		}

		if(NullCheck.nullCheck(key.getKey())){
			throw new EpkiException("The key is empty.");
		}

		// Only secret keys need an IV; public and private keys skip this check.
		if((key instanceof SecretKey) && NullCheck.nullCheck(((SecretKey) key).getIV())){
			throw new EpkiException("The iv is empty.");
		}

		this.keySpec = key;
	}

	/**
	 * 실제 암복호화 연산을 수행하고 결과를 반환한다.
	 *
	 * @param input
	 *            암복호화 하기 위한 입력 값
	 * @return output
	 *            암복호화된 값
	 * @throws EpkiException
	 */
	public final byte[] doFinal(byte[] input) throws EpkiException
	{

		if(input == null)
		{
			throw new EpkiException("The input is null. You must input a value for it.");
		}

		byte[] result = null;

		// If init was never called, mode is 0, no branch runs and null is returned.
		if(mode == Cipher.ENCRYPT_MODE)
		{
			if(keySpec instanceof SecretKey)
				result = _encrypt(input, (SecretKey)keySpec);
			else if(keySpec instanceof PublicKey)
				result = _encryptRSA(input, (PublicKey)keySpec);
			else
				throw new EpkiException("Not Match KeySpec");

		}
		else if(mode == Cipher.DECRYPT_MODE)
		{
			if(keySpec instanceof SecretKey)
				result = _decrypt(input, (SecretKey)keySpec);
			else if(keySpec instanceof PrivateKey)
				result = _decryptRSA(input, (PrivateKey)keySpec);
			else
				throw new EpkiException("Not Match KeySpec");
		}

		// Replaces the key's changed key and IV; while these are null, getKey and getIV return the
		// originals.
		if(keySpec instanceof SecretKey) {
			((SecretKey)keySpec).setChangedKeyAndIV(keyBuff, ivBuff);
		}
		
		return result;
	}

	private byte[] _encryptRSA(byte[] input, PublicKey key) throws EpkiException{
		byte[] result = null;

		try {
			cipher.init(javak.crypto.Cipher.ENCRYPT_MODE, key.getPubKey());
			result = cipher.doFinal(input);

		} catch (Exception e) {
			throw new EpkiException(e.toString());
		}

		return result;
	}


	/**
	 * 대칭키 암호 연산을 이용하여 암호화 연산을 수행하고 결과를 반환한다.
	 *
	 * @param input
	 *            암호화 하기 위한 입력 값
	 * @return output
	 *            암호화된 값
	 * @throws EpkiException
	 */
	private byte[] _encrypt(byte[] input, SecretKey key) throws EpkiException
	{
		byte[] result = null;

		try {
			// The underlying cipher is re-initialised on every call from the key's stored specs,
			// so each doFinal starts from the IV given when the key was built, not from getIV().
			cipher.init(javak.crypto.Cipher.ENCRYPT_MODE, key.sKeySpec, key.ivSpec);
			result = cipher.doFinal(input);

		} catch (Exception e) {
			throw new EpkiException(e.toString());
		}

		return result;
	}


	private byte[] _decryptRSA(byte[] input, PrivateKey privKey) throws EpkiException{
		byte[] result = null;

		try {
			cipher.init(javak.crypto.Cipher.DECRYPT_MODE, privKey.getPrivKey());
			result = cipher.doFinal(input);

		} catch (Exception e) {
			throw new EpkiException(e.toString());
		}

		return result;
	}

	/**
	 * 대칭키 암호 연산을 이용하여 복호화 연산을 수행하고 결과를 반환한다.
	 *
	 * @param input
	 *            복호화 하기 위한 입력 값
	 * @return output
	 *            복호화된 값
	 * @throws EpkiException
	 */
	private byte[] _decrypt(byte[] input,SecretKey key) throws EpkiException
	{
		byte[] result = null;

		try {
			cipher.init(javak.crypto.Cipher.DECRYPT_MODE, key.sKeySpec, key.ivSpec);
			result = cipher.doFinal(input);

		} catch (Exception e) {
			throw new EpkiException(e.toString());
		}

		return result;
	}
}
