package com.ralrevan.pkcs;

import com.ralrevan.crypto.Algorithm;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;

public class Pkcs5 {
    /** PrivateKey를 지정한 대칭키 알고리즘에 따라 암호화한다.
      *	@param priKey PrivateKey: PrivateKey 객체
      * @param passwd String: 암호화에 사용될 패스워드
      * @param algorithm String: 대칭키 알고리즘
      * @return byte[]: 변환된 결과
      */
    public byte[] encrypt(final PrivateKey priKey, String passwd, String algorithm) throws EpkiException {
        if (priKey == null)
            throw new EpkiException("The priKey is empty. "
                + "You must input a value for it.");
        if (passwd == null || passwd.length() == 0)
            throw new EpkiException("The passwd is empty. "
                + "You must input a value for it.");
        if (algorithm == null || algorithm.length() == 0)
            throw new EpkiException("The algorithm is empty. "
                + "You must input a value for it.");
          
        int iID = Algorithm.getSecretKeyAlg(algorithm);
        return _encrypt(priKey.getKey(), passwd, Algorithm.code2id(iID));        
    }
    
    /**	암호화된 PrivateKey를 복호화 한다.
      * @param encPriKey byte[]: 암호화된 개인키
      * @param passwd String: 복호화에 사용될 패스워드
      * @return PrivateKey: 복호화된 PrivateKey 객체
      */
    public PrivateKey decrypt(byte[] encPriKey, String passwd) throws EpkiException {
        if (encPriKey == null || encPriKey.length == 0)
            throw new EpkiException("The encPriKey is empty. "
                + "You must input a value for it.");
        if (passwd == null || passwd.length() == 0)
            throw new EpkiException("The passwd is empty. "
                + "You must input a value for it.");
          
        return _decrypt(encPriKey, passwd);
    }
    
// toolkit call
    private native byte[] _encrypt(byte[] priKey, String passwd, int resOID);
    private native PrivateKey _decrypt(byte[] encPriKey, String passwd);
}
