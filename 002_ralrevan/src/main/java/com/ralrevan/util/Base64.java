package com.ralrevan.util;

import com.ralrevan.exception.EpkiException;

/**
 * Base64 인코딩/디코딩 기능을 제공하는 클래스입니다.
 */
public class Base64 {

	/**
	 * 파라미터로 전달받은 object를 Base64 알고리즘을 이용하여 인코딩하는 메소드
	 * 
	 * @param data
	 *            - Base64알고리즘을 이용하여 인코딩을 할 바이트 배열
	 * @return 인코딩 된 String
	 */
	public String encode(byte[] data) throws EpkiException {

		if (data == null || data.length == 0)
			throw new EpkiException("The data is empty. You must input a value for it.");

		return ksign.jce.util.Base64.encode2(data);
	}

	/**
	 * 디코딩 하기 위한 String 을 받아서 byte[] 로 변환하여 출력하는
	 * 메소드
	 * @param data - base64 디코딩 하기 위한 String 
	 * @return 디코딩 된 byte[] 
	 */
	public byte[] decode(String data) throws EpkiException {

		if (data == null || data.length() == 0)
			throw new EpkiException("The data is empty. You must input a value for it.");

		return ksign.jce.util.Base64.decode(data);
	}
}
