package com.ralrevan.crypto;

/**
 * 대칭키 알고리즘을 정의한다.
 *
 */
public class Algorithm {

	/**
	 * SEED 알고리즘 정의
	 */
	public static final String ALG_SEED = "SEED";

	/**
	 * Aria 알고리즘 정의
	 */
	public static final String ALG_ARIA = "ARIA";

	/**
	 * DES 알고리즘 정의
	 */
	public static final String ALG_DES = "DES";

	/**
	 * 3DES 알고리즘 정의
	 */
	public static final String ALG_3DES = "3DES";
	
	/**
	 * Ksign provider 정의
	 */
	public static final String KSIGN_PROV = "Ksign";


}
