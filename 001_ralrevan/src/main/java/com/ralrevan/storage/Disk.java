package com.ralrevan.storage;

import com.ralrevan.cert.X509Certificate;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.pkcs.Pkcs5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

/** Disk
 * 디스크에 대한 각종 작업을 수행하는 클래스
 */
public class Disk {
    /** 생성자 */
    protected Disk() {
    }

    // Static Functions

    /**
      * 파일을 읽는다.
      * @param path String: 파일 경로
      */
    public static byte[] read(String path) throws EpkiException {
        if (path == null || path.length() == 0)
            throw new EpkiException("The path is empty. "
                + "You must input a value for it.");
            
        FileInputStream fis = null;

        try {
            File file = new File(path);
            // The buffer is sized from File.length() and cast to int. A missing file reports
            // length 0, and the FileInputStream constructor below then throws.
            byte[] ba = new byte[(int)file.length()];
            fis = new FileInputStream(path);
            fis.read(ba);
            fis.close();
            return ba;
        }
        catch (Exception e) {
            // Every failure, I/O included, is rethrown as EpkiException carrying only the message.
            throw new EpkiException(e.getMessage());
        }
        finally {
            // The finally block also closes the stream when read throws. Errors from a second
            // close are ignored.
            try {
                if (fis != null)
                    fis.close();
            }
            catch (Exception e) {
            }
        }
    }
    
    /**
      * 데이터를 파일로 생성한다.<BR>
      * NOTE: 경로상에 디렉토리가 존재하지 않을 경우 디렉토리를 생성한다.
      * @param path String: 파일 경로
      * @param ba byte[]: 파일 내용
      */
    public static void write(String path, byte[] ba) throws EpkiException {
        if (path == null || path.length() == 0)
            throw new EpkiException("The path is empty. "
                + "You must input a value for it.");
        if (ba == null || ba.length == 0)
            throw new EpkiException("The data is empty. "
                + "You must input a value for it.");
            
        FileOutputStream fOut = null;
        
        try {
            // Directory Create
            int i = path.lastIndexOf("/");
            if (i == -1)
                i = path.lastIndexOf("\\");
            if (i != -1) {
                String sPath = path.substring(0, i);
                File f = new File(sPath);
                if (sPath.compareTo("./") == 0
                    || path.compareTo(".\\") == 0)
                    ;	// Nothing 
                else if (f.exists() == false) {
                    // The EpkiException thrown on failure is caught below and rethrown with the
                    // same message.
                    if (f.mkdirs() == false)
                        throw new EpkiException("The directory does not created."); 	
                }
            }
            
            // File Write
            fOut = new FileOutputStream(path);
            // An existing file at this path is truncated, not appended to.
            fOut.write(ba);
            fOut.close();
        }
        catch (Exception e) {
            throw new EpkiException(e.getMessage());
        }
        finally {
            try {
                if (fOut != null)
                    fOut.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
      * 텍스트를 파일에 기록한다.
      * @param path String: 파일 경로
      * @param s String: 기록될 텍스트
      * @param bAppend boolean: 기존 텍스트에 추가 시 true
      */
    public static void write(String path, String s, boolean bAppend) throws EpkiException {
        if (path == null || path.length() == 0)
            throw new EpkiException("The path is empty. "
                + "You must input a value for it.");
        if (s == null || s.length() == 0)
            throw new EpkiException("The data is empty. "
                + "You must input a value for it.");
      
        FileWriter fOut;

        try {      
            // If bAppend is false, the file is truncated. println adds the platform line separator
            // after the text.
            fOut = new FileWriter(path, bAppend);
            PrintWriter out = new PrintWriter(fOut);
            out.println(s);
            out.close();
            fOut.close();
            // PrintWriter does not throw IOException, so a failed write is seen only through
            // checkError. The resulting EpkiException is rewrapped by the catch with the same
            // message.
            if (out.checkError())
                throw new EpkiException("Failed to write the text. (" + path + ")");
        }
        catch (Exception e) {
            throw new EpkiException(e.getMessage());
        }
    }

    /**
      * 인증서 파일을 읽는다.
      * @param path String: 인증서 파일 경로
      * @return X509Certificate: 인증서 객체
      */
    public static X509Certificate readCert(String path) throws EpkiException {
        if (path == null || path.length() == 0)
            throw new EpkiException("The path is empty. "
                + "You must input a value for it.");
          
        // read reports its own path and I/O errors. The bytes are then parsed as a certificate.
        byte[] ba = read(path);
        return new X509Certificate(ba);
    }
    
    /**
      * 인증서를 파일로 생성한다.<BR>
      * NOTE: 경로상에 디렉토리가 존재하지 않을 경우 디렉토리를 생성한다.
      * @param path String: 인증서 파일 경로
      * @param cert X509Certificate: 인증서 객체
      */
    public static void writeCert(String path, final X509Certificate cert) throws EpkiException {
        if (path == null || path.length() == 0)
            throw new EpkiException("The path is empty. "
                + "You must input a value for it.");
        if (cert == null)
            throw new EpkiException("The cert is empty. "
                + "You must input a value for it.");
          
        // write rejects an empty encoding and creates missing parent directories.
        write(path, cert.getCert());
    }
    
    /**
      * 개인키 파일을 읽는다.
      * @param path String: 개인키 파일 경로
      * @param passwd String: 개인키 암호 패스워드
      * @return PrivateKey: 개인키 객체
      */
    public static PrivateKey readPriKey(String path, String passwd) throws EpkiException {
        if (path == null || path.length() == 0)
            throw new EpkiException("The path is empty. "
                + "You must input a value for it.");
        if (passwd == null || passwd.length() == 0)
            throw new EpkiException("The passwd is empty. "
                + "You must input a value for it.");
          
        byte[] ba = read(path);
        // Both checks above run before the file is opened. Decryption uses the given password on
        // the whole file content.
        return new Pkcs5().decrypt(ba, passwd);
    }
    
    /**
      * 개인키를 암호화 하여 파일로 생성한다.<BR>
      * NOTE: 경로상에 디렉토리가 존재하지 않을 경우 디렉토리를 생성한다.
      * @param path String: 개인키 파일 경로
      * @param passwd String: 개인키 암호 패스워드
      * @param algorithm String: 대칭키 알고리즘
      * @param priKey PrivateKey : 개인키 객체
      */
    public static void writePriKey(String path, String passwd, String algorithm, 
        final PrivateKey priKey) throws EpkiException {
        if (path == null || path.length() == 0)
            throw new EpkiException("The path is empty. "
                + "You must input a value for it.");
        if (passwd == null || passwd.length() == 0)
            throw new EpkiException("The passwd is empty. "
                + "You must input a value for it.");
        if (algorithm == null || algorithm.length() == 0)
            throw new EpkiException("The algorithm is empty. "
                + "You must input a value for it.");
        if (priKey == null)
            throw new EpkiException("The priKey is empty. "
                + "You must input a value for it.");
          
        // The file is written only after encryption succeeds, so a failed encryption leaves any
        // existing file untouched.
        byte[] ba = new Pkcs5().encrypt(priKey, passwd, algorithm);
        write(path, ba);
    }
}
