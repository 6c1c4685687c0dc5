package com.ralrevan.vid;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.ralrevan.V3Test;
import com.ralrevan.cert.X509Certificate;
import com.ralrevan.cms.EnvelopedData;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.test.TestPki;
import com.ralrevan.util.Base64;

class IdentityValidatorTest extends V3Test {

	@Test
	void verify() throws Exception {
		TestPki.User u = pki.user("holder");
		Base64 b64 = new Base64();
		X509Certificate cert = new X509Certificate(server.der());
		PrivateKey key = new PrivateKey("RSA", "2048", server.pkcs8);
		// SignCert and RNumber are appended after UserID as further &-separated fields.
		String signCert = "&SignCert=" + b64.encode(u.der()), r = "&RNumber=" + b64.encode(u.random);

		IdentityValidator v = new IdentityValidator();
		// With UserID=NA, the IDN is taken from the argument and checked against the holder's
		// certificate.
		v.verify(cert, key, request(cert, "UserID=NA" + signCert + r), TestPki.IDN);
		assertEquals(TestPki.IDN, v.getIDN());
		assertArrayEquals(u.der(), v.getUserCert().getCert());

		assertEquals("failed to verifyVID", assertThrows(EpkiException.class, () -> new IdentityValidator()
				.verify(cert, key, request(cert, "UserID=8001011234568" + signCert + r), null)).getMessage());
		// A missing SignCert is refused with its own message.
		assertEquals("Invalid data format(SignCert is empty)", assertThrows(EpkiException.class,
				() -> new IdentityValidator().verify(cert, key, request(cert, "UserID=NA" + r), TestPki.IDN)).getMessage());
	}

	/**
	 * The data is only enveloped for the server, not signed.
	 */
	private static String request(X509Certificate server, String data) throws Exception {
		EnvelopedData ed = new EnvelopedData();
		ed.addRecipient(server);
		return new Base64().encode(ed.envelop(data));
	}
}
