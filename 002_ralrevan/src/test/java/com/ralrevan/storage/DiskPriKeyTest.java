package com.ralrevan.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.ralrevan.V3Test;
import com.ralrevan.crypto.PrivateKey;

class DiskPriKeyTest extends V3Test {

	@Test
	void writtenKeyReadsBackWithItsVidRandom() throws Exception {
		String path = new File(workDir, "keys/disk.key").getPath();
		// After writing under this password with SEED, the same password must read back the
		// unchanged PKCS#8 bytes.
		Disk.writePriKey(path, "pw-1", "SEED", new PrivateKey("RSA", null, server.pkcs8));
		assertArrayEquals(server.pkcs8, Disk.readPriKey(path, "pw-1").getKey());
	}
}
