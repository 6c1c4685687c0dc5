package com.ralrevan.cert;

import com.ralrevan.crypto.PublicKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.Base64;
import com.ralrevan.util.BinString;

import java.math.BigInteger;
import java.util.Date;

/**
 * X509Certificate.java - 인증서 프로파일 확인 API Interface 클래스
 * <p>인증서 프로파일 확인을 위한 메소드 제공</p>
 * 
 */
public class X509Certificate
{
	/**
	 * The byte[] constructor keeps the caller's array and getCert returns that same array, so a
	 * change made by either side is seen by every later native call.
	 */
	private byte[] cert = null;

	/**
	 * 생성자
	 * @param cert 분석할 인증서
	 * @exception 	EpkiException
	 */	
	public X509Certificate(byte[] cert) throws EpkiException
	{
		if (cert == null || cert.length == 0)
			throw new EpkiException("The cert is empty. You must input a value for it.");
		this.cert = cert;
	}
	
	/**
	 * 생성자
	 * @param cert	분석할 Base64 Encode된 입력값
	 * @exception 	EpkiException
	 */	
	public X509Certificate(String cert) throws EpkiException
	{
		if (cert.length() == 0)
			throw new EpkiException("The cert is empty. You must input a value for it.");
		
		Base64 b64 = new Base64();
		this.cert = b64.decode(cert);
	}
	
	/**
	 * 인증서 원문 얻기
	 * @return 설정된 인증서 원문
	 */	
	public byte[] getCert()
	{
		return cert;
	}
	
	/**
	 * VID 확인 수행
	 * @param random VID 조합시 사용되었던 원본 난수
	 * @param idn 이용자가 입력한 식별번호
	 */	
	public void verifyVID(byte[] random, String idn) throws EpkiException
	{
		if (idn == null || idn.length() == 0)
			throw new EpkiException("The idn is empty. You must input a value for it.");
		
		if (random == null || random.length == 0)
			throw new EpkiException("The random is empty. You must input a value for it.");
		
		// The native argument order is cert, idn, random, which differs from the public parameter
		// order.
		_verifyVID(cert, idn, random);
	}
	
	/**
	 * 인증서의 버전을 가져오는 메소드
	 * @return 인증서의 버전
	 */		
	public int getVersion() throws EpkiException
	{
		return _getVersion(cert);
	}
	
	/**
	 * 인증서의 일련번호를 가져오는 메소드
	 * @return 인증서의 일련번호
	 */		
	public BigInteger getSerialNumber() throws EpkiException
	{
		byte[] hex = _getSerialNumber(cert);

		// Hex -> Bin conversion
		BinString bs = new BinString();
		// The native call returns the serial as hex text; after decoding it to bytes, signum 1
		// keeps a high first bit positive, e.g. byte 0x80 gives 128 rather than -128.
		byte[] bin = bs.decode(new String(hex));

		return new BigInteger(1, bin);
	}
	
	/**
	 * 인증서에 서명된 알고리즘정보를 가져오는 메소드
	 * @return 서명알고리즘
	 */		
	public String getSignatureAlgorithm() throws EpkiException
	{
		return _getSigAlgName(cert);
	}
	
	/**
	 * 이슈어 Identify Name을 가져오는 메소드
	 * @return 발행자 IdentifyName
	 */		
	public String getIssuerName() throws EpkiException
	{
		return _getIssuerDN(cert);
	}
	
	/**
	 * 인증서의 유효시작일을 가져오는 메소드
	 * @return 인증서의 유효시작일
	 */		
	public Date getNotBefore() throws EpkiException
	{
		long dt = _getNotBefore(cert);
		// The native value is in seconds since the epoch, while Date takes milliseconds, e.g. 1000
		// seconds becomes 1,000,000 ms.
		return new Date(dt * 1000);
	}
	
	/**
	 * 인증서의 유효만기일을 가져오는 메소드
	 * @return 인증서의 유효만기일
	 */
	public Date getNotAfter() throws EpkiException
	{
		long dt = _getNotAfter(cert);
		// Same seconds-to-milliseconds conversion as getNotBefore.
		return new Date(dt * 1000);
	}
	
	/**
	 * 인증서의 주체이름을 가져오는 메소드
	 * @return 인증서의 주체이름
	 */		
	public String getSubjectName() throws EpkiException
	{
		return _getSubjectDN(cert);
	}

	/**
	 * 인증서의 주체 UID를 가져오는 메소드
	 * @return 인증서의 주체 UID
	 */		
	public String getSubjectUID() throws EpkiException
	{
		return _getSubjectUID(cert);
	}
	
	/**
	 * 인증서의 주체의 공개키를 가져오는 메소드
	 * @return 인증서의 공개키
	 */		
	public PublicKey getSubjectPublicKey() throws EpkiException
	{
		return _getSubjectPublicKeyInfo(cert);
	}

	/**
	 * 인증서의 Signature를 가져오는 메소드
	 * @return 인증서의 Signature
	 */		
	public String getSignature() throws EpkiException
	{
		// Bytes are turned into text with the platform default charset.
		return new String(_getSignature(cert));
	}

	/**
	 * 인증서의 키용도 정보를 가져오는 메소드
	 * @return 키용도
	 */		
	public String getKeyUsage() throws EpkiException
	{
		return _getKeyUsage(cert);		
	}

	/**
	 * 인증서의 기본제약정보를 가져오는 메소드
	 * @return 인증서의 기본제약정보
	 */		
	public String getBasicConstraints() throws EpkiException
	{
		return _getBasicConstsraints(cert);
	}

	/**
	 * 인증서의 인증서정책정보를 가져오는 메소드
	 * @return 인증서의 정책정보
	 */		
	public String getCertPolicy() throws EpkiException
	{
		// false asks the native side for the policy text; getCertPolicyID passes true for the
		// identifier form.
		return _getCertPolicy(cert, false);
	}	
	
	/**
	 * 인증서의 인증서정책정보 OID를 가져오는 메소드
	 * @return 인증서의 정책정보 OID
	 */		
	public String getCertPolicyID() throws EpkiException
	{
		String ret = _getCertPolicy(cert, true);

		// The identifier comes back with space-separated arcs and is returned in dotted form, e.g.
		// "1 2 3" becomes "1.2.3".
		ret = ret.replaceAll(" ", ".");

		return ret;		
	}
	
	/**
	 * 인증서의 향상된 키용도를 가져오는 메소드
	 * @return 인증서의 향상된 키용도
	 */		
	public String getExtKeyUsage() throws EpkiException
	{
		return _getExtKeyUsage(cert);
	}

	/**
	 * 인증서의 대체이름 데이터를 가져오는 메소드
	 * @return 대체이름 데이터
	 */		

	public String getSubjectAltName() throws EpkiException
	{
		return _getSubjectAltName(cert);
	}

	/**
	 * 인증서의 발행기관 Key식별자를 가져오는 메소드
	 * @return 발행기관 Key식별자
	 */		
	public String getAuthKeyID() throws EpkiException
	{
		return _getAuthorityKeyID(cert);
	}

	/**
	 * 인증서의 주체기관 Key식별자를 가져오는 메소드
	 * @return 주체기관 Key식별자
	 */		
	public String getSubKeyID() throws EpkiException
	{
		return _getSubjectKeyID(cert);
	}
	
	/**
	 * 인증서의 CRL 분배점을 가져오는 메소드
	 * @return CRL 분배점 DN
	 */		
	public String getCRLDP() throws EpkiException
	{
		// false returns the distribution point name; getCRLDPURL passes true to get the URL form.
		return _getCRLDP(cert, false);
	}	
	
	/**
	 * 인증서의 CRL 분배점을 가져오는 메소드
	 * @return CRL URL
	 */		
	public String getCRLDPURL() throws EpkiException
	{
		return _getCRLDP(cert, true);
	}
	
    /**
     * 인증서의 기관 정보 엑세스를 가져오는 메소드 
     * @return 기관 정보 엑세스
     * @throws EpkiException
     */		
    public String getAIA() throws EpkiException
	{
    	return _getAIA(cert);
	}

	/**************************************************************
	JNI bridge part
	*****/
	private native void _verifyVID(byte[] cert, String idn, byte[] random) throws EpkiException;
	private native int _getVersion(byte[] cert) throws EpkiException;
	private native byte[] _getSerialNumber(byte[] cert) throws EpkiException;
	private native String _getSigAlgName(byte[] cert) throws EpkiException;
	private native String _getIssuerDN(byte[] cert) throws EpkiException;
	private native long _getNotBefore(byte[] cert) throws EpkiException;
	private native long _getNotAfter(byte[] cert) throws EpkiException;
	private native String _getSubjectDN(byte[] cert) throws EpkiException;
	private native String _getSubjectUID(byte[] cert) throws EpkiException;
	private native PublicKey _getSubjectPublicKeyInfo(byte[] cert) throws EpkiException;
	private native byte[] _getSignature(byte[] cert) throws EpkiException;
	private native String _getKeyUsage(byte[] cert) throws EpkiException;
	private native String _getBasicConstsraints(byte[] cert) throws EpkiException;
	private native String _getCertPolicy(byte[] cert, boolean idOpt) throws EpkiException;
	private native String _getExtKeyUsage(byte[] cert) throws EpkiException;
	private native String _getSubjectAltName(byte[] cert) throws EpkiException;
	private native String _getAuthorityKeyID(byte[] cert) throws EpkiException;
	private native String _getSubjectKeyID(byte[] cert) throws EpkiException;	
	private native String _getCRLDP(byte[] cert, boolean retURL) throws EpkiException;
	private native String _getAIA(byte[] cert) throws EpkiException;
}
