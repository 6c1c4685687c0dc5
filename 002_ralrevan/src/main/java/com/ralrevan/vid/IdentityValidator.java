/*
 * Opens a Base64 request that was wrapped as CMS enveloped data, using the given certificate and
 * private key. It then reads the decrypted text as &-separated key=value pairs for UserID,
 * SignCert and RNumber. The signing certificate built from SignCert checks the decoded RNumber
 * against the user identifier. Only after that check returns does the instance store the
 * certificate and identifier for the two getters.
 */
package com.ralrevan.vid;

import com.ralrevan.api.EPKI;
import com.ralrevan.cert.X509Certificate;
import com.ralrevan.cms.EnvelopedData;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.Base64;
import com.ralrevan.util.NullCheck;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

public class IdentityValidator extends EPKI {

    /**
     * Stays "" until a verify call completes, so getIDN returns "" before then.
     */
    private String sIDN = "";

    private X509Certificate cert = null;

    public IdentityValidator() throws EpkiException
    {
    }

    public void verify(X509Certificate cert, PrivateKey priKey, String requestData, String idn)
        throws EpkiException, UnsupportedEncodingException
    {
        // validate arguments
        if(cert == null || cert.getCert().length == 0)
        {
            throw new EpkiException("The cert is empty. You must input a value for it.");
        }

        if(priKey == null || priKey.getKey().length == 0)
        {
            throw new EpkiException("The priKey is empty. You must input a value for it.");
        }

        if(requestData == null || requestData.length() == 0)
        {
            throw new EpkiException("The requestData is empty. You must input a value for it.");
        }

        Base64 b64 = new Base64();

        byte[] reqBytes = b64.decode(requestData);

        EnvelopedData envData = new EnvelopedData();

        // Decrypts with the caller's certificate and key, and the next line turns the plaintext
        // into a string with the platform default charset.
        byte[] envBytes = envData.develop(reqBytes, cert, priKey);

        String envDataStr = new String(envBytes);

        // &로 구분된 데이터를 Tokenizing
        // UserID, SignCert, RNumber는 'invalid data format' 확인
        StringTokenizer st = new StringTokenizer(envDataStr, "&");

        String userId = "";
        String signCert = "";
        String r = "";
        String tmp = "";

        // Keys match case-insensitively and unknown keys are ignored. A repeated key overwrites
        // its earlier value.
        while (st.hasMoreTokens())
        {
            tmp = st.nextToken();

            int i = tmp.indexOf('=');

            // A token without '=' rejects the whole request. Only the first '=' splits a token, so
            // "UserID=a=b" gives the key "UserID" and the value "a=b".
            if(i == -1)
            {
                throw new EpkiException("Invalid request.");
            }

            // key, value가 Tokenizing되는 데이터인 경우
            String key = tmp.substring(0, i);

            String value = tmp.substring(i + 1, tmp.length());

            if(key.compareToIgnoreCase("UserID") == 0)
            {
                userId = value;
            }
            else if(key.compareToIgnoreCase("SignCert") == 0)
            {
                signCert = value;
            }
            else if(key.compareToIgnoreCase("RNumber") == 0)
            {
                // An RNumber of "NA" leaves r empty, the same as an absent RNumber.
                if(value.compareToIgnoreCase("NA") != 0)
                {
                    r = value;
                }
            }
        }


        if(NullCheck.nullCheck(userId))
        {
            throw new EpkiException("Invalid data format(UserID is empty)");
        }

        if(NullCheck.nullCheck(signCert))
        {
            throw new EpkiException("Invalid data format(SignCert is empty)");
        }

        if(NullCheck.nullCheck(r))
        {
            throw new EpkiException("Invalid data format(RNumber is empty)");
        }

        // A UserID of "NA" means the identifier comes from the caller's idn argument instead of
        // the request.
        if(userId.compareToIgnoreCase("NA") == 0)
        {
            if(idn == null || idn.length() == 0)
                throw new EpkiException("missing idn");

            userId = idn;
        }

        X509Certificate signCertObj = new X509Certificate(signCert);

        signCertObj.verifyVID(b64.decode(r), userId);

        // Fields are assigned only if verifyVID returns without throwing, so a failed call keeps
        // the previous results.
        this.cert = signCertObj;
        this.sIDN = userId;
    }

    public String getIDN()
    {
        return sIDN;
    }

    /**
     * Null until a verify call completes.
     */
    public X509Certificate getUserCert()
    {
        return this.cert;
    }

}
