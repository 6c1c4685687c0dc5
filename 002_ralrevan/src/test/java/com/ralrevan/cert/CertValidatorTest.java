package com.ralrevan.cert;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.ralrevan.V3Test;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.CertificateExpiredException;
import com.ralrevan.test.TestPki;

class CertValidatorTest extends V3Test {

	private static X509Certificate cert(java.security.cert.X509Certificate c) throws Exception {
		return new X509Certificate(c.getEncoded());
	}

	@Test
	void validUserCertificatePassesWithRootsAddedOrFromEpkiapiConf() throws Exception {
		X509Certificate user = cert(pki.user("valid").cert);
		CertValidator added = new CertValidator();
		added.addTrustedRoot(cert(pki.caCert));
		added.validate(CertValidator.CERT_TYPE_SIGN, user);
		new CertValidator().validate(CertValidator.CERT_TYPE_SIGN, user);
	}

	@Test
	void refusesUntrustedIssuerDatesTypeAndPolicy() throws Exception {
		CertValidator cv = new CertValidator();
		cv.setValidateRevokeOption(CertValidator.REVOKE_CHECK_NONE);
		KeyPair keys = server.keys;
		X500Name caName = X500Name.getInstance(pki.caCert.getSubjectX500Principal().getEncoded());
		X500Name self = new X500Name("CN=self,O=Ralrevan,C=KR");
		for (X500Name issuer : new X500Name[] { caName, self }) {
			java.security.cert.X509Certificate forged = new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter()
					.getCertificate(new JcaX509v3CertificateBuilder(issuer, BigInteger.TEN, pki.caCert.getNotBefore(),
							pki.caCert.getNotAfter(), self, keys.getPublic())
							.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
			assertThrows(CertificateExpiredException.class, () -> cv.validate(CertValidator.CERT_TYPE_ANY, cert(forged)));
		}

		long now = System.currentTimeMillis(), hour = 3600 * 1000;
		X509Certificate old = cert(pki.issue("old", TestPki.SIGN_USAGE, KeyPurposeId.id_kp_clientAuth,
				pki.caCert.getNotBefore(), new Date(now - hour), true).cert);
		assertThrows(CertificateExpiredException.class, () -> cv.validate(CertValidator.CERT_TYPE_SIGN, old));
		CertValidator then = new CertValidator();
		then.setValidationTime(new Date());
		then.setValidationTime(new Date(now - 2 * hour));
		then.validate(CertValidator.CERT_TYPE_SIGN, old);

		X509Certificate user = cert(pki.user("typed").cert);
		assertThrows(CertificateExpiredException.class, () -> cv.validate(CertValidator.CERT_TYPE_KM, user));
		assertThrows(CertificateExpiredException.class, () -> cv.validate(CertValidator.CERT_TYPE_OCSP, user));
		cv.setUserPolicy("1.2.410.100001.9.9");
		assertThrows(CertificateExpiredException.class, () -> cv.validate(CertValidator.CERT_TYPE_SIGN, user));
		cv.setUserPolicy("1.2.410.100001.9.9:" + TestPki.POLICY);
		cv.validate(CertValidator.CERT_TYPE_SIGN, user);
	}

	@Test
	void revokedCertificateRefusedByCrlAndOcsp() throws Exception {
		TestPki.User revoked = pki.user("revoked");
		pki.revoke(revoked.cert.getSerialNumber());
		X509Certificate bad = cert(revoked.cert), good = cert(pki.user("good").cert);
		CertValidator cv = new CertValidator();
		cv.useCache(false);
		for (int check : new int[] { CertValidator.REVOKE_CHECK_CRL, CertValidator.REVOKE_CHECK_OCSP }) {
			cv.setValidateRevokeOption(check);
			assertThrows(CertificateExpiredException.class, () -> cv.validate(CertValidator.CERT_TYPE_SIGN, bad));
			cv.validate(CertValidator.CERT_TYPE_SIGN, good);
		}
		cv.setOCSPCert(cert(server.cert), new PrivateKey("RSA", "2048", server.pkcs8));
		cv.validate(CertValidator.CERT_TYPE_SIGN, good);
		cv.setValidateRevokeOption(CertValidator.REVOKE_CHECK_NONE);
		cv.validate(CertValidator.CERT_TYPE_SIGN, bad);
	}
}
