package com.ralrevan.session;

import com.ralrevan.api.EPKI;
import com.ralrevan.cert.X509Certificate;
import com.ralrevan.cms.EnvelopedData;
import com.ralrevan.cms.SignedData;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.crypto.SecretKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.Base64;
import com.ralrevan.util.NullCheck;

import java.util.StringTokenizer;

/***********************************************************************************
 ** [ 클래스 ID : SecureSession]<br>
 ** [기능 개요]<br>
 **  - 요청을 받았을 때 상호 Session 정보에 대한 검증 담당<br>
 ************************************************************************************/

public class SecureSession extends EPKI {
	
	private String sessionID = "";
	private String userID = "";
	private X509Certificate clientCert = null;
	private SecretKey secretKey = null;
	private byte[] random = null;

	/******************************************************************************
	 * [ 생성자 ID : public SecureSession() throws EpkiException ] [ 생성자 개요 ] - 멤버변수 초기화.
	 ******************************************************************************/
	public SecureSession() throws EpkiException {

		sessionID = "";
		userID = "";
		clientCert = null;
		secretKey = null;
		random = null;
	}

	/******************************************************************************
	 * [ 메소드 ID : public void setSessionID(String sessionID) throws EpkiException ]
	 * [ 메소드 개요 ] - 매개변수로 입력받은 sessionID를 인스턴스변수에 저장한다.
	 ******************************************************************************/
	public void setSessionID(String sessionID) throws EpkiException {

		if (sessionID == null || sessionID.length() == 0)
			throw new EpkiException("The sessionID is empty. You must input a value for it. ");

		this.sessionID = sessionID;
	}

	/******************************************************************************
	 * [ 메소드 ID : public SecretKey getSK() ] [ 메소드 개요 ] - 봉투 개봉 시 얻은 세션키정보를 돌려준다.
	 ******************************************************************************/
	public SecretKey getSK() {

		return secretKey;
	}

	/******************************************************************************
	 * [ 메소드 ID : public X509Certificate getClientCert() ] [ 메소드 개요 ] - 송신자의 인증서 정보를
	 * 돌려준다.
	 ******************************************************************************/
	public X509Certificate getClientCert() {

		return clientCert;
	}

	/******************************************************************************
	 * [ 메소드 ID : public byte[] getRNumber() ] [ 메소드 개요 ] - 송신자가 삽입한 난수정보를 돌려준다.
	 ******************************************************************************/
	public byte[] getRNumber() {
		return random;
	}

	/******************************************************************************
	 * [ 메소드 ID : public String getUserID() ] [ 메소드 개요 ] - 송신자의 UserID 정보를 돌려준다.
	 ******************************************************************************/
	public String getUserID() {
		return userID;
	}

	/******************************************************************************
	 * [ 메소드 ID : public void response(X509Certificate cert, PrivateKey prikey, String
	 * requestData) throws EpkiException] [ 메소드 개요 ] - 상호
	 * 세션에 대한 정보를 복호화 및 검증한다. - 정보 입력 시에는 Base64로 Encoding된 상태로 받는다. - 송신자로 부터
	 * 수신된 정보는 봉투로 개봉되었으며, 디지털 서명을 검증한다.
	 ******************************************************************************/
	public void response(X509Certificate cert, PrivateKey prikey, String requestData) throws EpkiException {

		if (NullCheck.nullCheck(requestData)) {
			throw new EpkiException("The requestData is empty. You must input a value for it.");
		}

		// Variables
		String sessionID_read = "";
		Base64 b64 = new Base64();

		// Secure session의 envoloped Data 복호화
		byte developedData[] = null;
		byte deSignedData[] = null;
		byte[] data = b64.decode(requestData);

		// 봉투개봉 및 서명 검증
		try {
			EnvelopedData envloped = new EnvelopedData();
			developedData = envloped.develop(data, cert, prikey);
			secretKey = envloped.getSecretKey();
		} catch (Exception e) {
			throw new EpkiException(e.getMessage());
		}

		SignedData signature = null;

		try {
			signature = new SignedData();
			signature.verify(developedData);

			// 개봉된 정보에서 인증서, 데이터 추출
			clientCert = signature.getSignerCert(0);
			deSignedData = signature.getMessage();

		} catch (Exception e) {
			throw new EpkiException(e.getMessage());
		}

		StringTokenizer st = new StringTokenizer(new String(deSignedData), "&");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			int index = token.indexOf('=');
			if (index == -1)
				throw new EpkiException("Invalid request.");

			String name = token.substring(0, index);
			String value = token.substring(index + 1, token.length());

			if (name.compareToIgnoreCase("SessionID") == 0) {
				sessionID_read = value;
			}
			if (name.compareToIgnoreCase("UserID") == 0) {
				if (value.compareToIgnoreCase("NA") == 0) {
					continue;
				}
				userID = value;
			}
			if (name.compareToIgnoreCase("RNumber") == 0) {
				if (value.compareToIgnoreCase("NA") == 0) {
					continue;
				}
				random = b64.decode(value);
			}
			if (name.compareToIgnoreCase("Subject") == 0) {
			} else if (name.compareToIgnoreCase("Issuer") == 0) {
			} else if (name.compareToIgnoreCase("Serial") == 0) {
			}
		}

		if (sessionID.length() > 0) {
			if (sessionID.compareToIgnoreCase(sessionID_read) != 0) {
				throw new EpkiException("Invalid session.");
			}
		}
	}
}
