/*
 * Decrypts a Base64-encoded enveloped request with the caller's certificate and private key, then
 * reads the plaintext as '&'-separated name=value pairs. It checks the user ID and random number
 * it carries against the signer certificate the request also carries. getIDN and getUserCert
 * return an empty string and null until a verify call succeeds. The fields are set only after
 * verifyVID returns, so a call that throws leaves any earlier results in place.
 */
package com.ralrevan.vid;

import com.ralrevan.cert.X509Certificate;
import com.ralrevan.cms.EnvelopedData;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.Base64;

import java.util.StringTokenizer;

public class IdentityValidator
{

    private String sIDN = "";
    private X509Certificate cert = null;

    public IdentityValidator()
    {
    }

    public void verify(X509Certificate x509cert, PrivateKey prikey, String request, String namehint)
        throws EpkiException
    {
        if(x509cert == null || x509cert.getCert().length == 0)
            throw new EpkiException("The cert is empty. You must input a value for it.");
        if(prikey == null || prikey.getKey().length == 0)
            throw new EpkiException("The priKey is empty. You must input a value for it.");
        if(request == null || request.length() == 0)
            throw new EpkiException("The requestData is empty. You must input a value for it.");
        Base64 b64 = new Base64();
        byte encryptedData[] = b64.decode(request);
        EnvelopedData envData = new EnvelopedData();
        byte plain[] = envData.develop(encryptedData, x509cert, prikey);
        // Bytes are turned into text with the platform default charset.
        String param = new String(plain);
        StringTokenizer st = new StringTokenizer(param, "&");
        String idn = "";
        String vcert = "";
        String rn = "";
        // Parse "name=value" pairs separated by '&'
        while(st.hasMoreTokens())
        {
            String token = st.nextToken();
            // The split is on the first '=', so values may themselves contain '='. For example,
            // "SignCert=MIIB==" gives the key SignCert and the value "MIIB==". A token with no '='
            // rejects the whole request.
            int i = token.indexOf('=');
            if(i == -1)
                throw new EpkiException("Invalid request.");
            String key = token.substring(0, i);
            String value = token.substring(i + 1, token.length());
            // Keys are compared without regard to case. When a key repeats, the last value wins,
            // and any unknown key with a non-"NA" value can overwrite rn.
            if(key.compareToIgnoreCase("UserID") == 0)
                idn = value;
            else
            if(key.compareToIgnoreCase("SignCert") == 0)
                vcert = value;
            else
            if(key.compareToIgnoreCase("RNumber") == 0)
                rn = value;
            else
            // any other field whose value is not "NA" is taken as the random number
            if(value.compareToIgnoreCase("NA") != 0)
                rn = value;
        }
        if(idn.length() == 0)
            throw new EpkiException("Invalid data format(UserID is empty)");
        if(vcert.length() == 0)
            throw new EpkiException("Invalid data format(SignCert is empty)");
        if(rn.length() == 0)
            throw new EpkiException("Invalid data format(RNumber is empty)");
        // A literal "NA" user ID defers to the caller-supplied namehint, which must then be
        // non-empty.
        if(idn.compareToIgnoreCase("NA") == 0)
        {
            if(namehint == null || namehint.length() == 0)
                throw new EpkiException(" missing idn");
            idn = namehint;
        }
        X509Certificate tgtCert = new X509Certificate(vcert);
        // The random number is Base64-decoded before it is checked against idn.
        tgtCert.verifyVID(b64.decode(rn), idn);
        cert = tgtCert;
        sIDN = idn;
    }

    public String getIDN()
    {
        return sIDN;
    }

    public X509Certificate getUserCert()
    {
        return cert;
    }
}
