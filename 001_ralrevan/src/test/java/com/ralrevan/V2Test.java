package com.ralrevan;

import java.io.File;
import java.security.Provider;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;

import com.ralrevan.api.EpkiApi;
import com.ralrevan.cert.X509Certificate;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.test.TestPki;

/**
 * Start of the v2 tests: the test PKI, a user and a server (signing and key management), and the toolkit
 * started by the real EpkiApi.initApp on a work directory holding epkiapi.conf (the test CA) and cainfo.conf.
 */
public abstract class V2Test {

	protected static final Provider BC = new BouncyCastleProvider();

	protected static TestPki pki;
	protected static TestPki.User user;
	protected static TestPki.User server;
	protected static File workDir;

	@BeforeAll
	static synchronized void initApp() throws Exception {
		if (workDir != null)
			return;
		pki = TestPki.get();
		user = pki.user("v2 user");
		server = pki.issue("v2 server", TestPki.SIGN_USAGE | TestPki.KM_USAGE, null, pki.caCert.getNotBefore(),
				pki.caCert.getNotAfter(), true);
		File dir = new File("target/epki-work").getAbsoluteFile();
		TestPki.writeConf(dir, pki.caCert);
		EpkiApi.initApp(dir.getPath());
		workDir = dir;
	}

	protected static X509Certificate serverCert() throws Exception {
		return new X509Certificate(server.der());
	}

	protected static PrivateKey serverKey() throws Exception {
		return new PrivateKey("RSA", "2048", server.pkcs8);
	}

	/** A request as a client makes it: the content in a CMS EnvelopedData (SEED, or the given cipher) for the server, in Base64. */
	protected static String envelop(byte[] content) throws Exception {
		return envelop(content, CMSAlgorithm.SEED_CBC);
	}

	protected static String envelop(byte[] content, ASN1ObjectIdentifier cipher) throws Exception {
		CMSEnvelopedDataGenerator g = new CMSEnvelopedDataGenerator();
		g.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(server.cert).setProvider(BC));
		return Base64.getEncoder().encodeToString(g.generate(new CMSProcessableByteArray(content),
				new JceCMSContentEncryptorBuilder(cipher).setProvider(BC).build()).getEncoded());
	}
}
