package com.ralrevan.cms;

import com.ralrevan.cert.X509Certificate;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.crypto.SecretKey;
import com.ralrevan.exception.EpkiException;

/** EnvelopedData
 * 전자봉투(CMS EnvelopedData)를 해제하는 클래스
 */
public class EnvelopedData {

    /** 전자봉투에 사용된 대칭키 알고리즘 */
    private String algBuff = "";

    /** 전자봉투에 사용된 대칭키 */
    private byte[] keyBuff = null;

    /** 전자봉투에 사용된 IV */
    private byte[] ivBuff = null;

    /** 생성자 */
    public EnvelopedData() {
    }

    /** 전자봉투를 수신자의 인증서와 개인키로 해제한다.
      * @param envData byte[]: 전자봉투
      * @param cert X509Certificate: 수신자 인증서
      * @param priKey PrivateKey: 수신자 개인키
      * @return byte[]: 해제된 원문
      */
    public byte[] develop(byte[] envData, X509Certificate cert, PrivateKey priKey) throws EpkiException {
        if (envData == null || envData.length == 0)
            throw new EpkiException("The envData is empty. "
                + "You must input a value for it.");
        if (cert == null)
            throw new EpkiException("The cert is empty. "
                + "You must input a value for it.");
        if (priKey == null)
            throw new EpkiException("The priKey is empty. "
                + "You must input a value for it.");

        return _develop(envData, cert.getCert(), priKey.getKey());
    }

    /** 해제한 전자봉투에 사용된 대칭키를 얻는다.
      * @return SecretKey: 대칭키 객체
      */
    public SecretKey getSecretKey() throws EpkiException {
        return new SecretKey(algBuff, keyBuff, ivBuff);
    }

// toolkit call
    private native byte[] _develop(byte[] envData, byte[] cert, byte[] priKey) throws EpkiException;
}
