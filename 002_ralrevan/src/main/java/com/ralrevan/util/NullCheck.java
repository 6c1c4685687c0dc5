package com.ralrevan.util;

/**
 * 사용자가 사용하는 방법에 접근할 수 있도록 작성된 클래스입니다.
 * String 값, Byte[] 값 , Object 형태의 클래스에 대한 NULL 값을 체크한다. 
 */
public class NullCheck {
	
	/**
	 * 파라미터가 널 값인지 체크한다. NULL 이면 True, NULL 이 아니면 False 
	 * @param str - String 값
	 * @return Null 이면 True, NULL 이 아니면 False 
	 */
	public static boolean nullCheck(String str) {
		if (str == null || str.length() <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 파라미터가 널 값인지 체크한다. NULL 이면 True, NULL 이 아니면 False 
	 * @param bytes - byte[] 값 
	 * @return Null 이면 True, NULL 이 아니면 False
	 */
	public static boolean nullCheck(byte[] bytes) {
		if (bytes == null || bytes.length <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 파라미터가 널 값인지 체크한다. NULL 이면 True, NULL 이 아니면 False 
	 * @param o - Object 값 
	 * @return Null 이면 True, NULL 이 아니면 False
	 */
	public static boolean nullCheck(Object o) {
		if (o instanceof String) {
			return nullCheck((String) o);
		}
		else if (o instanceof byte[]) {
			return nullCheck((byte[]) o);
		}
		else {
			return o == null;
		}
	}
}
