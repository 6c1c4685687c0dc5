package com.ralrevan.util;

import ksign.jce.util.HexPrint;

/**
 * 바이트 배열값을 16진수 문자열로 변환한다.
 */
public class BinString {

	public byte[] decode(String encoded) {
		if (encoded == null) {
			throw new IllegalArgumentException("missing encoded");
		}
		return HexPrint.hexStringToByteArray(encoded);
	}

	/**
	 * 바이트 배열의 값을 16진수 문자열로 변환한다.
	 * 
	 * @param src
	 *            - 바이트 배열
	 * @return 변환된 16진수 문자열
	 */
	public String encode(byte[] src) {
		if (src == null || src.length == 0) {
			throw new IllegalArgumentException("missing src");
		}
		return HexPrint.byteArrayToHexString(src, false);
	}

}
