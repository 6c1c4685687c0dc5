package com.ralrevan.cert;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.jupiter.api.Test;

import com.ralrevan.V2Test;
import com.ralrevan.exception.CertificateRevokedException;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.test.TestPki;

class CertValidatorTest extends V2Test {

	private static final long DAY = 24L * 3600 * 1000;

	/** Trust roots from epkiapi.conf (revocation by default: OCSP), then from addTrustedRoot (CRL). */
	@Test
	void validate() throws Exception {
		X509Certificate cert = new X509Certificate(user.der());
		new CertValidator().validate(CertValidator.CERT_TYPE_SIGN, cert);

		CertValidator validator = new CertValidator(new File(workDir, "cainfo.conf").getPath(),
				CertValidator.CERT_VERIFY_FULLPATH, CertValidator.REVOKE_CHECK_CRL, false);
		validator.addTrustedRoot(new X509Certificate(pki.caCert.getEncoded()));
		validator.validate(CertValidator.CERT_TYPE_ANY, cert);
	}

	@Test
	void refusals() throws Exception {
		X509Certificate cert = new X509Certificate(user.der());
		CertValidator untrusted = new CertValidator();
		untrusted.addTrustedRoot(serverCert());
		assertThrows(EpkiException.class, () -> untrusted.validate(CertValidator.CERT_TYPE_SIGN, cert));
		assertThrows(EpkiException.class, () -> new CertValidator().validate(CertValidator.CERT_TYPE_KM, cert));

		CertValidator early = new CertValidator();
		early.setValidationTime(new Date(System.currentTimeMillis() - 30 * DAY));
		assertThrows(CertificateNotYetValidException.class, () -> early.validate(CertValidator.CERT_TYPE_SIGN, cert));

		long now = System.currentTimeMillis();
		TestPki.User expired = pki.issue("v2 expired", TestPki.SIGN_USAGE, KeyPurposeId.id_kp_clientAuth,
				new Date(now - 30 * DAY), new Date(now - DAY), true);
		assertThrows(CertificateExpiredException.class,
				() -> new CertValidator().validate(CertValidator.CERT_TYPE_SIGN, new X509Certificate(expired.der())));

		TestPki.User revoked = pki.user("v2 revoked");
		pki.revoke(revoked.cert.getSerialNumber());
		CertValidator byCrl = new CertValidator();
		byCrl.setValidateRevokeOption(CertValidator.REVOKE_CHECK_CRL);
		assertThrows(CertificateRevokedException.class,
				() -> byCrl.validate(CertValidator.CERT_TYPE_SIGN, new X509Certificate(revoked.der())));
	}
}
