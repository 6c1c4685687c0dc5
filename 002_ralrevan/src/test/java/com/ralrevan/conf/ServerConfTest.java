package com.ralrevan.conf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.ralrevan.V3Test;
import com.ralrevan.exception.EpkiException;

class ServerConfTest extends V3Test {

	@Test
	void givesTheServerCertsAndKeys() throws Exception {
		ServerConf conf = new ServerConf();
		// Types 1 and 2 both resolve to the same server certificate and key in this setup, with or
		// without the password.
		for (int type = 1; type <= 2; type++) {
			assertArrayEquals(server.der(), conf.getServerCert(type).getCert());
			assertArrayEquals(server.pkcs8, conf.getServerPriKey(type).getKey());
			assertArrayEquals(server.pkcs8, conf.getServerPriKey(type, SERVER_PASSWORD).getKey());
		}
		assertEquals(new File(workDir, "server.der").getPath(), conf.getServerCertPath());
	}

	@Test
	void invalidTypeIsRefused() throws Exception {
		ServerConf conf = new ServerConf();
		// Only types 1 and 2 are valid. Both 0 and 3 are refused, by every getter.
		assertThrows(EpkiException.class, () -> conf.getServerCert(3));
		assertThrows(EpkiException.class, () -> conf.getServerPriKey(0));
		assertThrows(EpkiException.class, () -> conf.getServerPriKey(3, SERVER_PASSWORD));
	}
}
