package com.ralrevan.api;

import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.MapUtil;
import com.ralrevan.util.NullCheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javak.crypto.Mac;
import javak.crypto.spec.SecretKeySpec;

import ksign.jce.util.Base64;
import ksign.jce.util.JCEUtil;

/**
 * 
 * EPKI API 라이선스 체크 및 초기화 처리.
 * <p>
 * 
 */
public class EpkiApi {

	private static final String API_VERSION = "ver 3.0.0.0";

	private static String workDirectory = null;

	private static boolean isInit = false;

	/** 라이선스파일명 */
	public static final String LICENSE_FILENAME = "epkiapi.lic";

	/**
	 * 초기화 여부 체크
	 * <p>
	 * 
	 * @return boolean isInit
	 *         <ul>
	 *         <li>true: 초기화 완료</li>
	 *         <li>false: 초기화 되지 않음</li>
	 *         </ul>
	 */
	public static boolean isInit() {
		return isInit;
	}

	private static byte[] macKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final String HMAC_ALGO = "HMACSHA256";

	public static final String KEY_TYPE = "type";
	public static final String KEY_ORGNAME = "orgname";
	public static final String KEY_IP = "ip";
	public static final String KEY_DATE = "date";
	public static final String KEY_SERIALNUM = "serialnum";
	public static final String KEY_IPRangeFrom = "ipfrom";
	public static final String KEY_IPRangeTo = "ipto";
	public static final String KEY_HostID = "hostid";
	public static final String KEY_MAC = "mac";
	public static final String KEY_ValidDate = "validdate";
	public static final String KEY_HMacData = "hmacdata";

	/**
	 * EPKI API 개발모듈을 초기화한다. API 사용전에 반드시 필요하다. (작업 디렉터리 경로를
	 * 지정한 경우사용한다.)
	 * <p>
	 * 
	 * @param workDir
	 *            작업 디렉터리 경로 (라이선스 파일 위치)
	 * @throws EpkiException
	 *             EpkiException
	 */
	public final static void initApp(String workDir) throws EpkiException {
		setWorkDir(workDir);
	}

	/**
	 * EPKI API 개발모듈을 초기화한다. API 사용전에 반드시 필요하다. (기본 작업 디렉터리
	 * (getDefaultWorkDir())를 사용하는 경우 이를 사용한다.)
	 * <p>
	 * 
	 * @throws EpkiException EpkiException
	 * @throws IOException   IOException
	 */
	public final static void initApp() throws EpkiException, IOException {
		setWorkDir(getDefaultWorkDir());
	}

	/**
	 * 기본 작업 디렉터리 경로를 조회한다. EPKI_WORKDIR 시스템 속성이 없으면
	 * Windows는 %systemDrive%\gpki\epki\conf\, 그 외는 user.home/gpki/epki/conf/를 사용한다.
	 * <p>
	 * 
	 * @return work directory path
	 */
	public static String getDefaultWorkDir() {
		String workDirectory = "";
		workDirectory = System.getProperty("EPKI_WORKDIR");
		if (workDirectory == null || workDirectory.length() < 1) {
			String fileSep = System.getProperty("file.separator");
			StringBuffer sb = new StringBuffer(500);
			String osType = System.getProperty("os.name").toLowerCase();
			if (osType.indexOf("window") > -1) {
				String systemDrive;
				try {
					String dd = System.getProperty("user.home");
					systemDrive = dd.substring(0, dd.indexOf(File.separatorChar));
				} catch (Exception e) {
					systemDrive = "";
				}
				workDirectory = sb.append(systemDrive).append(fileSep).append("gpki").append(fileSep).append("epki")
						.append(fileSep).append("conf").append(fileSep).toString();
			} else {
				workDirectory = sb.append(System.getProperty("user.home")).append(fileSep).append("gpki")
						.append(fileSep).append("epki").append(fileSep).append("conf").append(fileSep).toString();
			}
		}
		return workDirectory;
	}

	/**
	 * EPKI API 개발모듈을 초기화한다. API 사용전에 반드시 필요하다.
	 *
	 * @param workDir
	 *            작업 디렉터리 경로 (라이선스 파일 위치)
	 */
	private static void setWorkDir(String workDir) throws EpkiException {
		if (isInit)
			return;
		if (NullCheck.nullCheck(workDir)) {
			throw new EpkiException(" check your initApp param, or check your configuration(EPKI_WORKDIR).");
		}

		workDirectory = workDir;

		try {
			_setWorkDir();
			isInit = true;
		} catch (Exception e) {
			isInit = false;
			throw new EpkiException(e.getMessage());
		}
	}

	/**
	 * 현재 API 버전정보를 조회한다.
	 * <p>
	 * 
	 * @return String
	 */
	public static String getVersion() {
		return API_VERSION;
	}

	/**
	 * 초기화 작업, 라이선스 체크를 수행한다.
	 *
	 */
	private static final synchronized void _setWorkDir() throws Exception {
		JCEUtil.initProvider();
		checkLicense(workDirectory + LICENSE_FILENAME);
	}

	/**
	 * license파일에 있는 문자를 읽어들여서 String형태로 반환한다.
	 *
	 * @param filename
	 *            filename(full path)
	 * @return String
	 * @throws IOException
	 *             IOException
	 */
	private static String loadLicense(java.lang.String filename) throws IOException {
		String line = null;
		File file = new File(filename);
		if (!file.exists()) {
			throw new FileNotFoundException("(EPKI) Can't found epkiapi.lic in " + filename);
		}

		String data = null;
		final Reader infile = new FileReader(file);
		final BufferedReader reader = new BufferedReader(infile);

		try {
			StringBuffer stringBuilder = new StringBuffer();

			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			data = stringBuilder.toString();
		} finally {
			reader.close();
		}

		// Base64 길이가 맞지 않으면 앞쪽의 음수 바이트(BOM 등)를 제거한다.
		if (data.length() % 4 != 0) {
			int subLength = 0;
			byte[] bytes = data.getBytes();
			int length = bytes.length;
			for (int i = 0; i < length; i++) {
				int intData = bytes[i];
				if (intData >= 0) {
					break;
				}
				subLength++;
			}
			byte[] newData = new byte[bytes.length - subLength];
			System.arraycopy(bytes, subLength, newData, 0, newData.length);
			data = new String(newData);
		}

		return new String(Base64.decode(data));
	}

	/**
	 * target파일을 검사해서 System정보와 같은지 비교함.
	 *
	 * @param path
	 *            path
	 * @throws Exception
	 *             Exception
	 */
	private static void checkLicense(String path) throws Exception {
		boolean isResult = false;
		Map map = null;
		String licData = loadLicense(path);

		try {
			map = MapUtil.stringToMap(licData);
		} catch (Exception e) {
			throw new EpkiException("Licensing structure error (" + e.getMessage() + ")");
		}

		int type = Integer.parseInt((String) map.get(KEY_TYPE));
		String hmacData = (String) map.get(KEY_HMacData);

		if (type == 1) {
			String ip = (String) map.get(KEY_IP);
			isResult = formal_licenseVerify(ip, hmacData);

		} else if (type == 2) {
			String ipfrom = (String) map.get(KEY_IPRangeFrom);
			String ipto = (String) map.get(KEY_IPRangeTo);
			isResult = ip_licenseVerify(ipfrom, ipto, hmacData);

		} else if (type == 3) {
			String curDate = (String) map.get(KEY_DATE);

			if (curDate == null) {
				Iterator it = map.keySet().iterator();
				String temp;
				while (it.hasNext()) {
					temp = (String) it.next();
					if (temp.endsWith("ate")) {
						curDate = (String) map.get(temp);
						break;
					}
				}
			}
			String validDate = (String) map.get(KEY_ValidDate);
			isResult = temp_licenseVerify(curDate, validDate, hmacData);
		}

		if (!isResult) {
			throw new Exception("LICENSE Exception");
		}
	}

	/**
	 * 라이선스 정보가 정상인지 검사함.
	 *
	 * @param r_ip
	 *            라이선스에 담긴 ip string
	 * @param r_b64macData
	 *            라이선스에 담긴 macdata String
	 * @return boolean isVerify
	 *         <ul>
	 *         <li>true: IP verify</li>
	 *         <li>false: IP not verify</li>
	 *         </ul>
	 */
	protected static boolean formal_licenseVerify(String r_ip, String r_b64macData) {
		StringBuffer sb = new StringBuffer();
		boolean isVerify = false;

		try {
			String ip = getHostip();

			if (!(ip.equals(r_ip))) {
				throw new Exception("IP is different.");
			}

			String hostid = getHostid();

			hostid = hostid.replaceAll("-", "").toLowerCase();

			sb.append(ip);
			sb.append(hostid);

			String l_hmacData = sb.toString();

			Mac mac = Mac.getInstance(HMAC_ALGO, "Ksign");
			mac.init(new SecretKeySpec(macKey, HMAC_ALGO));
			mac.update(l_hmacData.getBytes());
			String l_b64macData = Base64.encode2(mac.doFinal());

			if (l_b64macData.equals(r_b64macData)) {
				isVerify = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isVerify;
	}

	/**
	 * 라이선스 정보가 정상인지 검사함.
	 *
	 * @param r_ipFrom
	 *            라이선스에 담긴 StartIP String
	 * @param r_ipTo
	 *            라이선스에 담긴 EndIP String
	 * @param r_b64macData
	 *            라이선스에 담긴 macdata String
	 * @return boolean isVerify
	 *         <ul>
	 *         <li>true: IP verify</li>
	 *         <li>false: IP not verify</li>
	 *         </ul>
	 */
	protected static boolean ip_licenseVerify(String r_ipFrom, String r_ipTo, String r_b64macData) {
		StringBuffer sb = new StringBuffer();
		boolean isVerify = false;

		try {

			String ip = getHostip();
			if (!rangeCheck(ip, r_ipFrom, r_ipTo)) {
				throw new Exception("System IP information is out of range.");
			}

			sb.append(r_ipFrom);
			sb.append("-");
			sb.append(r_ipTo);

			String l_hmacData = sb.toString();

			Mac mac = Mac.getInstance(HMAC_ALGO, "Ksign");

			mac.init(new SecretKeySpec(macKey, HMAC_ALGO));
			mac.update(l_hmacData.getBytes());
			String l_b64macData = Base64.encode2(mac.doFinal());

			if (l_b64macData.equals(r_b64macData)) {
				isVerify = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isVerify;
	}

	/**
	 * 라이선스 정보가 정상인지 검사함.
	 *
	 * @param curDate 라이선스에 담긴 CurrentDate String
	 * @param validDate 라이선스에 담긴 ValidDate String
	 * @param r_b64macData 라이선스에 담긴 MacData String
	 * @return boolean isVerify
	 *         <ul>
	 *         <li>true: Temporary verify</li>
	 *         <li>false: Temporary not verify</li>
	 *         </ul>
	 */
	private static boolean temp_licenseVerify(String curDate, String validDate, String r_b64macData) {
		StringBuffer sb = new StringBuffer();
		boolean isVerify = false;

		try {
			Date date = new Date();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String nowDate = sdf.format(date);

			if (Integer.parseInt(curDate) > Integer.parseInt(nowDate)) {
				throw new Exception("CurrentDate is wrong.");
			}

			if (Integer.parseInt(nowDate) > Integer.parseInt(validDate)) {
				throw new Exception("ValidDate is expired.");
			}

			sb.append(curDate);
			sb.append(validDate);

			String l_hmacData = sb.toString();
			Mac mac = Mac.getInstance(HMAC_ALGO, "Ksign");
			mac.init(new SecretKeySpec(macKey, HMAC_ALGO));
			mac.update(l_hmacData.getBytes());
			String l_b64macData = Base64.encode2(mac.doFinal());

			if (l_b64macData.equals(r_b64macData)) {
				isVerify = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isVerify;
	}

	/**
	 * IP대역이 정상인지 판단
	 *
	 * @param ip
	 *            ip
	 * @param r_ipFrom
	 *            라이선스에 담긴 StartIP String
	 * @param r_ipTo
	 *            라이선스에 담긴 EndIP String
	 * @return boolean
	 *         <ul>
	 *         <li>true: Regular IP range</li>
	 *         <li>false: Irregular IP range</li>
	 *         </ul>
	 */
	public static boolean rangeCheck(String ip, String r_ipFrom, String r_ipTo) {
		long lip = ipToInt(ip);
		long lf = ipToInt(r_ipFrom);
		long lt = ipToInt(r_ipTo);

		if (lf <= lip && lip <= lt)
			return true;

		return false;
	}

	private static long ipToInt(String ipAddr) {
		String[] ipAddrArray = ipAddr.split("\\.");
		long num = 0;
		for (int i = 0; i < ipAddrArray.length; i++) {
			int power = 3 - i;

			num += ((Integer.parseInt(ipAddrArray[i]) % 256 * Math.pow(256, power)));
		}
		return num;
	}

	/**
	 * hostIP를 조회한다.
	 * <p>
	 * 
	 * @return String
	 * @throws Exception
	 *             Exception
	 */
	public static String getHostip() throws Exception {
		try {
			Enumeration en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				Enumeration enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (inetAddress.isLoopbackAddress())
						continue;
					if (inetAddress.isLinkLocalAddress())
						continue;
					if (!inetAddress.getClass().getName().equalsIgnoreCase("java.net.Inet4Address"))
						continue;
					return inetAddress.getHostAddress().toString();
				}
			}
		} catch (Exception e) {
			if (JCEUtil.getErrorcode() == 0) {
				JCEUtil.setErrorcode("300000");
			}
			throw new Exception("(EPKI) Can't find hostIP    " + e.toString());
		}
		return "";
	}

	/**
	 * Host ID를 조회함
	 * <p>
	 * Window - volume value<br/>
	 * Sun, AIX - hostid value<br/>
	 * Linux - hostid value<br/>
	 * HP - uname -i value<br/>
	 * 
	 * @return String
	 * @throws Exception
	 *             Exception
	 */
	public static String getHostid() throws Exception {
		try {
			Process pid = null;
			InputStream in = null;
			String hostid = null;

			String osName = System.getProperty("os.name");
			if (osName.regionMatches(true, 0, "Windows", 0, 7)) {
				hostid = getSerialNumber("vol");

			} else if (osName.regionMatches(true, 0, "SunOS", 0, 5) || osName.regionMatches(true, 0, "AIX", 0, 3)) {
				hostid = getHostid("hostid");

			} else if (osName.regionMatches(true, 0, "Linux", 0, 5)) {
				hostid = getHostid("hostid");

			} else if (osName.regionMatches(true, 0, "HP", 0, 2)) {
				hostid = getHostid("uname -i");
			}
			if (hostid == null) {
				JCEUtil.setErrorcode("300000");
			}

			return hostid.toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			if (JCEUtil.getErrorcode() == 0) {
				JCEUtil.setErrorcode("300000");
			}
			throw new Exception("(EPKI) Can't find hostid    " + e.toString());
		}
	}

	private static String getSerialNumber(String driveLetter) {
		try {
			Process pid = null;
			Runtime rt = Runtime.getRuntime();
			String cmd = null;

			String osName = System.getProperty("os.name");
			String syshome = System.getProperty("user.home").substring(0, 1);

			if (osName.equalsIgnoreCase("Windows 98")) {
				cmd = "command.com /c " + driveLetter + " " + syshome + ":";
				pid = rt.exec(cmd);
			} else {
				cmd = "cmd /c " + driveLetter + " " + syshome + ":";
				pid = rt.exec(cmd);
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(pid.getInputStream()));
			String serialNumber = null;

			while (true) {
				String line = in.readLine();
				if (line == null)
					break;
				line = line.trim();
				// 볼륨 일련번호(XXXX-XXXX) 부분만 추출
				if (line.indexOf("-") > 0) {
					serialNumber = line.substring(line.indexOf("-") - 4, line.indexOf("-") + 5);
				}
			}
			in.close();
			pid.destroy();

			return serialNumber;
		} catch (Exception e) {
			System.err.println("(EPKI) window volume read error    " + e.toString());
		}
		return null;
	}

	private static String getHostid(String driveLetter) {
		String serialNumber = null;
		try {
			Process pid = Runtime.getRuntime().exec(driveLetter);
			BufferedReader in = new BufferedReader(new InputStreamReader(pid.getInputStream()));

			while (true) {
				String line = in.readLine();
				if (line == null)
					break;
				serialNumber = line.trim();
			}
			in.close();
			pid.destroy();

			return serialNumber;
		} catch (Exception e) {
			System.err.println("(EPKI) Sun, AIX, HP hostid read error    " + e.toString());
		}
		return null;
	}

	private static String getMacAddr(String ip) {
		return null;
	}

	private static Date addMonth(Date date, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, month);
		return calendar.getTime();
	}
}
