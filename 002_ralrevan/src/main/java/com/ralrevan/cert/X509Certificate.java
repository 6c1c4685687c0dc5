package com.ralrevan.cert;

import com.ralrevan.api.EPKI;
import com.ralrevan.crypto.PublicKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.Base64;
import com.ralrevan.util.BinString;
import com.ralrevan.util.NullCheck;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;

import ksign.jce.provider.pkcs.VID;
import ksign.jce.provider.x509.X509CertificateObject;
import ksign.jce.util.HexPrint;

/**
 * X509인증서 객체
 *
 */
public class X509Certificate extends EPKI {
  /** inner certificate */
	private byte[] cert = null;
	/** inner X509CertificateObject */
	private X509CertificateObject certificate = null;
	
	/**
	 * Returns the provider object parsed at construction itself, not a copy.
	 */
	public X509CertificateObject getX509CertObj() {
		return certificate;
	}
	
	/**
	 * <p>
	 * 인스턴스를 생성하는 생성자(바이트배열용)
	 * </p>
	 * 
	 * @param certBytes
	 *            - DER 형식, 바이너리 인증서 정보
	 * @throws EpkiException
	 */
	public X509Certificate(byte[] certBytes) throws EpkiException {
		// Both constructors parse the certificate at once. Bad input fails here, and certificate
		// is never null after construction.
		if(NullCheck.nullCheck(certBytes)) {
			throw new EpkiException("The cert is empty. You must input a value for it.");
		}
		
		// The caller's array is kept without copying.
		cert = certBytes;

		setInnerCertObj();
	}
	
	/**
	 * <p>
	 * 인스턴스를 생성하는 생성자(Base64용)
	 * </p>
	 * 
	 * @param b64CertBytes
	 *            - Base64 형식 인증서 정보
	 * @throws EpkiException
	 */
	public X509Certificate(String b64CertBytes) throws EpkiException {
		if(NullCheck.nullCheck(b64CertBytes)) {
			throw new EpkiException("The cert is empty. You must input a value for it.");
		}
		
		Base64 base64 = new Base64();
		
		cert = base64.decode(b64CertBytes); 
		
		setInnerCertObj();
	}
	
	private void setInnerCertObj() throws EpkiException {
		CertificateFactory cf;
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(cert);
			cf = CertificateFactory.getInstance("X.509", "Ksign");
			// The cast relies on the Ksign provider returning X509CertificateObject. Any other
			// result type throws ClassCastException.
			certificate = (X509CertificateObject) cf.generateCertificate(bais);
			
		} catch (CertificateException e) {
			throw new EpkiException(e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new EpkiException(e.getMessage());
		} finally {
			try {
				if (bais != null) {
					bais.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * <p>
	 * cert를 돌려주는 함수
	 * </p>
	 * 
	 */
	public byte[] getCert() {
		// Returns the stored array itself, and CertValidator.validate passes this same array on.
		return cert;
	}
	
	/**
	 * <p>
	 * 인증서의 식별번호(VID)를 검증하는 함수
	 * </p>
	 * 
	 * @param random
	 *            - 난수 
	 * @param idn
	 *            - 이용자가 입력한 식별번호
	 * @throws EpkiException
	 */
	public void verifyVID(byte[] random, String idn)
			throws EpkiException {
		
		// idn is checked before random.
		if(NullCheck.nullCheck(idn)) {
			throw new EpkiException("The idn is empty. You must input a value for it.");
		}
		
		if(NullCheck.nullCheck(random)) {
			throw new EpkiException("The random is empty. You must input a value for it.");
		}
		
		boolean valid = false;
		try {

			valid = VID.validCertVID(certificate, random, idn.toCharArray());

		} catch (Exception e) {
			// An exception inside the check and a false result end in the same message, so callers
			// cannot tell them apart.
			throw new EpkiException("failed to verifyVID");
		}
		
		if (!valid) {
			throw new EpkiException("failed to verifyVID");
		}
	}
	
	/**
	 * <p>
	 * 버전정보
	 * </p>
	 * 
	 * @return 버전정보
	 * @throws EpkiException
	 *
	 */
	public int getVersion() throws EpkiException {
		// The provider value is raised by one, so a raw 2 is reported as 3.
		return certificate.getVersion() + 1;
	}

	/**
	 * <p>
	 * 일련번호
	 * </p>
	 * 
	 * @return 일련번호
	 * @throws EpkiException
	 */
	public BigInteger getSerialNumber() throws EpkiException {
		return certificate.getSerialNumber();
	}

	/**
	 * <p>
	 * 서명알고리즘
	 * </p>
	 * 
	 * @return 서명알고리즘
	 * @throws EpkiException
	 */
	public String getSignatureAlgorithm() throws EpkiException {
		if(NullCheck.nullCheck(certificate.getSigAlgName())) {
			return "";
		}
		
		return certificate.getSigAlgName();
	}

	/**
	 * <p>
	 * 발급자 이름
	 * </p>
	 * 
	 * @return 발급자 이름
	 * @throws EpkiException
	 */
	public String getIssuerName() throws EpkiException {
		if(NullCheck.nullCheck(certificate.getIssuerDN().getName())) {
			return "";
		}
		
		return certificate.getIssuerDN().getName();
	}

	/**
	 * 유효기간 - 시작일
	 * 
	 * @return 유효기간 - 시작일
	 * @exception EpkiException
	 */
	public Date getNotBefore() throws EpkiException {
		return certificate.getNotBefore();
	}

	/**
	 * 유효기간 - 종료일
	 * 
	 * @return 유효기간 - 종료일
	 * @exception EpkiException
	 */
	public Date getNotAfter() throws EpkiException {
		return certificate.getNotAfter();
	}

	/**
	 * <p>
	 * 주체 이름
	 * </p>
	 * 
	 * @return 주체 이름
	 * @throws EpkiException
	 */
	public String getSubjectName() throws EpkiException {
		if(NullCheck.nullCheck(certificate.getSubjectDN().getName())) {
			return "";
		}
		
		return certificate.getSubjectDN().getName();
	}

	/**
	 * <p>
	 * 주체 식별자 (주체 키 식별자 값을 돌려줌)
	 * </p>
	 * 
	 * @return 주체 키 식별자
	 * @throws EpkiException
	 */
	public String getSubjectUID() throws EpkiException {
		if(NullCheck.nullCheck(certificate.getSubjectKeyId())) {
			return "";
		}
		
		return certificate.getSubjectKeyId();
	}


	/**
	 * <p>
	 * 주체 공개키 정보
	 * </p>
	 * 
	 * @return 주체 공개키 정보
	 * @throws EpkiException
	 */
	public PublicKey getSubjectPublicKey() throws EpkiException {
		// The key is BinString text of the encoded public key, turned back into bytes. The length
		// passed on counts those text bytes.
		byte[] pubKey = new BinString().encode(certificate.getPublicKey()
				.getEncoded()).getBytes();

		PublicKey pub = new PublicKey(certificate.getSigAlgName(), pubKey.length + "", pubKey);
		return pub;
	}

	/**
	 * <p>
	 * 서명값
	 * </p>
	 * 
	 * @return 서명값
	 * @throws EpkiException
	 */
	public String getSignature() throws EpkiException {
		if(NullCheck.nullCheck(certificate.getSignature())) {
			return "";
		}
		
		// Returns the signature as lower-case hex, or "" when there is none.
		return HexPrint.byteArrayToHexString(certificate.getSignature(), false).toLowerCase();
	}

	/**
	 * <p>
	 * 인증서용도
	 * </p>
	 * 
	 * @return 인증서용도
	 * @throws EpkiException
	 */
	public String getKeyUsage() throws EpkiException {
		boolean[] KeyUsage = certificate.getKeyUsage();
		StringBuffer buffer = new StringBuffer();

		if(NullCheck.nullCheck(KeyUsage)) {
			return "";
		}

		// 각 용도 뒤의 공백은 마지막에 ", " 구분자로 바뀐다
		if (KeyUsage[0])
			buffer.append("digitalSignature ");
		if (KeyUsage[1])
			buffer.append("nonRepudiation ");
		if (KeyUsage[2])
			buffer.append("keyEncipherment ");
		if (KeyUsage[3])
			buffer.append("dataEncipherment ");
		if (KeyUsage[4])
			buffer.append("keyAgreement ");
		if (KeyUsage[5])
			buffer.append("keyCertSign ");
		if (KeyUsage[6])
			buffer.append("crlSign ");
		if (KeyUsage[7])
			buffer.append("encipherOnly ");

		// Each trailing space becomes ", ", so bits 0 and 1 give "digitalSignature,
		// nonRepudiation, " with the separator left at the end. Only indexes 0 to 7 are read.
		return buffer.toString().replaceAll(" ",", ");
	}

	/**
	 * <p>
	 * 기본제약
	 * </p>
	 * 
	 * @return 기본제약
	 * @throws EpkiException
	 */
	public String getBasicConstraints() throws EpkiException {
		// -1 is reported as "". Any other value is returned as its decimal text, so 0 gives "0".
		if(certificate.getBasicConstraints() == -1) {
			return "";
		}
		
		return certificate.getBasicConstraints()+"";
	}

	/**
	 * <p>
	 * 인증서정책
	 * </p>
	 * 
	 * @return 인증서정책
	 * @throws EpkiException
	 */
	public String getCertPolicy() throws EpkiException {
		// Only the first policy is returned.
		if(NullCheck.nullCheck(certificate.getPolicy()[0])) {
			return "";
		}
		
		return certificate.getPolicy()[0];
	}
	
	/**
	 * 인증서정책 식별자
	 * @return 공백을 '.'으로 바꾼 인증서정책
	 * @throws EpkiException
	 */
	public String getCertPolicyID() throws EpkiException {
	
		if(NullCheck.nullCheck(certificate.getPolicy()[0])) {
			return "";
		}
		
		// Spaces become dots, so "1 2 3" becomes "1.2.3".
		return getCertPolicy().replaceAll(" ",".");
	}

	/**
	 * <p>
	 * 확장 키 사용
	 * </p>
	 * 
	 * @return 확장 키 사용
	 * @throws EpkiException
	 */
	public String getExtKeyUsage() throws EpkiException {
		if(NullCheck.nullCheck(certificate.getExtKeyUsage())) {
			return "";
		}
		// Only the first extended key usage entry is returned.
		return (String) certificate.getExtKeyUsage()[0];
	}

	/**
	 * <p>
	 * 주체 대체 이름
	 * </p>
	 * 
	 * @return 주체 대체 이름
	 * @throws EpkiException
	 */
	public byte[] getSubjectAltName() throws EpkiException {
		return certificate.getSANSubjectAltName();
	}

	/**
	 * <p>
	 * 기관 키 식별자(authKeyID)
	 * </p>
	 * 
	 * @return 기관 키 식별자(authKeyID)
	 * @throws EpkiException
	 */
	public String getAuthKeyID() throws EpkiException {
		if(NullCheck.nullCheck(certificate.getAuthorityKeyId()[0])) {
			return "";
		}
		return certificate.getAuthorityKeyId()[0];
	}

	/**
	 * <p>
	 * 주체 키 식별자
	 * </p>
	 * 
	 * @return 주체 키 식별자
	 * @throws EpkiException
	 */
	public String getSubKeyID() throws EpkiException {
		if(NullCheck.nullCheck(certificate.getSubjectKeyId())) {
			return "";
		}
		
		return certificate.getSubjectKeyId();
	}

	/**
	 * <p>
	 * 인증서 폐지 목록 분배점
	 * </p>
	 * 
	 * @return 인증서 폐지 목록 분배점
	 * @throws EpkiException
	 */
	public String getCRLDP() throws EpkiException {
		if(NullCheck.nullCheck(certificate.getDistributionPoint())) {
			return "";
		}
		
		return certificate.getDistributionPoint();
	}

	/**
	 * <p>
	 * 인증서 폐지 목록 분배점 URL
	 * </p>
	 * 
	 * @return 인증서 폐지 목록 분배점 URL
	 * @throws EpkiException
	 */
	public String getCRLDPURL() throws EpkiException {
		// Returns the same value as getCRLDP.
		if(NullCheck.nullCheck(certificate.getDistributionPoint())) {
			return "";
		}
		
		return certificate.getDistributionPoint();
	}

	/**
	 * <p>
	 * AIA(Authority Information Access)중 OCSP URL
	 * </p>
	 * 
	 * @return AIA(Authority Information Access)중 OCSP URL
	 * @throws EpkiException
	 */
	public String getAIA() throws EpkiException {
		// Returns "" when the certificate has no OCSP entry. CertValidator uses this value as the
		// OCSP URL when none is set.
		if(NullCheck.nullCheck(certificate.getAuthorityInfoAccessOCSP())) {
			return "";
		}
		
	    return certificate.getAuthorityInfoAccessOCSP();
	}
	
}
