package com.ralrevan.pkcs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.ralrevan.V2Test;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.storage.Disk;

class Pkcs5Test extends V2Test {

	@Test
	void encryptDecryptAndDisk() throws Exception {
		PrivateKey key = new PrivateKey("RSA", "2048", user.pkcs8);
		Pkcs5 pkcs5 = new Pkcs5();
		PrivateKey back = pkcs5.decrypt(pkcs5.encrypt(key, "pass-1234", "SEED"), "pass-1234");
		assertEquals("RSA", back.getKeyAlg());
		assertEquals("2048", back.getKeyLen());
		assertArrayEquals(user.pkcs8, back.getKey());

		String path = new File(workDir, "keys/user.key").getPath();
		Disk.writePriKey(path, "pass-1234", "3DES", key);
		assertArrayEquals(user.pkcs8, Disk.readPriKey(path, "pass-1234").getKey());
		assertThrows(EpkiException.class, () -> Disk.readPriKey(path, "pass-1235"));
	}
}
