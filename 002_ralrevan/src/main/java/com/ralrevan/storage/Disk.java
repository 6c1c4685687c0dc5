package com.ralrevan.storage;

import com.ralrevan.cert.X509Certificate;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.pkcs.Pkcs5;
import com.ralrevan.util.NullCheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

/***********************************************************************************
 ** [ 클래스 ID : Disk]<br>
 ** [기능 개요]<br>
 **  - 지정한 위치의 파일에서 정보를 불러들여 byte배열로 돌려주거나, 사용자가 입력한 정보를 파일로 저장한다.<br>
 ************************************************************************************/
public class Disk {

	/*********************************************************************************
	 * [ 메소드 ID : public static byte[] read(String fullPathName) throws EpkiException ]
	 *
	 * [ 메소드 개요 ] - 입력받은 FullPathName을 이용해 데이터를 Byte Array로 돌려준다. -
	 * FullPathName은 파일명도 포함해야한다.
	 *********************************************************************************/
	public static byte[] read(String fullPathName) throws EpkiException {

		// 1. Parameter's null check
		if (NullCheck.nullCheck(fullPathName)) {
			throw new EpkiException("The path is empty. You must input a value for it.");
		}

		// 2. Local variables declaration
		byte fileBytes[] = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = null;

		// 3. Logic
		try {
			File file = new File(fullPathName);
			// This is thrown inside the try, so the catch below wraps it again. Only the message,
			// which includes the path, reaches the caller.
			if (file.exists() == false)
				throw new EpkiException("cannot find file.[" + fullPathName + "]");

			fis = new FileInputStream(fullPathName);

			// 4. Make fileBytes
			int read = -1;
			// Copies the file in 1024-byte chunks. For example, a 2500-byte file is read as 1024,
			// 1024 and 452 bytes.
			byte[] buffer = new byte[1024];
			// read returns -1 only at end of stream, so the loop carries on past any zero-byte
			// read.
			while ((read = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, read);
			}
			// An empty file gives a zero-length array, not null.
			fileBytes = baos.toByteArray();
		} catch (Exception e) {
			// 5. Exception handling
			throw new EpkiException(e.getMessage());
		} finally {
			// 6. if need, resource close
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
			} catch (Exception e) {
			}
			try {
				if (baos != null) {
					baos.close();
					baos = null;
				}
			} catch (Exception e) {
			}
		}

		return fileBytes;
	}

	/*********************************************************************************
	 * [ 메소드 ID : public static void write(String fullPathName, byte[] bytes) throws EpkiException ]
	 *
	 * [ 메소드 개요 ] - 입력받은 데이터를 FullPathName에 지정된 경로에 파일로 저장한다. -
	 * FullPathName은 파일명도 포함해야한다.
	 *********************************************************************************/
	public static void write(String fullPathName, byte[] bytes) throws EpkiException {

		// 1. Parameter's null check
		if (NullCheck.nullCheck(fullPathName)) {
			throw new EpkiException("The path is empty. You must input a value for it.");
		}

		if (NullCheck.nullCheck(bytes)) {
			throw new EpkiException("The data is empty. You must input a value for it.");
		}

		// 2. Local variables declaration
		FileOutputStream fos = null;

		// 3. Logic
		try {
			// Takes the parent directory from the last '/'. The last '\\' is used only when the
			// path has no '/' at all. For example, "keys/a/b.der" gives "keys/a".
			int index = fullPathName.lastIndexOf("/");
			if (index == -1)
				index = fullPathName.lastIndexOf("\\");
			// A name with no separator is written to the working directory and no directories are
			// created.
			if (index != -1) {
				String path = fullPathName.substring(0, index);
				File file = new File(path);
				if (path.compareTo("./") == 0 || fullPathName.compareTo(".\\") == 0) {

				} else if (!file.exists()) {
					// Runs only when the parent is missing. If mkdirs returns false, nothing is
					// written.
					if (file.mkdirs() == false)
						throw new EpkiException("The directory does not created.");
				}
			}

			// An existing file at this path is overwritten, not appended to.
			fos = new FileOutputStream(fullPathName);
			fos.write(bytes);
			// Closing inside the try lets a failure to flush or close surface as EpkiException.
			// The second close in finally then has no effect.
			fos.close();
		} catch (Exception e) {
			throw new EpkiException(e.getMessage());
		} finally {
			// 6. if need, resource close
			try {
				if (fos != null) {
					fos.close();
					fos = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/*********************************************************************************
	 * [ 메소드 ID : public static void write(String fullPathName, String text, boolean append) throws EpkiException ]
	 *
	 * [ 메소드 개요 ] - 입력받은 데이터를 FullPathName에 지정된 경로에 파일로 저장한다. -
	 * FullPathName은 파일명도 포함해야한다.
	 *********************************************************************************/
	public static void write(String fullPathName, String text, boolean append) throws EpkiException {

		// 1. Parameter's null check
		if (NullCheck.nullCheck(fullPathName)) {
			throw new EpkiException("The path is empty. You must input a value for it.");
		}

		if (NullCheck.nullCheck(text)) {
			throw new EpkiException("The data is empty. You must input a value for it.");
		}

		// 2. Local variables declaration
		FileWriter fw = null;
		PrintWriter pw = null;

		// 3. Logic
		try {
			// When append is true the text goes after the existing content. When false the file is
			// truncated first.
			fw = new FileWriter(fullPathName, append);
			pw = new PrintWriter(fw);
			// println adds the platform line separator after the text.
			pw.println(text);
			pw.close();
			// PrintWriter swallows IOExceptions, so checkError after close is the only way a
			// failed write gets reported.
			if (pw.checkError())
				throw new EpkiException("cannot write file.[" + fullPathName + "]");
		} catch (Exception e) {
			throw new EpkiException(e.getMessage());
		} finally {
			// 6. if need, resource close
			try {
				// On success both writers are already closed through pw. These closes only matter
				// when an exception is thrown before pw.close.
				if (fw != null) {
					fw.close();
					fw = null;
				}
			} catch (Exception e) {
			}
			try {
				if (pw != null) {
					pw.close();
					pw = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/*********************************************************************************
	 * [ 메소드 ID : public static X509Certificate readCert(String fullPathName) throws
	 * EpkiException ]
	 *
	 * [ 메소드 개요 ] - 입력받은 FullPathName을 이용해 파일을 불러들이고, 이 파일의 정보를 이용해 X509Certificate
	 * 객체를 돌려준다. - FullPathName은 파일명도 포함해야한다.
	 *********************************************************************************/
	public static X509Certificate readCert(String fullPathName) throws EpkiException {

		// 1. Parameter's null check
		if (NullCheck.nullCheck(fullPathName)) {
			throw new EpkiException("The path is empty. You must input a value for it.");
		}

		// 2. Local variables declaration
		X509Certificate cert = null;

		// 3. Logic
		byte ncertByte[] = read(fullPathName);
		// read either returns an array or throws, so no check is needed here.
		cert = new X509Certificate(ncertByte);

		return cert;
	}

	/*********************************************************************************
	 * [ 메소드 ID : public static void writeCert(String fullPathName, X509Certificate cert)
	 * throws EpkiException ]
	 *
	 * [ 메소드 개요 ] - 입력받은 X509Certificate 객체를 FullPathName에 지정한 위치에
	 * 파일로 저장한다. - FullPathName은 파일명도 포함해야한다.
	 *********************************************************************************/
	public static void writeCert(String fullPathName, X509Certificate cert) throws EpkiException {

		// 1. Parameter's null check
		if (fullPathName == null || fullPathName.length() == 0) {
			throw new EpkiException("The path is empty. You must input a value for it.");
		}

		if (cert == null) {
			throw new EpkiException("The cert is empty. You must input a value for it.");
		}

		// 3. Logic
		write(fullPathName, cert.getCert());
	}

	/*********************************************************************************
	 * [ 메소드 ID : public static PrivateKey readPriKey(String fullPathName, String password) throws
	 * EpkiException ]
	 *
	 * [ 메소드 개요 ] - FullPathName에 지정한 위치의 암호화된 개인키 파일을 읽어 비밀번호로 복호화한
	 * PrivateKey 객체를 돌려준다. - FullPathName은 파일명도 포함해야한다.
	 *********************************************************************************/
	public static PrivateKey readPriKey(String fullPathName, String password) throws EpkiException {

		// 1. Parameter's null check
		if (NullCheck.nullCheck(fullPathName)) {
			throw new EpkiException("The path is empty. You must input a value for it.");
		}

		if (NullCheck.nullCheck(password)) {
			throw new EpkiException("The passwd is empty. You must input a value for it.");
		}

		// 2. Local variables declaration.
		PrivateKey prvKey = null;

		// 3. Logic
		byte encKeyBytes[] = read(fullPathName);

		Pkcs5 p5 = new Pkcs5();
		// A wrong password and a corrupt file both come back as the same wrong-password exception
		// from decrypt.
		prvKey = p5.decrypt(encKeyBytes, password);

		return prvKey;
	}

	/*********************************************************************************
	 * [ 메소드 ID : public static void writePriKey(String fullPathName, String password, String keytype,
	 * PrivateKey prvKey) throws EpkiException ]
	 *
	 * [ 메소드 개요 ] - 입력받은 PrivateKey 객체를 암호화하여 FullPathName에 지정한 위치에 파일로
	 * 저장한다. - FullPathName은 파일명도 포함해야한다.
	 *********************************************************************************/
	public static void writePriKey(String fullPathName, String password, String keytype, PrivateKey prvKey) throws EpkiException {

		// 1. Parameter's null check
		if (NullCheck.nullCheck(fullPathName)) {
			throw new EpkiException("The path is empty. You must input a value for it.");
		}

		if (NullCheck.nullCheck(password)) {
			throw new EpkiException("The passwd is empty. You must input a value for it.");
		}

		if (NullCheck.nullCheck(keytype)) {
			throw new EpkiException("The algorithm is empty. You must input a value for it.");
		}

		if (NullCheck.nullCheck(prvKey)) {
			throw new EpkiException("The priKey is empty. You must input a value for it.");
		}

		// 2. Local variables declaration
		byte encrypted[] = null;

		// 3. Logic
		Pkcs5 pkcs5 = new Pkcs5();
		// keytype is passed to Pkcs5.encrypt as its algorithm argument. The file receives whatever
		// bytes that call returns.
		encrypted = pkcs5.encrypt(prvKey, password, keytype);

		write(fullPathName, encrypted);
	}
}
