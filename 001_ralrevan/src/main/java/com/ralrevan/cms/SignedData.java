package com.ralrevan.cms;

import com.ralrevan.cert.X509Certificate;
import com.ralrevan.exception.EpkiException;

/** SignedData
 * 전자서명(CMS SignedData)을 검증하는 클래스
 */
public class SignedData {

    /** 서명된 원문 */
    private byte[] msgBuff = null;

    /** 서명자 수 */
    private int cntBuff = 0;

    /** 서명에 포함된 인증서 */
    private byte[][] certBuff = null;

    /** 생성자 */
    public SignedData() {
    }

    /** 전자서명을 검증한다.
      * @param signedData byte[]: 전자서명
      */
    public void verify(byte[] signedData) throws EpkiException {
        if (signedData == null || signedData.length == 0)
            throw new EpkiException("The signedData is empty. "
                + "You must input a value for it.");

        _verify(signedData);
    }

    /** 서명자 수를 얻는다.
      * @return int: 서명자 수
      */
    public int getSignerCount() {
        return cntBuff;
    }

    /** 서명자의 인증서를 얻는다.
      * @param index int: 서명자 순번 (0부터)
      * @return X509Certificate: 서명자 인증서
      */
    public X509Certificate getSignerCert(int index) throws EpkiException {
        if (certBuff == null || index < 0 || index >= certBuff.length)
            throw new EpkiException("The index is out of range.");

        return new X509Certificate(certBuff[index]);
    }

    /** 서명된 원문을 얻는다.
      * @return byte[]: 원문
      */
    public byte[] getMessage() {
        return msgBuff;
    }

// toolkit call
    private native void _verify(byte[] signedData) throws EpkiException;
}
