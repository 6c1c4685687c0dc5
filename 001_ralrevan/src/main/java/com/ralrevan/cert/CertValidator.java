package com.ralrevan.cert;

import com.ralrevan.api.EpkiApi;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.storage.Disk;
import com.ralrevan.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * CertValidator.java - 인증서 유효성확인 API Interface 클래스
 * <p>인증서 유효성 확인에 필요한 메소드제공</p>
 * 
 */
public class CertValidator
{
	/** 전체 인증서 Validation */
	public static final int CERT_TYPE_ANY = 0;
	
	/** 서명용 인증서만 Validation */
	public static final int CERT_TYPE_SIGN = 1;
	
	/** 암호화용 인증서만 Validation */
	public static final int CERT_TYPE_KM = 2;
	
	/** OCSP Validation */
	public static final int CERT_TYPE_OCSP = 3;
	
	/** Full Path Validation */
	public static final int CERT_VERIFY_FULLPATH = 1;
	
	/** CA 인증서까지만 Path Validation */
	public static final int CERT_VERIFY_CACERT = 2;
	
	/** User(DN) 인증서까지만 Path Validation */
	public static final int CERT_VERIFY_USERCERT = 4;
	
	/** 설정파일을 기준으로 Validation */
	public static final int CERT_VERIFY_STRICTLY = 8;
	
	/** 폐지 확인 안함 */
	public static final int REVOKE_CHECK_NONE = 16;
	
	/** ARL로 폐지여부 확인 */
	public static final int REVOKE_CHECK_ARL = 2;

	/** CRL로 폐지여부 확인 */
	public static final int REVOKE_CHECK_CRL = 4;

	/** OCSP로 폐지여부 확인 */
	public static final int REVOKE_CHECK_OCSP = 8;

	/** ARL + CRL + OCSP로 폐지여부 확인 */
	public static final int REVOKE_CHECK_ALL = 1;
	
	/**
	 * Fields not set through setters reach _validate with these defaults: empty strings and null
	 * byte arrays.
	 */
	private int verifyRange = 0;
	private int revokationCheck = 0;
	private boolean useCache = true;
	private byte[] myCert = null;
	private byte[] myPriKey = null;
	private String passwd = "";
	private String[] rootCerts = null;
	private int rootCertCnt = 0;
	private String confFilePath = "";
	private String ips = "";
	private String validTime = "";
	private String ocspUrl = "";
	private String crlPath = "";
	
	/**
	 * 생성자
	 * @exception 	EpkiException
	 */
	public CertValidator() throws EpkiException
	{
		// confFilePath is left empty so checkConfPath resolves cainfo.conf under the EpkiApi work
		// directory when validate is first called.
		confFilePath = "";
		verifyRange = CERT_VERIFY_FULLPATH;
		revokationCheck = REVOKE_CHECK_ALL;
		useCache = true;		
	}

	/**
	 * 생성자
	 * @param confFilePath CertVerifyConf설정경로
	 * @exception 	EpkiException
	 */
	public CertValidator(String confFilePath) throws EpkiException
	{
		if (confFilePath == null || confFilePath.length() == 0)
		    throw new EpkiException("The confFilePath is empty. You must input a value for it.");
		
		this.confFilePath = confFilePath;
		this.verifyRange = CERT_VERIFY_FULLPATH;
		this.revokationCheck = REVOKE_CHECK_ALL;
		useCache = true;
	}
	
	/**
	 * 생성자
	 * @param confFilePath CertVerifyConf설정경로
	 * @param verifyRange 경로 Validation 범위
	 * @param revokationCheck	폐지여부 확인 방법
	 * @param useCache	Path Validation함수 호출 시 캐쉬정보 사용(true : 사용, false : 미사용)
	 * 
	 * @exception 	EpkiException
	 */
	public CertValidator(String confFilePath, int verifyRange, int revokationCheck, boolean useCache) throws EpkiException
	{
		if (confFilePath == null || confFilePath.length() == 0)
		    throw new EpkiException("The confFilePath is empty. You must input a value for it.");
	
		
		this.confFilePath = confFilePath;
		this.verifyRange = verifyRange;
		this.revokationCheck = revokationCheck;
		this.useCache = useCache;
	}
	
	/**
	 * 인증서 경로 Validation 범위를 지정
	 * @param verifyRange - 
	 * <pre>
	 * verifyRange 값:	CERT_VERIFY_FULLPATH, CERT_VERIFY_CACERT, CERT_VERIFY_USERCERT, CERT_VERIFY_STRICTLY
	 * 		CERT_VERIFY_FULLPATH	= 1 : Full Path Validation 
	 * 		CERT_VERIFY_CACERT		= 2 : CA 인증서까지만 Path Validation
	 * 		CERT_VERIFY_USERCERT	= 4 : User(DN) 인증서까지만 Path Validation
	 * 		CERT_VERIFY_STRICTLY	= 8 : 설정파일을 기준으로 Validation
	 * </pre>
	 */
	public void setValidateCertPathOption(int verifyRange)
	{
		this.verifyRange = verifyRange;
	}
	
	/**
	 * 폐지 여부 확인 방법을 지정
	 * @param revokationCheck	- 
	 * <pre>
	 * revokationCheck 값:	REVOKE_CHECK_ALL, REVOKE_CHECK_ARL, REVOKE_CHECK_CRL, REVOKE_CHECK_OCSP, REVOKE_CHECK_NONE
	 * 		REVOKE_CHECK_ALL	= 1  : ARL + CRL + OCSP로 폐지여부 확인
	 * 		REVOKE_CHECK_ARL	= 2  : ARL로 폐지여부 확인
	 * 		REVOKE_CHECK_CRL	= 4  : CRL로 폐지여부 확인
	 * 		REVOKE_CHECK_OCSP	= 8  : OCSP로 폐지여부 확인
	 * 		REVOKE_CHECK_NONE	= 16 : 폐지 확인 안함
	 * </pre>
	 */
	public void setValidateRevokeOption(int revokationCheck)
	{
		this.revokationCheck = revokationCheck;
	}
	
	/**
	 * Path Validation시 캐쉬정보 사용여부 설정 
	 * @param useCache	- false : 경로 Validation시 캐시 정보 사용 안함, true : Validation시 캐시 정보 사용
	 * 
	 */
	public void useCache(boolean useCache)
	{
		this.useCache = useCache;
	}
	
	/**
	 * OCSP Server 정보를 지정
	 * @param ocspUrl	- OCSP server URL  
	 * 
	 */
	public void setOCSPUrl(String ocspUrl)
	{
		this.ocspUrl = ocspUrl;
	}	
	
	/**
	 * 기관 및 사용자관리정책 파일 원문 입력
	 * @param policy IPS파일 원문
	 */
	public void setUserPolicy(String policy) throws EpkiException
	{
		if (policy == null || policy.length() == 0)
			throw new EpkiException("The policy is empty. You must input a value for it.");
		
		this.ips = policy;
	}
	
	/**
	 * 경로 Validation시 검증대상 신뢰할 수 있는 인증기관(Trusted Certification Authority) 정보를 설정
	 * @param rootCert 	CA 인증서 객체
	 * 
	 */
	public void addTrustedRoot(X509Certificate rootCert) throws EpkiException
	{
		if (rootCert == null)
			throw new EpkiException("The rootCert is empty. You must input a value for it.");
		
		if (rootCerts == null) {
			// Allocated lazily with room for 10 roots, shared with the roots loaded from
			// epkiapi.conf.
			rootCerts = new String[10];
			rootCertCnt = 0;
		}
		
		if (rootCertCnt == rootCerts.length)
		    throw new EpkiException("Can not appoint trusted root certification authority more than " + rootCerts.length);
		
		Base64 b64 = new Base64();
		// Roots are kept as Base64 text of the certificate bytes, the form in which rootCerts is
		// handed to _validate.
		rootCerts[rootCertCnt++] = b64.encode(rootCert.getCert());
	}

	/**
	 * 경로 Validation시 검증대상 신뢰할 수 있는 인증기관(Trusted Certification Authority) 정보를 
	 * 작업 디렉터리의 epkiapi.conf로 부터 읽어들여 설정
	 *
	 */
	private void addTrustedRoot() throws EpkiException, IOException
	{
		String workDir = EpkiApi.workDirectory;

		if (workDir == null || workDir.length() == 0)
			throw new EpkiException(" check your initApp param, or check your configuration(EPKI_WORKDIR).");

		// A separator is added only when the path does not already end in '/' or '\\', e.g.
		// "C:/gpki/epki/conf" becomes "C:/gpki/epki/conf/epkiapi.conf". The empty check above
		// keeps substring from failing.
		if (!workDir.substring(workDir.length() - 1).equals("/") && !workDir.substring(workDir.length() - 1).equals("\\"))
			workDir += "/";

		workDir += "epkiapi.conf";

		File fi_conf = new File(workDir);

		if (!fi_conf.exists())
			throw new EpkiException("can't not find \"epkiapi.conf\" from " + workDir + ".");

		Properties props = new Properties();
		props.load(new ByteArrayInputStream(Disk.read(workDir)));

		if (rootCerts == null) {
			rootCerts = new String[10];
			rootCertCnt = 0;
		}
		
		// CERT_COUNT overwrites rootCertCnt; if the property is missing, Integer.parseInt(null)
		// throws NumberFormatException.
		rootCertCnt = Integer.parseInt(props.getProperty("CERT_COUNT"));
		
		String key_pre = "CERT_";
		
		for(int i=0; i<rootCertCnt; i++){
			
			// Keys are the prefix, a literal "0" and a 1-based index: i=0 reads CERT_01, i=8 reads
			// CERT_09.
			String key = key_pre + "0" + (i+1);
			rootCerts[i] = props.getProperty(key);
		}
	}
	
	/**
	 * OCSP로 폐지여부 확인 시 사용할 검증시간을 지정
	 * @param time		- 검증을 수행할 시간
	 * 
	 */
	public void setValidationTime(Date time) throws EpkiException
	{
		if (time == null)
			throw new EpkiException("The time is null. You must input a value for it.");
		
		Calendar gc = Calendar.getInstance();
		gc.setTime(time);

		// Builds a 14-character yyyyMMddHHmmss string in the default time zone for 4-digit years;
		// Calendar.MONTH is zero-based, so the switch maps JANUARY to "01".
		this.validTime = Integer.toString(gc.get(Calendar.YEAR));

		switch (gc.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			this.validTime = this.validTime + "01";
			break;

		case Calendar.FEBRUARY:
			this.validTime = this.validTime + "02";
			break;

		case Calendar.MARCH:
			this.validTime = this.validTime + "03";
			break;

		case Calendar.APRIL:
			this.validTime = this.validTime + "04";
			break;

		case Calendar.MAY:
			this.validTime = this.validTime + "05";
			break;

		case Calendar.JUNE:
			this.validTime = this.validTime + "06";
			break;

		case Calendar.JULY:
			this.validTime = this.validTime + "07";
			break;

		case Calendar.AUGUST:
			this.validTime = this.validTime + "08";
			break;

		case Calendar.SEPTEMBER:
			this.validTime = this.validTime + "09";
			break;

		case Calendar.OCTOBER:
			this.validTime = this.validTime + "10";
			break;

		case Calendar.NOVEMBER:
			this.validTime = this.validTime + "11";
			break;

		case Calendar.DECEMBER:
			this.validTime = this.validTime + "12";
			break;
		}

		// Each field below is zero-padded to two digits, e.g. day 7 becomes "07" and second 0
		// becomes "00".
		int tmp = gc.get(Calendar.DAY_OF_MONTH);

		if (tmp < 10)
			this.validTime = this.validTime + "0";

		this.validTime = this.validTime + Integer.toString(tmp);

		tmp = gc.get(Calendar.HOUR_OF_DAY);

		if (tmp < 10)
			this.validTime = this.validTime + "0";
		this.validTime = this.validTime + Integer.toString(tmp);

		tmp = gc.get(Calendar.MINUTE);

		if (tmp < 10)
			this.validTime = this.validTime + "0";
		this.validTime = this.validTime + Integer.toString(tmp);

		tmp = gc.get(Calendar.SECOND);

		if (tmp < 10)
			this.validTime = this.validTime + "0";
		this.validTime = this.validTime + Integer.toString(tmp);		
		
	}
	
	/**
	 * OCSPClient로 사용할 OCSPClient인증서 설정
	 * @param ocspCert		- OCSPClient로 사용할 인증서
	 * @param ocspPriKey  	- OCSPClient로 사용할 인증서의 개인키
	 * 
	 */	
	public void setOCSPCert(X509Certificate ocspCert, PrivateKey ocspPriKey) throws EpkiException
	{
		if (ocspCert == null)
			throw new EpkiException("The cert is empty. You must input a value for it.");
		
		if (ocspPriKey == null)
			throw new EpkiException("The priKey is empty. You must input a value for it.");
		
		// Only the raw bytes are kept; the key password must be given separately through setMyCert
		// before validate.
		this.myCert = ocspCert.getCert();
		this.myPriKey = ocspPriKey.getKey();
	}
	
	/**
	 * OCSP요청 서명시 사용할 개인키의 암호 설정
	 * @param passwd		- OCSP요청 서명시 사용할 개인키의 암호
	 */	
	public void setMyCert(String passwd) throws EpkiException
	{
		if (passwd == null)
			throw new EpkiException("The priKeyPasswd is empty. You must input a value for it.");
		
		this.passwd = passwd;
	}
	
	/**
	 * 인증서 경로 확인, 폐지 여부 확인, 권한 OID 확인 확인 을 통해 인증서에 대한 유효성 확인 수행
	 */	
	public void validate(int certType, X509Certificate cert) throws EpkiException, CertificateExpiredException, CertificateNotYetValidException, IOException
	{
		if (cert == null)
			throw new EpkiException("The cert is null. You must input a value for it.");
		
		// Roots are read from epkiapi.conf only when none were added through
		// addTrustedRoot(X509Certificate); once a positive CERT_COUNT is loaded, later calls skip
		// the file.
		if (rootCertCnt == 0) {
			addTrustedRoot();
		}
		
		checkConfPath();
		
		_validate(confFilePath,
				verifyRange,
				revokationCheck,
				useCache,
				validTime,
				ocspUrl,
				myCert,
				myPriKey,
				passwd,
				ips,
				rootCerts,
				rootCertCnt,
				certType,
				cert.getCert(),
				crlPath);
	}
	
	private void checkConfPath() throws EpkiException {
		
		if (confFilePath == null || confFilePath.length() == 0) {
			// The resolved path is stored back into confFilePath, so later validate calls skip
			// resolution and only repeat the existence check.
			confFilePath = EpkiApi.workDirectory;
			
			if (confFilePath == null || confFilePath.length() == 0)
			    throw new EpkiException("can't not find \"cainfo.conf\" from " + confFilePath + " ." +
			                            " check your initApp param, or check your configuration(EPKI_WORKDIR).");
			
			if (!confFilePath.substring(confFilePath.length() - 1).equals("/") && !confFilePath.substring(confFilePath.length() - 1).equals("\\"))
				confFilePath += "/";
			confFilePath += "cainfo.conf";
		}
		
		// Runs on every call, also for a path given to a constructor, so a conf file removed after
		// construction is reported here rather than by the native validator.
		if (!new File(confFilePath).exists()){
		    throw new EpkiException("can't not find \"cainfo.conf\" from " + confFilePath + " .");
		}
	}
	
	private native void _validate(String confFilePath,
			int verifyRange,
			int revokationCheck,
			boolean useCache,
			String validTime,
			String ocspUrl,
			byte[] ocspCert,
			byte[] ocspPriKey,
			String passwd,
			String ips,
			String[] rootCerts,
			int rootCertCnt,
			int certType,
			byte[] certBuff,
			String crlPath) throws EpkiException, CertificateExpiredException, CertificateNotYetValidException;	
	
}
