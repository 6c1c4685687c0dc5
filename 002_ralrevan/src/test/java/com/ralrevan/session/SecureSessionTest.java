package com.ralrevan.session;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.ralrevan.V3Test;
import com.ralrevan.cert.X509Certificate;
import com.ralrevan.cms.EnvelopedData;
import com.ralrevan.cms.SignedData;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.test.TestPki;
import com.ralrevan.util.Base64;

class SecureSessionTest extends V3Test {

	@Test
	void response() throws Exception {
		TestPki.User u = pki.user("client");
		Base64 b64 = new Base64();
		SignedData sd = new SignedData();
		// The request is the signed message enveloped for the server, with RNumber in Base64.
		sd.setMessage("SessionID=s-42&UserID=kim&RNumber=" + b64.encode(u.random));
		EnvelopedData ed = new EnvelopedData();
		X509Certificate serverCert = new X509Certificate(server.der());
		ed.addRecipient(serverCert);
		String request = b64.encode(ed.envelop(sd.sign(new X509Certificate(u.der()), new PrivateKey("RSA", "2048", u.pkcs8))));
		PrivateKey serverKey = new PrivateKey("RSA", "2048", server.pkcs8);

		SecureSession s = new SecureSession();
		s.setSessionID("s-42");
		s.response(serverCert, serverKey, request);
		assertEquals("kim", s.getUserID());
		assertArrayEquals(u.random, s.getRNumber());
		assertArrayEquals(u.der(), s.getClientCert().getCert());
		// The session key is always SEED with 16 key bytes.
		assertEquals("SEED", s.getSK().getKeyAlg());
		assertEquals(16, s.getSK().getKey().length);

		SecureSession other = new SecureSession();
		other.setSessionID("s-43");
		assertEquals("Invalid session.",
				assertThrows(EpkiException.class, () -> other.response(serverCert, serverKey, request)).getMessage());
	}
}
