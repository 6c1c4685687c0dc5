package com.ralrevan;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.junit.jupiter.api.BeforeAll;

import com.ralrevan.api.EpkiApi;
import com.ralrevan.test.TestPki;

import ksign.jce.util.JCEUtil;

/**
 * Start of the v3 tests, behind the licence check: the provider is registered and EpkiApi's private
 * isInit set by reflection (no licence is made). One work directory (EPKI_WORKDIR) serves the run:
 * server.conf naming the server's certificate and key (the key written with PBES2 by BouncyCastle,
 * its password in encPasswd as ServerConf reads it), epkiapi.conf with the test CA, and cainfo.conf.
 */
public abstract class V3Test {

	protected static final String SERVER_PASSWORD = "server-pass1";

	protected static TestPki pki;
	protected static TestPki.User server;
	protected static File workDir;

	@BeforeAll
	static synchronized void startBehindLicence() throws Exception {
		if (workDir != null)
			return;
		JCEUtil.initProvider();
		Field isInit = EpkiApi.class.getDeclaredField("isInit");
		isInit.setAccessible(true);
		isInit.setBoolean(null, true);

		pki = TestPki.get();
		server = pki.issue("server", TestPki.SIGN_USAGE | TestPki.KM_USAGE, null,
				pki.caCert.getNotBefore(), pki.caCert.getNotAfter(), true);
		File dir = new File("target/epki-work").getAbsoluteFile();
		dir.mkdirs();
		File cert = new File(dir, "server.der");
		File key = new File(dir, "server.key");
		Files.write(cert.toPath(), server.der());
		Files.write(key.toPath(), new PKCS8EncryptedPrivateKeyInfoBuilder(PrivateKeyInfo.getInstance(server.pkcs8))
				.build(new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC)
						.setProvider(new BouncyCastleProvider()).setPassword(SERVER_PASSWORD.toCharArray()).build())
				.getEncoded());

		byte[] h = MessageDigest.getInstance("SHA-256").digest(EpkiApi.getHostid().getBytes());
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(h, 16), "SEED"),
				new IvParameterSpec(Arrays.copyOfRange(h, 16, 32)));
		String encPasswd = Base64.getEncoder().encodeToString(seed.doFinal(SERVER_PASSWORD.getBytes()));
		try (FileWriter w = new FileWriter(new File(dir, "server.conf"))) {
			w.write("signCert=" + cert + "\nsignKey=" + key + "\nkmCert=" + cert + "\nkmKey=" + key
					+ "\nencPasswd=" + encPasswd + "\nEPKI_WORKDIR=" + dir + "/\n");
		}
		TestPki.writeConf(dir, pki.caCert);
		System.setProperty("EPKI_WORKDIR", dir + "/");
		workDir = dir;
	}
}
