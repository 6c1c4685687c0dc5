package com.ralrevan.util;

/**
 * <P>byte 배열과 16진수 문자열 간의 변환을 수행한다.</P>
 */
public class BinString {
  /**
   * 16진수 문자열 데이터를 디코딩한다.
   * @param encoded 인코딩된 16진수 문자열
   * @return byte[]
   */
  public byte[] decode(String encoded) {
    if (encoded == null)
      throw new IllegalArgumentException("missing encoded");
    int i = encoded.length() / 2;
    byte[] ba = new byte[i];
    for(int j=0; j < ba.length; j++) {
      ba[j] = (byte)Integer.parseInt(encoded.substring(j*2, j*2+2),16);
    }
    return ba;
  }
    
  /** 
   * byte 배열을 16진수 문자열로 인코딩한다.
   * @param src byte[] 원본 byte 배열
   * @return String 원본 byte 배열을 인코딩한 ASCII 문자열
   */
  public String encode(byte[] src) {
    String dst = new String();
    if (src == null || src.length == 0)
      throw new IllegalArgumentException("missing src");
    for (int i=0; i<src.length; i++) {
      int a = src[i] & 0xff;
      String pre = java.lang.Integer.toHexString(a/16);
      String post = java.lang.Integer.toHexString(a%16);
      dst = dst + pre + post;
    }
    return dst;
  }
}
