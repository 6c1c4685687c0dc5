/*
 * Locates server.conf and loads it once into a Properties object shared by every instance. Its
 * entries give the disk paths of the server's signing and key-management certificates and private
 * keys. The constructor first resolves the file path, falling back to the default work directory.
 * It loads only if nothing has been loaded yet, so the first successful load decides the settings
 * for all later instances. Private keys are read with a caller-supplied password or, when none is
 * given, with the encPasswd entry decrypted using a key derived from the host id.
 */
package com.ralrevan.conf;

import com.ralrevan.api.EpkiApi;
import com.ralrevan.cert.X509Certificate;
import com.ralrevan.crypto.Cipher;
import com.ralrevan.crypto.MessageDigest;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.crypto.SecretKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.storage.Disk;
import com.ralrevan.util.Base64;
import com.ralrevan.util.NullCheck;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ServerConf
{
    public static final int CERT_TYPE_SIGN = 1;
    public static final int CERT_TYPE_KM = 2;
    /**
     * Shared across instances and read without locking. A path set later through setConfFilePath
     * or another constructor takes effect only while this field is still null.
     */
    private static volatile Properties xConfig = null;
    private String confPath = "";

    public static final String SERVER_CONF = "server.conf";
    public static final String SERVER_CONF_BACK = "server.conf.back";

    public ServerConf() throws EpkiException
    {
        this("");
    }

    public ServerConf(String confPath) throws EpkiException
    {
        checkConfPath(confPath);

        if(xConfig == null)
        	load();
    }

    public void setConfFilePath(String confPath) throws EpkiException
    {
        if (NullCheck.nullCheck(confPath))
            throw new EpkiException("The path is empty. You must input a value for it.");
        
        // Stores the path as given, without the existence check the constructor applies.
        this.confPath = confPath;
    }

    public X509Certificate getServerCert(int certType) throws EpkiException
    {
        if (certType != CERT_TYPE_SIGN && certType != CERT_TYPE_KM)
            throw new EpkiException("invalid cert type.");

        String certPath = getCertPath(certType);

        // The path comes from the signCert or kmCert entry. A missing entry yields a null path for
        // Disk.readCert.
        return Disk.readCert(certPath);
    }

    public PrivateKey getServerPriKey(int keyType) throws EpkiException
    {
        if (keyType != CERT_TYPE_SIGN && keyType != CERT_TYPE_KM)
            throw new EpkiException("invalid cert type.");
        
        // the key password is the encrypted one from server.conf
        String keyPath = getPriKeyPath(keyType);
        return Disk.readPriKey(keyPath, getpassword());
    }
    
     
    private String getpassword() throws EpkiException {
    	//private key password 를 1회복호화하여 리턴한다.
    	String pass = "";

    	try
    	{
    		// encPasswd holds the Base64 ciphertext of the key password.
    		String password = getPriKeyPasswd();

    		MessageDigest md = MessageDigest.getInstance("SHA256");
    		
    		Base64 base64 = new Base64();

    		// The SHA-256 digest of the host id is 32 bytes. The first 16 become the SEED key and
    		// the next 16 the CBC IV, so the password decrypts only on a host with the same id.
    		byte[] digestData = md.digest(EpkiApi.getHostid().getBytes());
    		
    		byte[] key = new byte[16];
    		byte[] iv = new byte[16];
    		
    		System.arraycopy(digestData, 0, key, 0, key.length);
    		System.arraycopy(digestData, key.length, iv, 0, iv.length);
    		SecretKey secretKey = new SecretKey("SEED" , key ,iv );
 
    		
    		Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5");
    	
    		cipher.init( Cipher.DECRYPT_MODE, secretKey );
    		
    		// The decoded bytes are decrypted, the PKCS5 padding is removed, and the result
    		// becomes text in the default charset.
    		pass =  new String(cipher.doFinal(base64.decode(password)));
    	}
    	catch( EpkiException  e){
    		// Every failure is replaced by a fixed message; the IOException case gets one naming
    		// the configuration file.
    		throw new EpkiException("서버 인증서 복호화 오류");
    	}
    	catch (IOException e){
    		throw new EpkiException("server.conf 설정 오류");
    	}
    	catch ( Exception e)
    	{
    		throw new EpkiException("서버 인증서 복호화 오류" );
    	}
    	return pass;
    }


    public PrivateKey getServerPriKey(int keyType, String privPasswd) throws EpkiException
    {
        if (keyType != CERT_TYPE_SIGN && keyType != CERT_TYPE_KM)
            throw new EpkiException("invalid cert type.");

        if (privPasswd == null || privPasswd.length() == 0)
        	return getServerPriKey(keyType);

        String keyPath = getPriKeyPath(keyType);
        return Disk.readPriKey(keyPath, privPasswd);
    }

    public String getServerCertPath() throws EpkiException
    {
        return getCertPath(ServerConf.CERT_TYPE_SIGN);
    }

    private String getCertPath(int certType) throws EpkiException
    {
        if (certType == ServerConf.CERT_TYPE_SIGN)
            return getConfig("signCert");
        else
            return getConfig("kmCert");
    }

    private String getPriKeyPath(int keyType) throws EpkiException
    {
        if (keyType == ServerConf.CERT_TYPE_SIGN)
            return getConfig("signKey");
        else
        	return getConfig("kmKey");
    }

    private String getPriKeyPasswd() throws EpkiException
    {
        return getConfig("encPasswd");
    }

    public String getWorkDir() throws EpkiException
    {
        return getConfig("EPKI_WORKDIR");
    }

    private String getConfig(String key) throws EpkiException
    {
        try
        {
            if (xConfig == null)
                load();

            // A failed read leaves xConfig null, and that is reported here together with the
            // configured path.
            if (xConfig == null)
                throw new EpkiException("can't not find \"server.conf\" from " + confPath + " ." + " check your initApp param, or check your configuration(EPKI_WORKDIR).");
        }
        catch (Exception e)
        {
            // Only the message of the wrapped exception is kept.
            throw new EpkiException(e.getMessage());
        }
        // Returns null when the key is absent from the file.
        return xConfig.getProperty(key);
    }

    private synchronized void load() throws EpkiException
    {   
    	Properties config =  new Properties();
        InputStream in = null;
        try
        {
            in = new ByteArrayInputStream(Disk.read(confPath));
            config.load(in);
            // The shared field is set only after the whole file has loaded, so other readers see
            // either no configuration or a fully loaded one.
            xConfig = config;
        }
        catch (IOException e)
        {
        	e.printStackTrace();
            // An I/O error is printed and leaves the configuration unloaded instead of failing, so
            // the next getConfig tries the load again.
            xConfig = null;
        }
        catch (EpkiException e) 
        {
        	throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    private void checkConfPath(String path) throws EpkiException
    {
        String temp = "";
        if (path == null || path.length() == 0)
        {
            temp = EpkiApi.getDefaultWorkDir();
            if (temp == null || temp.length() == 0)
                throw new EpkiException("can't not find \"server.conf\" from " + confPath + " ." + " check your initApp param, or check your configuration(EPKI_WORKDIR).");

            // Adds a separator when the directory lacks a trailing slash or backslash, so
            // "/opt/epki" becomes "/opt/epki/server.conf".
            if (!temp.substring(temp.length() - 1).equals("/") && !temp.substring(temp.length() - 1).equals("\\"))
                temp = temp + "/";

            temp = temp + SERVER_CONF;
        }
        else
        {
            temp = path;
        }

        File file = new File(temp);
        // An explicit path is used as given and must already exist. It does not have to be named
        // server.conf.
        if (!file.exists())
            throw new EpkiException("can't not find \"server.conf\" from " + temp + ".");

        confPath = temp;
    }
}
