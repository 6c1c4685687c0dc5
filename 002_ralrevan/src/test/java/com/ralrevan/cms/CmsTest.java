package com.ralrevan.cms;

import static org.junit.jupiter.api.Assertions.*;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;

import com.ralrevan.V3Test;
import com.ralrevan.cert.X509Certificate;
import com.ralrevan.crypto.Algorithm;
import com.ralrevan.crypto.Cipher;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.crypto.SecretKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.test.TestPki;
import com.ralrevan.util.Base64;

class CmsTest extends V3Test {

	@Test
	void signVerifyAndAddSigner() throws Exception {
		TestPki.User u = pki.user("signer");
		X509Certificate cert = new X509Certificate(u.der());
		PrivateKey key = new PrivateKey("RSA", "2048", u.pkcs8);
		SignedData sd = new SignedData();
		sd.setMessage("hello signed");
		// The signing time has whole-second precision, so it can fall up to a second before the
		// current time. The one-second margins on both sides cover that.
		long before = System.currentTimeMillis() - 1000;
		byte[] signed = sd.sign(cert, key);
		// The digest algorithm is read back with Bouncy Castle instead of SignedData, so the check
		// that the default is SHA-256 does not depend on the code under test.
		assertEquals(NISTObjectIdentifiers.id_sha256.getId(),
				new CMSSignedData(signed).getSignerInfos().getSigners().iterator().next().getDigestAlgOID());

		SignedData v = new SignedData();
		// verify takes Base64 text here and raw bytes on the tampering check below, so both input
		// forms are covered.
		v.verify(new Base64().encode(signed));
		assertEquals("hello signed", new String(v.getMessage()));
		assertEquals(1, v.getSignerCount());
		assertArrayEquals(u.der(), v.getSignerCert(0).getCert());
		long t = v.getSigningTime(0).getTime();
		assertTrue(t >= before && t <= System.currentTimeMillis() + 1000);

		byte[] bad = signed.clone();
		// ISO-8859-1 maps each byte to exactly one char, so the string index is also the byte
		// offset of the signed content.
		int at = new String(bad, "ISO-8859-1").indexOf("hello signed");
		bad[at] ^= 1;
		assertThrows(EpkiException.class, () -> new SignedData().verify(bad));

		SignedData outer = new SignedData();
		// addSigner wraps the whole first SignedData as the content of a new one. The outer
		// message is therefore the inner bytes, not the text.
		outer.verify(outer.addSigner(signed, cert, key));
		assertArrayEquals(signed, outer.getMessage());
	}

	@Test
	void envelopAndDevelop() throws Exception {
		X509Certificate cert = new X509Certificate(server.der());
		PrivateKey key = new PrivateKey("RSA", "2048", server.pkcs8);
		// null selects the no-argument constructor. That constructor must give SEED, and "3DES" is
		// reported as "DESEDE".
		for (String alg : new String[] { null, "ARIA", "3DES" }) {
			EnvelopedData ed = alg == null ? new EnvelopedData() : new EnvelopedData(alg);
			ed.addRecipient(cert);
			byte[] env = ed.envelop("secret for " + alg);

			EnvelopedData d = new EnvelopedData();
			assertEquals("secret for " + alg, new String(d.develop(new Base64().encode(env), cert, key)));
			SecretKey sk = d.getSecretKey();
			assertEquals(alg == null ? "SEED" : alg.replace("3DES", "DESEDE"), sk.getKeyAlg());
			Cipher c = Cipher.getInstance(sk.getKeyAlg());
			// The cipher is set up without an IV. It can only decrypt the raw envelope content if
			// the SecretKey from develop carries the envelope's IV.
			c.init(Cipher.DECRYPT_MODE, sk);
			byte[] content = org.bouncycastle.asn1.cms.EnvelopedData.getInstance(ContentInfo.getInstance(env).getContent())
					.getEncryptedContentInfo().getEncryptedContent().getOctets();
			assertEquals("secret for " + alg, new String(c.doFinal(content)));
		}
		EnvelopedData byOption = new EnvelopedData(EnvelopedData.OPT_USE_RSA_V15, Algorithm.ALG_3DES);
		byOption.addRecipient(cert);
		assertEquals("3DES by option", new String(new EnvelopedData().develop(byOption.envelop("3DES by option"), cert, key)));

		EnvelopedData ed = new EnvelopedData();
		ed.addRecipient(cert);
		byte[] env = ed.envelop("not for you");
		TestPki.User stranger = pki.user("stranger");
		// The first call pairs the recipient's certificate with a foreign key. The second pairs a
		// certificate that is not a recipient with its own key. Both must be refused.
		assertThrows(EpkiException.class, () -> new EnvelopedData().develop(env, cert,
				new PrivateKey("RSA", "2048", stranger.pkcs8)));
		assertThrows(EpkiException.class, () -> new EnvelopedData().develop(env, new X509Certificate(stranger.der()),
				new PrivateKey("RSA", "2048", stranger.pkcs8)));
	}
}
