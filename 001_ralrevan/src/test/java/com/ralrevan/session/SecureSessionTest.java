package com.ralrevan.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Base64;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

import com.ralrevan.V2Test;
import com.ralrevan.crypto.Cipher;
import com.ralrevan.crypto.SecretKey;
import com.ralrevan.exception.EpkiException;

class SecureSessionTest extends V2Test {

	@Test
	void response() throws Exception {
		byte[] random = "0123456789abcdefghij".getBytes();
		byte[] signed = sign(("SessionID=s-01&UserID=user01&RNumber=" + Base64.getEncoder().encodeToString(random)).getBytes());
		for (ASN1ObjectIdentifier alg : new ASN1ObjectIdentifier[] { CMSAlgorithm.SEED_CBC, CMSAlgorithm.DES_EDE3_CBC }) {
			String request = envelop(signed, alg);
			SecureSession session = new SecureSession();
			session.setSessionID("s-01");
			session.response(serverCert(), serverKey(), request);
			assertEquals("user01", session.getUserID());
			assertArrayEquals(random, session.getRNumber());
			assertArrayEquals(user.der(), session.getClientCert().getCert());

			// the session key opens the request's encrypted content with v2's Cipher
			SecretKey sk = session.getSK();
			byte[] content = EnvelopedData.getInstance(ContentInfo.getInstance(Base64.getDecoder().decode(request))
					.getContent()).getEncryptedContentInfo().getEncryptedContent().getOctets();
			Cipher cipher = Cipher.getInstance(sk.getKeyAlg());
			cipher.init(Cipher.DECRYPT_MODE, sk);
			assertArrayEquals(signed, cipher.doFinal(content), sk.getKeyAlg());
		}

		SecureSession other = new SecureSession();
		other.setSessionID("s-02");
		String request = envelop(signed);
		assertEquals("Invalid session.",
				assertThrows(EpkiException.class, () -> other.response(serverCert(), serverKey(), request)).getMessage());
	}

	/** CMS SignedData (SHA256withRSA) of the content by the user, certificate included. */
	private static byte[] sign(byte[] content) throws Exception {
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(user.keys.getPrivate()), user.cert));
		g.addCertificate(new JcaX509CertificateHolder(user.cert));
		return g.generate(new CMSProcessableByteArray(content), true).getEncoded();
	}
}
