package com.ralrevan.util;

import com.ralrevan.exception.EpkiException;

/** Base64
 * BASE64로 인코딩 및 디코딩을 수행하는 클래스
 */
public class Base64 {
    /** BASE64로 인코딩한다.
        @param src byte[]: 변환될 데이터
        @return String: 변환된 결과
     */
    public String encode(byte[] src) throws EpkiException {
        if (src == null || src.length == 0)
            throw new EpkiException("The data is empty. "
                + "You must input a value for it.");
                    
        return _encode(src);
    }
    
    /** BASE64로 디코딩한다.
        @param  src String: 변환될 데이터
        @return byte[]: 변환된 결과
     */
    public byte[] decode(String src) throws EpkiException {
        if (src == null || src.length() == 0)
            throw new EpkiException("The data is empty. "
                + "You must input a value for it.");
                    
        return _decode(src);
    }
    
// toolkit call
    private native String _encode(byte[] src) throws EpkiException;
    private native byte[] _decode(String src) throws EpkiException;
}
