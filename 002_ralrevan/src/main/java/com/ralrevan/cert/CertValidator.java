package com.ralrevan.cert;

import com.ralrevan.api.EPKI;
import com.ralrevan.api.EpkiApi;
import com.ralrevan.conf.ServerConf;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.CertificateExpiredException;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.storage.Disk;
import com.ralrevan.util.Base64;
import com.ralrevan.util.NullCheck;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import ksign.jce.provider.validate.ValidateCert;
import ksign.jce.provider.validate.ValidateException;

/**
 * <p>
 * 본 API는 인증서의 유효성을 검증하기 위한 API이다
 * </p>
 */
public class CertValidator extends EPKI {
	/** 검증 대상 인증서가 OCSP 인증서 */
	public static final int CERT_TYPE_OCSP = 0;
	/** 검증 대상 인증서가 암호용 인증서 */
	public static final int CERT_TYPE_KM = 1;
	/** 검증 대상 인증서가 서명용 인증서 */
	public static final int CERT_TYPE_SIGN = 2;
	/** 시점 확인 인증서 */
	public static final int CERT_TYPE_TSA = 3;
	/** 검증 대상 인증서가 OCSP, 암호용, 서명용 인증서 중 어느 하나 */
	public static final int CERT_TYPE_ANY = 4;
	
	/** 신뢰점을 workdir/cainfo.conf에서 찾고, 인증서가 최종적으로 유효한지  여부를 검증 */
	public static final int CERT_VERIFY_FULLPATH = 0;
	/** 신뢰점을 workdir/cainfo.conf에서 찾고, 인증서가 사용 가용 상태인지(폐지/효력정지 되었는지) 여부를 검증  */
	public static final int CERT_VERIFY_USERCERT = 1;
	/** 신뢰점의 경로를 검증 . 신뢰점을 cainfo.conf에서 찾지 않는다  */
	public static final int CERT_VERIFY_CACERT = 2;
	/** 신뢰점을 workdir/cainfo.conf에서 찾고, 인증서가 최종적으로 유효한지(폐지/효력정지 되었는지) 여부를 검증   */
	public static final int CERT_VERIFY_STRICTLY = 3;

	/** 검증 대상 인증서의 폐지여부를 검증하지 않겠다는 설정 */
	public static final int REVOKE_CHECK_NONE = 16;
	/** 검색 대상 인증서의 폐지여부를 인증서 폐지목록(ARL)만 갖고 검사 */
	public static final int REVOKE_CHECK_ARL = 2;
	/** 검색 대상 인증서의 폐지여부를 유효기간이 지나지 않은 인증서 폐지목록(CRL)만 갖고 검사  */
	public static final int REVOKE_CHECK_CRL = 4;
	/** 검색 대상 인증서의 폐지여부를 OCSP 질의 결과만으로 검사  */
	public static final int REVOKE_CHECK_OCSP = 8;
	/** 검색 대상 인증서의 폐지여부를 ARL,CRL,OCSP 모두 사용해서 검사 */
	public static final int REVOKE_CHECK_ALL = 1;
	
	/** 인증서 검증 옵션. CERT_VERIFY_FULLPATH / CERT_VERIFY_USERCERT / CERT_VERIFY_CACERT / CERT_VERIFY_STRICTLY */
	private int verifyRange = 0;
	/** 진과 검증 옵션. 
	 * REVOKE_CHECK_ARL : ARL만으로 진위검증을 한다. 
	 * REVOKE_CHECK_CRL : CRL만으로 진위검증을 한다. 
	 * REVOKE_CHECK_OCSP : OCSP만으로 진위검증을 한다. 
	 * REVOKE_CHECK_ALL : ARL, CRL, OCSP 모두 갖고 진위검증을 한다. 
	 * REVOKE_CHECK_NONE : 진위검증을 하지 않겠다.
	 * */
	private int revokationCheck = 0;
	/** 진위검증 시 사용자인증서 체인 구성 항목으로 사용될 진위검증서버 설정 파일 위치 */
	private String confFilePath = "";
	/** 이용자 정책식별자 리스트. (복수개의 경우 ':'으로 정책 식별자를 분리한다) */
	private String ips = "";
	/** 시점 지정 */
	private String validTime = "";
	/** OCSP 요청 할 서버 URL이다(입력하지 않으면 인증서의 AIA가 자동으로 사용됨) */
	private String ocspUrl = "";
	/** 인증서 검증 및 CRL에 사용될 임시파일이 위치하는 경로 */
	private String crlPath = "";
	/** ocsp 서명 및 복호화용 인증서(본문) */
	private byte[] myCert;
	/** ocsp 서명 및 복호화용 인증서(나의 개인키) */
	private byte[] myPriKey;
	/** ocsp 서명 및 복호화용 인증서(나의 개인키 비밀번호) */
	private String passwd = "";
	/** 직접 등록한 신뢰루트인증서 */
	private String[] rootCerts = null;
	/** 직접 등록시 신뢰루트인증서의 개수 */
	private int rootCertCnt = 0;
	 /** 암호알고리즘 */
    private String priKeyAlgo = "";
    /**
     * When true, ValidateCert gets crlPath as its cache directory and keeps CRL files there. When
     * false, it gets null and saves nothing.
     */
    private boolean useCache = false;
    /**
     * Built once in the constructor. Every ValidateCert made by getValidateCert takes its server
     * certificate path from it.
     */
    private ServerConf serverConf;
	public String getCrlPath() {
		return crlPath;
	}
	public void setCrlPath(String crlPath) {
		// An empty argument picks a default path for the OS. Any other value is stored unchanged.
		if (crlPath.equals("")) {
			String osName = System.getProperty("os.name");
			// Only an os.name that contains neither "win" nor "Win" gets the home-directory path.
			// Every other name gets the C: drive path.
			if (0 > osName.indexOf("win") && 0 > osName.indexOf("Win")) {
				crlPath = System.getProperty("user.home") + "/gpki/epki/CrlCache";
			} else {
				crlPath = "C:\\GPKI\\epki\\CrlCache";
			}
		}
		this.crlPath = crlPath;
	}

	/**
	 * <p>
	 * 인스턴스를 생성하는 생성자
	 * </p>
	 * 
	 * @throws EpkiException
	 */
	public CertValidator() throws EpkiException {
		this("");
	}
	
	/**
	 * <p>
	 * 인스턴스를 생성하는 생성자
	 * </p>
	 * 
	 * @param confFilePath
	 *            - 설정 파일 전체 경로
	 * @throws EpkiException
	 */
	public CertValidator(String confFilePath) throws EpkiException {
		// The defaults are full-path verification, revocation checked with ARL, CRL and OCSP
		// together, and the CRL cache turned on.
		this(confFilePath, CertValidator.CERT_VERIFY_FULLPATH, CertValidator.REVOKE_CHECK_ALL, true);
	}
	
	/**
	 * <p>
	 * 인스턴스를 생성하는 생성자
	 * </p>
	 * 
	 * @param confFilePath
	 *            - 설정 파일 전체 경로
	 * @param range
	 *            - 인증서 검증 옵션. <br/>
	 *             <b>CertValidator.CERT_VERIFY_FULLPATH</b> :
	 *             신뢰점을 cainfo.conf에서 찾고, 최종적으로 유효 여부를 검증<br/>
	 *             <b>CertValidator.CERT_VERIFY_USERCERT</b> :
	 *             신뢰점의 유효성을 검증하지 않고, 사용자인증서 체인만 검증<br/>
	 *             <b>CertVerifyOption.CERT_VERIFY_CACERT</b> :
	 *             사용자인증서 체인을 검증하지 않고, 신뢰점의 유효성만 검증<br/>
	 *             <b>CertVerifyOption.CERT_VERIFY_STRICTLY</b> : 신뢰점의 경로를 cainfo.conf에서 찾지 확인하지 않고, 최종적으로 유효여부만 검증<br/>
	 * @param check
   * 			진과 검증 옵션 - 
   * 			REVOKE_CHECK_ARL : ARL만으로 진위검증을 한다.
	 * 			REVOKE_CHECK_CRL : CRL만으로 진위검증을 한다.
	 * 			REVOKE_CHECK_OCSP : OCSP만으로 진위검증을 한다. 
	 * 			REVOKE_CHECK_ALL : ARL, CRL, OCSP 모두 갖고 진위검증을 한다. 
	 * 			REVOKE_CHECK_NONE : 진위검증을 하지 않겠다.
	 * @param useCache 
	 * 			인증서 검증 및 CRL에 사용될 임시파일 저장할 지 여부
	 * 			true : crlPath에 설정된 경로에 인증서 검증 및 CRL에 사용될 임시 파일이 저장되고, 유효기간전까지 재사용된다.
	 *          false : crlPath에 설정된 경로에 인증서 검증 및 CRL에 사용될 임시 파일이 저장되지 않고, 유효 기간 전까지 재사용하지 않는다.
	 * @throws EpkiException
	 */
	public CertValidator(String confFilePath, int range, int check, boolean useCache) throws EpkiException {
		// Only null is refused here. An empty path is allowed, and checkConfPath later replaces it
		// with the work dir's cainfo.conf.
		if (confFilePath == null) {
			throw new EpkiException("The confFilePath is empty. You must input a value for it.");
		}

		serverConf = new ServerConf(confFilePath);

		this.confFilePath = confFilePath;

		verifyRange = range;
		revokationCheck = check;
		this.useCache = useCache;
    // The cache path starts as the JVM temp directory, not the default chosen by setCrlPath("").
    // Call setCrlPath afterwards to change it.
    this.crlPath = getTempPath();
	}
	
	private String getTempPath() {
		// The work dir is kept only if reading java.io.tmpdir throws. Otherwise the temp directory
		// wins.
		String tempPath = EpkiApi.getDefaultWorkDir();
		try{
			tempPath = System.getProperty("java.io.tmpdir");
		}catch(Exception e){
			
		}
		return tempPath;
	}
	
	/**
	 * <p>
	 * 인증서 검증 옵션 설정
	 * </p>
	 * 
	 * @param range
	 *            - 인증서 검증 옵션. <br/>
	 *             <b>CertValidator.CERT_VERIFY_FULLPATH</b> :
	 *             신뢰점을 cainfo.conf에서 찾고, 최종적으로 유효 여부를 검증<br/>
	 *             <b>CertValidator.CERT_VERIFY_USERCERT</b> :
	 *             신뢰점의 유효성을 검증하지 않고, 사용자인증서 체인만 검증<br/>
	 *             <b>CertVerifyOption.CERT_VERIFY_CACERT</b> :
	 *             사용자인증서 체인을 검증하지 않고, 신뢰점의 유효성만 검증<br/>
	 *             <b>CertVerifyOption.CERT_VERIFY_STRICTLY</b> : 신뢰점의 경로를 cainfo.conf에서 찾지 확인하지 않고, 최종적으로 유효여부만 검증<br/>
	 */
	public void setValidateCertPathOption(int range) {
		verifyRange = range;
	}
	
	/**
	 * <p>
	 * 진위 검증 옵션 설정
	 * </p>
	 * 
	 * @param check
   * 		진과 검증 옵션 - 
   * 		REVOKE_CHECK_ARL : ARL만으로 진위검증을 한다.
	 * 		REVOKE_CHECK_CRL : CRL만으로 진위검증을 한다.
	 * 		REVOKE_CHECK_OCSP : OCSP만으로 진위검증을 한다. 
	 * 		REVOKE_CHECK_ALL : ARL, CRL, OCSP 모두 갖고 진위검증을 한다. 
	 * 		REVOKE_CHECK_NONE : 진위검증을 하지 않겠다.
	 */
	public void setValidateRevokeOption(int check) {
		revokationCheck = check;
	}
	
	/**
	 * <p>
	 * 임시 파일을 사용할지 여부를 결정하는 함수
	 * </p>
	 * 
	 * @param useCache 
	 * 			인증서 검증 및 CRL에 사용될 임시파일 저장할 지 여부
	 * 			true : crlPath에 설정된 경로에 인증서 검증 및 CRL에 사용될 임시 파일이 저장되고, 유효기간전까지 재사용된다.
	 *          false : crlPath에 설정된 경로에 인증서 검증 및 CRL에 사용될 임시 파일이 저장되지 않고, 유효 기간 전까지 재사용하지 않는다.
	 */
	public void useCache(boolean useCache) {
		this.useCache = useCache;
	}
	
	/**
	 * <p>
	 * OCSP 요청 URL 설정 함수
	 * </p>
	 * 
	 * @param url
	 *            - OCSP 요청 할 서버 URL(입력하지 않으면 인증서의 AIA가 자동으로 사용됨)
	 */
	public void setOCSPUrl(String url) {
		ocspUrl = url;
	}
	
	/**
	 * <p>
	 * 이용자 정책식별자 설정 함수
	 * </p>
	 * 
	 * @param policy
	 *            - 이용자 정책식별자 리스트. (복수개의 경우 ':'으로 정책 식별자를 분리한다)
	 * @throws EpkiException
	 */
	public void setUserPolicy(String policy) throws EpkiException {
		// Empty input is rejected, so this setter cannot clear the policy list once it is set.
		if(NullCheck.nullCheck(policy)) {
			throw new EpkiException("The policy is empty. You must input a value for it.");
		}
		ips = policy;
	}
	
	/**
	 * <p>
	 * 신뢰루트인증서 설정 함수
	 * </p>
	 * 
	 * @param rootCert
	 *            - 신뢰 루트인증서
	 * @throws EpkiException
	 */
	public void addTrustedRoot(X509Certificate rootCert) throws EpkiException {
		if(rootCert == null) {
			throw new EpkiException("The rootCert is empty. You must input a value for it.");
		}
		
		// The array is created on first use with room for ten roots.
		if (rootCerts == null)
		{   
			rootCerts = new String[10];
			rootCertCnt = 0;
		}
		
		/** 최대 10개 등록 가능하게 막음 */
		if( rootCertCnt == rootCerts.length)
		{ 
			// The eleventh call fails here, and the ten stored roots stay as they are.
			throw new EpkiException("Can not appoint trusted root certification authority more than " + rootCerts.length);
		}

		Base64 base64 = new Base64();
		// Roots are kept as Base64 text because setTrustedRootCerts takes a String array.
		rootCerts[rootCertCnt++] = base64.encode(rootCert.getCert()); 
	}
	
	/**
	 * <p>
	 * 신뢰루트인증서 조회
	 * </p>
	 * 
	 * @throws EpkiException
	 */
	private void addTrustedRoot() throws EpkiException {
		// Loads trusted roots from epkiapi.conf in the default work dir. validate calls this only
		// while no root has been registered.
		String certKey = "";
		String workDir = EpkiApi.getDefaultWorkDir();
		if(NullCheck.nullCheck(workDir)) {
			throw new EpkiException(" check your initApp param, or check your configuration(EPKI_WORKDIR).");
		}
		
		// A separator is added only when missing, so both "dir" and "dir/" resolve to
		// "dir/epkiapi.conf".
		if(!workDir.endsWith("/") && !workDir.endsWith("\\")) {
			workDir += "/";
		}
		
		workDir += "epkiapi.conf";
		
		File f = new File(workDir);
		
		if(!f.exists()) {
			throw new EpkiException("can't not find \"epkiapi.conf\" from " + workDir + ".");
		}
		
		Properties prop = new Properties();

		ByteArrayInputStream confStream = new ByteArrayInputStream(Disk.read(workDir));
		
		try {
			prop.load(confStream);
		} catch (IOException e) {
			throw new EpkiException("can't not find \"epkiapi.conf\" from " + workDir + ".");
		}
		
		if (rootCerts == null)
		{   
			rootCerts = new String[10];
			rootCertCnt = 0;
		}
		
		// CERT_COUNT replaces the count and sets how many entries are read. The loaded entries
		// overwrite the array from index 0.
		rootCertCnt = Integer.parseInt(prop.getProperty("CERT_COUNT"));
		
		certKey = "CERT_";
		for(int i = 0 ; i< rootCertCnt; i++) {
			// Each key is "CERT_0" plus a 1-based index, so i = 0 reads CERT_01 and i = 9 reads
			// CERT_010.
			certKey+="0"+(i+1);	
			rootCerts[i] = prop.getProperty(certKey);
			certKey = "CERT_";
		}
	}
	
	/**
	 * <p>
	 * 검증시점 설정 함수
	 * </p>
	 * 
	 * @param time
	 *            - 검증 시점. YYYYMMDDHHMMSS 형식으로 변환되어 저장된다
	 * @throws EpkiException
	 */
	public void setValidationTime(Date time) throws EpkiException {
		if(time == null) {
			throw new EpkiException("The time is null. You must input a value for it.");
		}
		
		// Calendar.getInstance uses the JVM default time zone, so the fields below are local time.
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(time);
		
		// The year is written without padding. Month, day, hour, minute and second are each padded
		// to two digits.
		validTime = "" + cal.get(Calendar.YEAR);
		
		// Calendar months count from 0, so the switch turns MARCH (2) into "03".
		switch(cal.get(Calendar.MONTH)){
		case Calendar.JANUARY: validTime += "01";break;
		case Calendar.FEBRUARY: validTime += "02";break;
		case Calendar.MARCH: validTime += "03";break;
		case Calendar.APRIL: validTime += "04";break;
		case Calendar.MAY: validTime += "05";break;
		case Calendar.JUNE: validTime += "06";break;
		case Calendar.JULY: validTime += "07";break;
		case Calendar.AUGUST: validTime += "08";break;
		case Calendar.SEPTEMBER: validTime += "09";break;
		case Calendar.OCTOBER: validTime += "10";break;
		case Calendar.NOVEMBER: validTime += "11";break;
		case Calendar.DECEMBER: validTime += "12";break;
		}
		
		int day = cal.get(Calendar.DATE);
		
		if(day<10){
			validTime += "0";
		}
		
		validTime += day;
		
		// HOUR_OF_DAY runs from 0 to 23, so 7 p.m. becomes "19" and 7 a.m. becomes "07".
		int hour = cal.get(Calendar.HOUR_OF_DAY);
	
		if(hour<10){
			validTime += "0";
		}
		
		validTime += hour;
		
		int minute = cal.get(Calendar.MINUTE);
		
		if(minute<10){
			validTime += "0";
		}
		
		validTime += minute;
		
		int second = cal.get(Calendar.SECOND);
		
		if(second<10){
			validTime += "0";
		}
		
		validTime += second;
	}
	
	/**
	 * <p>
	 * OCSP를 위한 인증서 및 개인키 설정
	 * </p>
	 * 
	 * @param cert
	 *            - 인증서 정보
	 * @param privKey
	 *            - 개인키 정보
	 * @throws EpkiException
	 */
	public void setOCSPCert(X509Certificate cert, PrivateKey privKey)
			throws EpkiException {
		if(cert == null) {
			throw new EpkiException("The cert is empty. You must input a value for it.");
		}
		
		if(privKey == null) {
			throw new EpkiException("The priKey is empty. You must input a value for it.");
		}
		
		// Only the raw bytes and the algorithm name are kept. _validate rebuilds the certificate
		// and the PKCS#8 key from them on each call.
		myCert = cert.getCert();
		myPriKey = privKey.getKey();
		priKeyAlgo = privKey.getKeyAlg();	
	}
	
	/**
	 * <p>
	 * 비밀번호 설정
	 * </p>
	 * 
	 * @param privKeyPasswd
	 *            - 내 개인키 비밀번호
	 * @throws EpkiException
	 */
	public void setMyCert(String privKeyPasswd) throws EpkiException {
		if(privKeyPasswd == null) {
			throw new EpkiException("The priKeyPasswd is empty. You must input a value for it.");
		}
		
		passwd = privKeyPasswd;
	}
	
	/**
	 * <p>
	 * 사용자인증서를 유효성 검증하는 함수
	 * </p>
	 * 
	 * @param certType
	 *            - 검증대상인증서의 종류<br/>
	 *            <b>CertValidator.CERT_TYPE_OCSP</b> : OCSP 서명용 인증서<br/>
	 *            <b>CertValidator.CERT_TYPE_KM</b> : (전자서명 및 키관리용 인증서 중) 암호용 인증서<br/>
	 *            <b>CertValidator.CERT_TYPE_SIGN</b> : (전자서명 및 키관리용 인증서 중) 서명용 인증서<br/>
	 *            <b>CertValidator.CERT_TYPE_TSA</b> : 시점확인 서명용 인증서<br/>
	 *            <b>CertValidator.CERT_TYPE_ANY</b> : CertValidator.CERT_TYPE_KM, CertValidator.CERT_TYPE_SIGN, CertValidator.CERT_TYPE_OCSP 인증서 모두인 경우
	 * @param cert
	 *            - 검증대상인증서
	 * @throws CertificateExpiredException
	 *             - 인증서 검증에 실패한 경우
	 * @throws EpkiException
	 */
	public void validate(int certType, X509Certificate cert)
	throws CertificateExpiredException, EpkiException {
		if(cert == null) {
			throw new EpkiException("The cert is null. You must input a value for it.");
		}
		
		// Roots are loaded from epkiapi.conf only while none are registered. Once the count is
		// nonzero, the file is not read again.
		if (0 == rootCertCnt) {
			addTrustedRoot(); // epkiapi.conf의 신뢰루트 읽어서 넣기
		}
		
		// This fails before any parsing starts if cainfo.conf cannot be found.
		checkConfPath();
		
		_validate(this.confFilePath, 
				this.verifyRange,
				this.revokationCheck,
				this.useCache,
				this.validTime, 
				this.ocspUrl, 
				this.myCert, 
				this.myPriKey, 
				this.passwd, 
				this.ips, 
				this.rootCerts, 
				this.rootCertCnt, 
				certType, 
				cert.getCert(), 
				this.crlPath
		);
	}

	private void checkConfPath() throws EpkiException {
		// An empty path is rewritten to "<work dir>/cainfo.conf" and stored, so later calls skip
		// this branch.
		if(confFilePath == null || confFilePath.length() == 0) {
			confFilePath = EpkiApi.getDefaultWorkDir();
			
			if(confFilePath == null) {
				throw new EpkiException("can't not find \"cainfo.conf\" from " + confFilePath + " ."
						+ " check your initApp param, or check your configuration(EPKI_WORKDIR).");
			}
			
			if(!confFilePath.endsWith("/") && !confFilePath.endsWith("\\")) {
				confFilePath += "/";
			}
			
			confFilePath += "cainfo.conf";
		}
		
		File confFile = new File(confFilePath);
		
		if(!confFile.exists()) {
			throw new EpkiException("can't not find \"cainfo.conf\" from " + confFilePath + " .");
		}
	}

	private void _validate(String confFilePath, 
			int verifyRange, 
			int revokationCheck,
			boolean useCache, 
			String validTime, 
			String ocspUrl,
			byte[] myCert, 
			byte[] myPriKey, 
			String passwd, 
			String ips, 
			String[] rootCerts,
			int rootCertCnt, 
			int certType, 
			byte[] certBuff, 
			String crlPath
	) throws CertificateExpiredException, EpkiException {
		// The chain handed to ValidateCert holds only the user certificate.
		Certificate[] certArray = new Certificate[1];
		Certificate userCert  = null;
		Certificate serverCert = null;
		java.security.PrivateKey serverKey = null;
		X509Certificate cert 		= null;
		
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "Ksign");

			ByteArrayInputStream bIn = new ByteArrayInputStream(certBuff);
			
			userCert = cf.generateCertificate(bIn);
			certArray[0]	= userCert;
			
			// The server certificate and key are parsed only when setOCSPCert supplied them.
			// Otherwise null is passed to validateCertificate.
			if(!NullCheck.nullCheck(myCert)) {
				bIn = new ByteArrayInputStream(myCert);
				serverCert = cf.generateCertificate(bIn);
			}
			
			cert 			= new X509Certificate(userCert.getEncoded());
	
			if(!NullCheck.nullCheck(myPriKey)) {
				PKCS8EncodedKeySpec pkcs8Spec = new PKCS8EncodedKeySpec(myPriKey);
				
				// Uses the algorithm recorded by setOCSPCert, with the Ksign provider.
				KeyFactory kf = KeyFactory.getInstance(priKeyAlgo, "Ksign");
				
				serverKey = kf.generatePrivate(pkcs8Spec);
			}
			
		} catch (CertificateException e) {
			// Parsing and key errors surface as EpkiException. Only a ValidateException below
			// becomes CertificateExpiredException.
			throw new EpkiException(toEPKI(e.getMessage()));
		} catch (NoSuchProviderException e) {
			throw new EpkiException(toEPKI(e.getMessage()));
		} catch (NoSuchAlgorithmException e) {
			throw new EpkiException(toEPKI(e.getMessage()));
		} catch (InvalidKeySpecException e) {
			throw new EpkiException(toEPKI(e.getMessage()));
		}
		
		try{
			// A fresh ValidateCert is built on each call, so no option set below carries over to
			// the next validation.
			ValidateCert validateCert = getValidateCert();
			
			if(!NullCheck.nullCheck(ips)) {
				validateCert.setInitialPolicy(ips, false);
			}
			
			validateCert.setValidateOption(true, verifyRange);
			validateCert.setTrustedRootCerts(rootCerts, rootCertCnt);
			validateCert.setValidationTime(validTime);
			
			// The revoke constants are bit values. The sums 6 (ARL+CRL), 10 (ARL+OCSP) and 3
			// (ALL+ARL) are also mapped. Any other value leads to no setRevokeOption call.
			if (revokationCheck == REVOKE_CHECK_NONE) {
				// 폐지 여부(ARL, CRL, OCSP)를 검증하지 않음
				validateCert.setRevokeOption(true, false, false, false, true);
			} else if (revokationCheck == REVOKE_CHECK_ARL) {
				validateCert.setRevokeOption(false, true, false, false, true);
			} else if (revokationCheck == REVOKE_CHECK_CRL) {
				validateCert.setRevokeOption(false, false, true, false, false);
			} else if (revokationCheck == REVOKE_CHECK_OCSP) {
				validateCert.setRevokeOption(false, false, false, true, false);
			} else if (revokationCheck == REVOKE_CHECK_ALL) {
				validateCert.setRevokeOption(false, false, false, false, true);
			} else if (revokationCheck == 6) {
				// ARL, CRL 검증은 하고 OCSP 검증은 하지 않음
				validateCert.setRevokeOption(false, true, true, false, false);
			} else if (revokationCheck == 10) {
				validateCert.setRevokeOption(false, true, false, true, false);
			} else if (revokationCheck == 3) {
				validateCert.setRevokeOption(false, true, false, true, true);
			}
			
			// Only the local parameter is filled from the AIA. The field stays empty, so each
			// certificate is checked against its own AIA URL.
			if(ocspUrl == null || ocspUrl.equals("")) {
				// OCSP URL이 없으면 인증서의 AIA에서 가져옴
				ocspUrl = cert.getAIA();
			}
			
			validateCert.validateCertificate(certArray, serverCert, serverKey, ocspUrl, certType);
			
		}catch(ValidateException e) {
			// Every validation failure is reported as CertificateExpiredException, not only
			// expiry.
			throw new CertificateExpiredException(toEPKI(e.getMessage()));
		}
		
	}
	
	private ValidateCert getValidateCert() throws EpkiException {
		ValidateCert validateCert = null;
		
		if (useCache) {
			// With caching on, CRL files go under crlPath and are reused. With caching off, no
			// directory is given.
			validateCert = new ValidateCert(this.crlPath, serverConf.getServerCertPath());
		} else {
			validateCert = new ValidateCert(null, serverConf.getServerCertPath());
		}
		
		validateCert.isLocalSaveCRL(useCache);
		
		return validateCert;
	}
	
	private String toEPKI(String message) {
		if(message != null) {
			// Provider names in messages are rewritten, so "KSign error" becomes "EPKI error". A
			// null message passes through.
			return message.replaceAll("KSign", "EPKI");
		}
		
		return message;
		
	}
}
