package com.ralrevan.vid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.ralrevan.V2Test;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.test.TestPki;

class IdentityValidatorTest extends V2Test {

	@Test
	void verify() throws Exception {
		IdentityValidator validator = new IdentityValidator();
		validator.verify(serverCert(), serverKey(), request("UserID=" + TestPki.IDN + "&SignCert=" + signCert() + "&RNumber=" + rn()), null);
		assertEquals(TestPki.IDN, validator.getIDN());
		assertArrayEquals(user.der(), validator.getUserCert().getCert());
	}

	@Test
	void refusals() throws Exception {
		String wrongIdn = request("UserID=8001011234568&SignCert=" + signCert() + "&RNumber=" + rn());
		assertEquals("failed to verifyVID", assertThrows(EpkiException.class,
				() -> new IdentityValidator().verify(serverCert(), serverKey(), wrongIdn, null)).getMessage());
		String noRandom = request("UserID=" + TestPki.IDN + "&SignCert=" + signCert());
		assertEquals("Invalid data format(RNumber is empty)", assertThrows(EpkiException.class,
				() -> new IdentityValidator().verify(serverCert(), serverKey(), noRandom, null)).getMessage());
	}

	private static String request(String fields) throws Exception {
		return envelop(fields.getBytes());
	}

	private static String signCert() throws Exception {
		return Base64.getEncoder().encodeToString(user.der());
	}

	private static String rn() {
		return Base64.getEncoder().encodeToString(user.random);
	}
}
