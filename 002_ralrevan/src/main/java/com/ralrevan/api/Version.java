package com.ralrevan.api;

/**
 * 
 * EPKI API 버전 정보를 조회 한다.
 * <p>
 * 
 */

public class Version {

	/**
	 * v3.0.0.2
	 */
	private static final String API_VERSION = "v3.0.0.2";

	/**
	 * EPKI API 버전 정보를 출력한다.
	 * 
	 * @param args 콘솔입력 문자열 배열 value
	 */
	public static void main(String[] args) {

		System.out.println("EPKI API VERSION :" + API_VERSION);

	}
}
