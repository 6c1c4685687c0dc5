/*
 * Encrypts a message for one or more recipient certificates into a CMS enveloped-data structure,
 * and decrypts such a structure with a recipient's certificate and private key. The CMS work is
 * delegated to the PKCS7 provider class. Recipients collected by addRecipient are used by envelop,
 * together with the algorithm name fixed at construction. A successful develop overwrites that
 * algorithm and records the content-encryption key and IV, which getSecretKey then returns.
 * getSecretKey is therefore meaningful only after a develop.
 */
package com.ralrevan.cms;

import com.ralrevan.api.EPKI;
import com.ralrevan.cert.X509Certificate;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.crypto.SecretKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.Base64;
import com.ralrevan.util.NullCheck;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import ksign.jce.provider.pkcs.PKCS7;
import ksign.jce.provider.x509.X509CertificateObject;

public class EnvelopedData extends EPKI
{
    public static final int OPT_USE_RSA_V15 = 1;
    public static final int OPT_USE_CONTENT_INFO = 2;
    
    /**
     * Cipher name passed to PKCS7 when enveloping. The constructors set it, and each successful
     * develop replaces it with the envelope's own algorithm, so a later envelop on the same
     * instance uses that algorithm.
     */
    private String			algBuff	= "";
    private Vector			certs	= new Vector();	//Vector< X509CertificateObject >
    
    /**
     * Content-encryption key and IV captured from the last develop. Both stay null until then, so
     * getSecretKey called before a develop builds a key from null buffers.
     */
    private byte[] 			keyBuff	= null;
    private byte[] 			ivBuff = null;


    public EnvelopedData() throws EpkiException
    {
        // With no argument the cipher defaults to SEED.
        algBuff = "SEED";
    }

    public EnvelopedData(String algorithm) throws EpkiException
    {
        if (NullCheck.nullCheck(algorithm))
            throw new EpkiException("The algorithm is empty. You must input a value for it.");

        // The name "3DES" in any case, such as "3des", is rewritten to "DESEDE". Any other name is
        // stored unchanged.
        if(algorithm.equalsIgnoreCase("3DES"))
    		algorithm = "DESEDE";
        
        algBuff = algorithm;
    }

    public EnvelopedData(int option, String algorithm) throws EpkiException
    {
        if (NullCheck.nullCheck(algorithm))
            throw new EpkiException("The algorithm is empty. You must input a value for it.");

        if(algorithm.equalsIgnoreCase("3DES"))
    		algorithm = "DESEDE";

    	algBuff = algorithm;
    }

    public void addRecipient(X509Certificate cert) throws EpkiException
    {
        if (cert == null)
            throw new EpkiException("The cert is empty. You must input a value for it.");
        
        // Only the provider certificate object is kept. Adding the same certificate twice stores
        // it twice, and recipients accumulate across envelop calls because this class only ever
        // adds to the list.
        certs.addElement(cert.getX509CertObj());
    }
    
    public byte[] envelop(byte[] msg) throws EpkiException
    {
        if (msg == null)
            throw new EpkiException("The msg is null. You must input a value for it.");
        
        byte[] envData = null;
        // Copies the recipient list into the typed array that PKCS7.envelopedDataCMS takes.
        X509CertificateObject[] x509Certs = new X509CertificateObject[certs.size()];
        for (int i = 0; i < x509Certs.length; i++)
        {
        	x509Certs[i] = (X509CertificateObject) certs.get(i);
        }
        
        try
        {
            envData = PKCS7.envelopedDataCMS(msg, x509Certs, algBuff);
        }
        catch (Exception e)
        {
            // Any provider failure is reported as one generic error, and the cause is not
            // attached.
            throw new EpkiException("failed to envelop.");
        }

        return envData;
    }

    public byte[] envelop(String msg) throws EpkiException
    {
        if (msg == null)
            throw new EpkiException("The msg is null. You must input a value for it.");

        // The string becomes bytes in the platform default charset, so the decrypting side needs
        // the same charset to recover the text.
        return envelop(msg.getBytes());
    }
 
    public byte[] develop(byte[] envData, X509Certificate cert, PrivateKey privKey) throws EpkiException
    {
        if (envData == null || envData.length == 0)
            throw new EpkiException("The envData is null. You must input a value for it.");

        if (cert == null)
            throw new EpkiException("The cert is null. You must input a value for it.");

        if (privKey == null)
            throw new EpkiException("The priKey is null. You must input a value for it.");

        byte[] msg = null;
        ByteArrayInputStream bais = null;
        try
        {
            bais = new ByteArrayInputStream(envData);
            // PKCS7은 내용암호화 키를 static 필드에 남기므로, 다른 스레드와 섞이지 않게 함께 잠근다
            synchronized (PKCS7.class)
            {
                // Reading algo, Key and Iv before leaving the block ties those values to this
                // decryption and not to one started by another thread.
                msg = PKCS7.verifyPKCS7CMS(bais, cert.getX509CertObj(), privKey.getPrivKey());

                // keep the content encryption key used by the envelope
                algBuff = PKCS7.algo;
                keyBuff = PKCS7.Key;
                ivBuff = PKCS7.Iv;
            }
    	       
        }
        catch (Exception e)
        {
        	// The stack trace is printed, and the caller receives only a generic message.
        	e.printStackTrace();
            throw new EpkiException("failed to develop.");
        } finally {
        	try {
        		if (bais != null) 
        			bais.close();
        	} catch (Exception ex) {
        		
        	}
        }

        return msg;
    }

    public byte[] develop(String envDataStr, X509Certificate cert, PrivateKey privKey) throws EpkiException
    {
        if (envDataStr == null || envDataStr.length() == 0)
            throw new EpkiException("The envData is null. You must input a value for it.");

        if (cert == null)
            throw new EpkiException("The cert is null. You must input a value for it.");

        if (privKey == null)
            throw new EpkiException("The priKey is null. You must input a value for it.");

        Base64 base64 = new Base64();
        // The Base64 text is decoded, then goes through the same checks and decryption as the byte
        // form.
        byte[] envData = base64.decode(envDataStr);

        return develop(envData, cert, privKey);
    }
    
    public SecretKey getSecretKey() throws EpkiException
    {
    	// Combines the algorithm, key and IV left by the last develop into a SecretKey.
    	return new SecretKey(algBuff , keyBuff , ivBuff);
    }
}
