package com.ralrevan.session;

import com.ralrevan.cert.X509Certificate;
import com.ralrevan.cms.EnvelopedData;
import com.ralrevan.cms.SignedData;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.crypto.SecretKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.Base64;

import java.util.StringTokenizer;

/**
 * <P>보안 세션 요청 데이터를 처리하기 위한 객체이다.</P>
 */
public class SecureSession {
  /** 응답 처리를 위한 변수들 */
  private String sessionID = "";
  private String userID = "";
  private X509Certificate clientCert = null;
  private SecretKey secretKey = null;
  private byte[] random = null;
  
  /**
   * 생성자
   */
  public SecureSession() {
    sessionID = "";
    userID = "";
    clientCert = null;
    secretKey = null;
    random = null;
  }
  
  // Access Methods
  /**
   * Session ID를 설정한다.
   * @param sessionID Session ID
   */
  public void setSessionID(String sessionID) throws EpkiException {
    if (sessionID == null || sessionID.length() == 0)
      throw new EpkiException("The sessionID is empty. "
        + "You must input a value for it. ");
    
    this.sessionID = sessionID;
  }
  
  /**
   * 암호화 Session Key를 얻는다.
   */  
  public SecretKey getSK() {
    return secretKey;
  }

  /**
   * 반환된 서명용 사용자 인증서를 얻는다.
   */
  public X509Certificate getClientCert() {
    return this.clientCert;
  }

  /**
   * 암호화 통신을 위한 난수를 얻는다.
   */
  public byte[] getRNumber() {
    return random;
  }

  /**
   * 요청에 포함된 userID를 얻는다.
   */
  public String getUserID() {
    return userID;
  }

  /**
   * 요청 메시지를 해제 및 검증하고 포함된 값들을 추출한다.
   * @param serverCert 서버 인증서
   * @param serverKey 서버 키
   * @param reqData 요청 메시지
   */
  public void response(final X509Certificate serverCert, final PrivateKey serverKey,
      final String reqData) throws EpkiException {
    String requestSessionID = "";
    Base64 base64 = new Base64();

    // Check
    if (reqData == null || reqData.length() == 0)
      throw new EpkiException("The requestData is empty. "
        + "You must input a value for it.");

    // Base64 Decode
    byte[] ba = base64.decode(reqData);
    
    // Envelop Data 해제 및 Session Key 얻기
    try {
      // The request is Base64 text of an enveloped message; it is opened with the server
      // certificate and key, and the session key is read only after develop succeeds. Any failure
      // keeps only the message text.
      EnvelopedData envData = new EnvelopedData();
      ba = envData.develop(ba, serverCert, serverKey);
      secretKey = envData.getSecretKey();
    }
    catch (Exception e) {
      throw new EpkiException(e.getMessage());
    }

    // Signed Data 이용하여 구분자 얻기
    try {
      SignedData signData = new SignedData();
      // The signature is verified before the payload is read. The first signer's certificate is
      // kept only when a signer exists; otherwise clientCert keeps its earlier value.
      signData.verify(ba);
      if (signData.getSignerCount() > 0)
        clientCert = signData.getSignerCert(0);
      ba = signData.getMessage();
    }
    catch (Exception e) {
      throw new EpkiException(e.getMessage());
    }

    // 원하는 구분자 추출
    StringTokenizer st = new StringTokenizer(new String(ba), "&");
    // The payload is "key=value" pairs joined by '&', split at the first '='. Keys match ignoring
    // case and unknown keys are skipped. A pair without '=' rejects the whole request. Example:
    // "SessionID=s1&UserID=NA" gives requestSessionID "s1" and leaves userID unchanged.
    while (st.hasMoreTokens()) {
      String sToken = st.nextToken();
      int i = sToken.indexOf('=');
      if (i == -1)
        throw new EpkiException("Invalid request.");
      String sKey = sToken.substring(0, i);
      String sValue = sToken.substring(i + 1, sToken.length());
      if (sKey.compareToIgnoreCase("SessionID") == 0) {
        requestSessionID = sValue;
      }
      else if (sKey.compareToIgnoreCase("UserID") == 0) {
        if (sValue.compareToIgnoreCase("NA") != 0)
          this.userID = sValue;
      }
      else if (sKey.compareToIgnoreCase("RNumber") == 0) {
        if (sValue.compareToIgnoreCase("NA") != 0)
          random = base64.decode(sValue);
      }
      else if (sKey.compareToIgnoreCase("Subject") == 0) {
      }
      else if (sKey.compareToIgnoreCase("Issuer") == 0) {
      }
      else if (sKey.compareToIgnoreCase("Serial") == 0) {
      }
    }
    // The session is compared only after setSessionID, ignoring case. If SessionID is absent, ""
    // is compared and the call throws. By then the fields above are already assigned.
    if (this.sessionID.length() > 0)
      if (this.sessionID.compareToIgnoreCase(requestSessionID) != 0)
        throw new EpkiException("Invalid session.");
  }
}
