/*
 * Stand-in for KSign JCE toolkit's ksign.jce.provider.validate.ValidateCert (the real toolkit can't be had).
 * SKELETON: signatures fixed, bodies to be written.
 */
package ksign.jce.provider.validate;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public class ValidateCert {

	public ValidateCert(String crlCachePath, String serverCertPath) {
	}

	public void isLocalSaveCRL(boolean save) {
	}

	public void setInitialPolicy(String policies, boolean explicit) {
	}

	public void setValidateOption(boolean validatePath, int range) {
	}

	public void setRevokeOption(boolean none, boolean arl, boolean crl, boolean ocsp, boolean auto) {
	}

	/** Trust roots as Base64 DER; the first count entries are used. */
	public void setTrustedRootCerts(String[] b64Certs, int count) {
	}

	/** Validation time as yyyyMMddHHmmss; empty or null means now. */
	public void setValidationTime(String time) {
	}

	public void validateCertificate(Certificate[] certs, Certificate serverCert, PrivateKey serverKey, String ocspUrl,
			int certType) throws ValidateException {
		throw new UnsupportedOperationException("not yet written");
	}
}
