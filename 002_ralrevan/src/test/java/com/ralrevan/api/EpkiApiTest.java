package com.ralrevan.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.ralrevan.V3Test;
import com.ralrevan.cert.X509Certificate;
import com.ralrevan.exception.EpkiException;

class EpkiApiTest extends V3Test {

	@Test
	void initAppRefusesMissingAndWrongLicence() throws Exception {
		Field isInit = EpkiApi.class.getDeclaredField("isInit");
		isInit.setAccessible(true);
		isInit.setBoolean(null, false);
		try {
			File dir = new File(workDir, "licence");
			dir.mkdirs();
			File lic = new File(dir, EpkiApi.LICENSE_FILENAME);
			lic.delete();
			assertTrue(assertThrows(EpkiException.class, () -> EpkiApi.initApp(dir + "/")).getMessage()
					.contains(EpkiApi.LICENSE_FILENAME));
			assertThrows(EpkiException.class, () -> new X509Certificate(server.der()));
			Files.write(lic.toPath(), Base64.getEncoder()
					.encode("type=3&date=20200101&validdate=20991231&hmacdata=AAAAAAAA".getBytes()));
			assertEquals("LICENSE Exception",
					assertThrows(EpkiException.class, () -> EpkiApi.initApp(dir + "/")).getMessage());
			assertFalse(EpkiApi.isInit());
			EpkiException e = assertThrows(EpkiException.class, () -> new X509Certificate(server.der()));
			assertTrue(e.getMessage().contains("initialization"));
		} finally {
			isInit.setBoolean(null, true);
		}
	}

	@Test
	void versionAndWorkDir() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Version.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("v3.0.0.2"), buf.toString());
		String dir = System.getProperty("EPKI_WORKDIR");
		assertEquals(dir, EpkiApi.getDefaultWorkDir());
		System.clearProperty("EPKI_WORKDIR");
		try {
			assertEquals(System.getProperty("user.home") + "/gpki/epki/conf/", EpkiApi.getDefaultWorkDir());
		} finally {
			System.setProperty("EPKI_WORKDIR", dir);
		}
	}
}
