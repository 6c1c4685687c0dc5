/*
 * Stand-in for the "Ksign" provider's X.509 CertificateFactory (the real toolkit can't be had):
 * the JDK parses the certificate, callers get it as X509CertificateObject.
 */
package ksign.jce.provider.x509;

import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class X509CertificateFactory extends CertificateFactorySpi {

	private final CertificateFactory jdk;

	public X509CertificateFactory() throws CertificateException {
		jdk = CertificateFactory.getInstance("X.509");
	}

	public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
		return new X509CertificateObject((X509Certificate) jdk.generateCertificate(in));
	}

	public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
		List<Certificate> certs = new ArrayList<Certificate>();
		for (Certificate c : jdk.generateCertificates(in))
			certs.add(new X509CertificateObject((X509Certificate) c));
		return certs;
	}

	public CRL engineGenerateCRL(InputStream in) throws CRLException {
		return jdk.generateCRL(in);
	}

	public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
		return jdk.generateCRLs(in);
	}
}
