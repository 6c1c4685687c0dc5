package com.ralrevan.pkcs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.ralrevan.V3Test;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;

class Pkcs5Test extends V3Test {

	@Test
	void encryptThenDecryptGivesTheKeyBack() throws Exception {
		Pkcs5 p5 = new Pkcs5();
		// A null key length is accepted. Each cipher must give back the exact PKCS#8 bytes.
		for (String alg : new String[] { "SEED", "ARIA", "DES", "3DES" })
			assertArrayEquals(server.pkcs8, p5.decrypt(p5.encrypt(new PrivateKey("RSA", null, server.pkcs8), "pw-1", alg), "pw-1").getKey(), alg);
	}

	@Test
	void decryptsPbes2KeyFileOfAnotherTool() throws Exception {
		// server.key was written by another tool in PBES2 form, so decrypt must read that format
		// as well as its own.
		byte[] file = Files.readAllBytes(new File(workDir, "server.key").toPath());
		assertArrayEquals(server.pkcs8, new Pkcs5().decrypt(file, SERVER_PASSWORD).getKey());
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		Pkcs5 p5 = new Pkcs5();
		byte[] seed = p5.encrypt(new PrivateKey("RSA", null, server.pkcs8), "pw-1", "SEED");
		byte[] pbes2 = Files.readAllBytes(new File(workDir, "server.key").toPath());
		// Both the own format and PBES2 must give this same message for a wrong password.
		for (byte[] enc : new byte[][] { seed, pbes2 })
			assertEquals("인증서 비밀 번호가 맞지 않습니다.", assertThrows(EpkiException.class, () -> p5.decrypt(enc, "wrong")).getMessage());
	}
}
