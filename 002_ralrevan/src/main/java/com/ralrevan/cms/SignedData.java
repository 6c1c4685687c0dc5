/*
 * Produces and checks CMS signed-data through the PKCS7 provider class. Signing uses the content
 * stored by setMessage, or the bytes passed directly to addSigner, and picks the digest from the
 * signer certificate's signature algorithm. Verification parses the structure and replaces the
 * stored message with the recovered content. It also fills per-index tables of Base64 certificates
 * and signing times, plus a signer count, which getMessage, getSignerCert, getSigningTime and
 * getSignerCount read afterwards. Those getters are meaningful only after a successful verify on
 * the same instance.
 */
package com.ralrevan.cms;

import com.ralrevan.api.EPKI;
import com.ralrevan.cert.X509Certificate;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.util.Date;

import ksign.jce.provider.pkcs.PKCS7;
import ksign.jce.provider.x509.X509CertificateObject;
import ksign.pkix1.cryptographicmessagesyntax.SignerInfos;

public class SignedData extends EPKI
{
    public static final int OPT_USE_CONTENT_INFO = 1;
    /**
     * Holds the content to sign; after verify it holds the content recovered from the signed data.
     */
    private byte[] msgBuff = null;
    /**
     * Certificates from the last verify as Base64 strings. They are paired by index with
     * timeArray, which holds signing times in milliseconds since the epoch.
     */
    private String[] certArray = null;
    private long[] timeArray = null;
    /**
     * Number of signer infos found by the last verify. It can differ from the number of
     * certificates stored.
     */
    private int cntBuff = 0;

    public SignedData() throws EpkiException
    {
    }

    public SignedData(int opt) throws EpkiException
    {
    }

    public void setMessage(byte[] msg) throws EpkiException
    {
        if (msg == null)
            throw new EpkiException("The msg is null. You must input a value for it.");
        msgBuff = msg;
    }

    public void setMessage(String msg) throws EpkiException
    {
        if (msg == null)
            throw new EpkiException("The msg is null. You must input a value for it.");

        // The signed bytes come from the platform default charset.
        msgBuff = msg.getBytes();
    }

    public byte[] sign(X509Certificate cert, PrivateKey priKey) throws EpkiException
    {
        if (cert == null)
            throw new EpkiException("The signCert is empty. You must input a value for it.");

        if (priKey == null)
            throw new EpkiException("The priKey is empty. You must input a value for it.");

        // Signs whatever setMessage last stored.
        return _generate(cert.getX509CertObj(), priKey.getPrivKey());
    }

    public byte[] addSigner(byte[] signedData, X509Certificate signCert, PrivateKey priKey) throws EpkiException
    {
        if (signedData == null || signedData.length == 0)
            throw new EpkiException("The signedData is empty. You must input a value for it.");

        if (signCert == null)
            throw new EpkiException("The signCert is empty. You must input a value for it.");

        if (priKey == null)
            throw new EpkiException("The priKey is empty. You must input a value for it.");

        // The supplied bytes go to PKCS7.signedData as the content to sign, the same way sign uses
        // the stored message. The stored message is neither read nor changed.
        return _generate(signedData, signCert.getX509CertObj(), priKey.getPrivKey());
    }

    public void verify(byte[] signedData) throws EpkiException
    {
        if (signedData == null || signedData.length == 0)
            throw new EpkiException("The signedData is empty. You must input a value for it.");

        _verify(signedData);
    }

    public void verify(String b64SignedData) throws EpkiException
    {
        if (b64SignedData == null || b64SignedData.length() == 0)
            throw new EpkiException("The signedData is empty. You must input a value for it.");

        Base64 base64 = new Base64();
        // Decodes the Base64 text, then applies the byte-level checks.
        byte[] signedData = base64.decode(b64SignedData);
        verify(signedData);
    }

    public byte[] getMessage() throws EpkiException
    {

        return msgBuff;
    }

    public int getSignerCount()
    {
        return cntBuff;
    }

    public X509Certificate getSignerCert(int certIdx) throws EpkiException
    {
        // Only negative indexes are rejected here. The index must also be below the number of
        // certificates stored by the last verify.
        if (certIdx < 0)
            throw new EpkiException("The index is negative.");

        Base64 base64 = new Base64();
        // Rebuilds a certificate object from the Base64 string saved during verify.
        byte[] certBytes = base64.decode(certArray[certIdx]);
        X509Certificate cert = new X509Certificate(certBytes);
        return cert;
    }

    public java.util.Date getSigningTime(int idx) throws EpkiException
    {
        if (idx < 0)
            throw new EpkiException("The index is negative.");

        // Index i gives the time stored with certificate i. When no signing time was available for
        // it, that stored time is the clock reading taken during verification.
        java.util.Date date = new java.util.Date(timeArray[idx]);

        return date;

    }

    protected void setSignerCert(int certIdx, int arraySize, String b64Cert, long time)
    {
        // Index 0 allocates fresh arrays of arraySize and discards earlier results. Callers must
        // therefore fill the indexes in order, starting at 0, with the same arraySize.
        if (certIdx == 0)
        {
            certArray = new String[arraySize];
            timeArray = new long[arraySize];
        }
        certArray[certIdx] = b64Cert;
        timeArray[certIdx] = time;

    }

    private byte[] _generate(X509CertificateObject x509CertObj, java.security.PrivateKey privKey) throws EpkiException
    {
        byte[] signBuff = null;

        String mdAlg = "SHA1";

        try
        {
            // The digest follows the certificate's signature algorithm name. For example,
            // "SHA256withRSA" contains "SHA256" and selects SHA256, while "SHA1withRSA" keeps the
            // default SHA1.
            if (x509CertObj.getSigAlgName().indexOf("SHA256") > -1)
            {
                mdAlg = "SHA256";
            }

            signBuff = PKCS7.signedData(msgBuff, x509CertObj, privKey, mdAlg, true);

        }
        catch (Exception e)
        {
            // Any exception during digest selection or signing becomes a generic error, without
            // the cause.
            throw new EpkiException("failed to generate signedData.");
        }

        return signBuff;
    }

    private byte[] _generate(byte[] plainData, X509CertificateObject x509CertObj, java.security.PrivateKey privKey)
            throws EpkiException
    {
        byte[] signBuff = null;

        String mdAlg = "SHA1";

        try
        {
            if (x509CertObj.getSigAlgName().indexOf("SHA256") > -1)
            {
                mdAlg = "SHA256";
            }

            // Same digest selection as the other _generate, but the content comes from the
            // argument instead of msgBuff.
            signBuff = PKCS7.signedData(plainData, x509CertObj, privKey, mdAlg, true);

        }
        catch (Exception e)
        {
            throw new EpkiException("failed to generate signedData.");
        }

        return signBuff;
    }

    private void _verify(byte[] signedData) throws EpkiException
    {
        ByteArrayInputStream bais = null;
        byte[] content = null;
        long[] signingTime = null;
        boolean isExistTime = false;

        try
        {
            bais = new ByteArrayInputStream(signedData);

            Certificate userCert = null;
            
            // No certificate or other inputs are supplied, so verification relies on what the
            // provider reads from the structure itself. A null result is treated as failure.
            content = PKCS7.verifyPKCS7(bais, userCert, null, null);

            if (content == null)
                throw new EpkiException("failed to verify signedData.");

            // Because msgBuff is replaced, a later sign on this instance signs the recovered
            // content.
            setMessage(content);
            // Each provider call gets its own stream over the same bytes, since a stream is
            // consumed once read.
            Certificate[] certs = PKCS7.getCertsForPKCS7(new ByteArrayInputStream(signedData));
            SignerInfos signerInfos = PKCS7.getSignerInfosForPKCS7(new ByteArrayInputStream(signedData));

            cntBuff = signerInfos.getSize();

            try
            {
            	// Missing or unreadable signing times are not fatal. The failure only switches the
            	// loop below to the current time.
            	signingTime = PKCS7.getSigningTimeForPKCS7(new ByteArrayInputStream(signedData));
            	
            	isExistTime = true;
            }
            catch (Exception e)
            {
            	isExistTime = false;
            }
            
            for (int i = 0; i < certs.length; i++)
            {
                Certificate x509cert = certs[i];
                String b64cert = new Base64().encode(x509cert.getEncoded());

                // Times are paired with certificates by position. With 3 certificates and 2
                // signing times, entries 0 and 1 get those times and entry 2 gets the current
                // clock.
                if (isExistTime && i < signingTime.length)
                	setSignerCert(i, certs.length, b64cert, signingTime[i]);
                else
                	setSignerCert(i, certs.length, b64cert, System.currentTimeMillis());
            }
        }
        catch (Exception e)
        {
            // Errors from any step, including the null-content check above, are rethrown with the
            // same generic message.
            throw new EpkiException("failed to verify signedData.");
        } finally {
        	try {
        		if (bais != null) 
        			bais.close();
        	} catch (Exception ex) {
        		
        	}
        }
    }
}
