/*
 * Stand-in for KSign JCE toolkit's ksign.jce.provider.x509.X509CertificateObject (the real toolkit
 * can't be had): a JDK X.509 certificate with KSign's extension getters, read with BouncyCastle's ASN.1.
 * getVersion() is the raw field (v3 is 2). Array getters give {null} for an absent extension,
 * the others null.
 */
package ksign.jce.provider.x509;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

import ksign.jce.util.HexPrint;

public class X509CertificateObject extends X509Certificate {

	private static final long serialVersionUID = 1L;

	private final X509Certificate cert;

	public X509CertificateObject(X509Certificate cert) {
		this.cert = cert;
	}

	/** The extension's value (the content of its OCTET STRING) as ASN.1, or null when absent. */
	private ASN1Primitive extension(ASN1ObjectIdentifier oid) {
		byte[] ext = cert.getExtensionValue(oid.getId());
		if (ext == null)
			return null;
		try {
			return ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets());
		} catch (Exception e) {
			throw new IllegalArgumentException("bad extension " + oid + ": " + e.getMessage());
		}
	}

	/** Subject key identifier in hex, or null. */
	public String getSubjectKeyId() {
		ASN1Primitive ext = extension(Extension.subjectKeyIdentifier);
		if (ext == null)
			return null;
		return HexPrint.byteArrayToHexString(SubjectKeyIdentifier.getInstance(ext).getKeyIdentifier(), false);
	}

	/** [0] the authority key identifier in hex ({null} when absent). */
	public String[] getAuthorityKeyId() {
		ASN1Primitive ext = extension(Extension.authorityKeyIdentifier);
		byte[] id = ext == null ? null : AuthorityKeyIdentifier.getInstance(ext).getKeyIdentifier();
		return new String[] { id == null ? null : HexPrint.byteArrayToHexString(id, false) };
	}

	/** Policy OIDs with blanks between the arcs ("1 2 410 ..."); {null} when absent. */
	public String[] getPolicy() {
		ASN1Primitive ext = extension(Extension.certificatePolicies);
		if (ext == null)
			return new String[] { null };
		PolicyInformation[] infos = CertificatePolicies.getInstance(ext).getPolicyInformation();
		String[] policies = new String[infos.length];
		for (int i = 0; i < infos.length; i++)
			policies[i] = infos[i].getPolicyIdentifier().getId().replace('.', ' ');
		return policies;
	}

	/** Extended key usage OIDs (dotted), or null. */
	public String[] getExtKeyUsage() {
		try {
			List<String> eku = cert.getExtendedKeyUsage();
			return eku == null ? null : eku.toArray(new String[0]);
		} catch (CertificateException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/** DER of the SubjectAltName extension's GeneralNames, or null. */
	public byte[] getSANSubjectAltName() {
		ASN1Primitive ext = extension(Extension.subjectAlternativeName);
		try {
			return ext == null ? null : ext.getEncoded();
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/** The first CRL distribution point: a URI as is, a directory name as its DN; null when absent. */
	public String getDistributionPoint() {
		ASN1Primitive ext = extension(Extension.cRLDistributionPoints);
		if (ext == null)
			return null;
		for (DistributionPoint dp : CRLDistPoint.getInstance(ext).getDistributionPoints()) {
			DistributionPointName name = dp.getDistributionPoint();
			if (name == null || name.getType() != DistributionPointName.FULL_NAME)
				continue;
			for (GeneralName gn : GeneralNames.getInstance(name.getName()).getNames()) {
				if (gn.getTagNo() == GeneralName.uniformResourceIdentifier)
					return gn.getName().toString();
				if (gn.getTagNo() == GeneralName.directoryName)
					return X500Name.getInstance(gn.getName()).toString();
			}
		}
		return null;
	}

	/** The OCSP responder URL of the AuthorityInfoAccess extension, or null. */
	public String getAuthorityInfoAccessOCSP() {
		ASN1Primitive ext = extension(Extension.authorityInfoAccess);
		if (ext == null)
			return null;
		for (AccessDescription ad : AuthorityInformationAccess.getInstance(ext).getAccessDescriptions()) {
			if (ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp)
					&& ad.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier)
				return ad.getAccessLocation().getName().toString();
		}
		return null;
	}

	/** The raw version field: 0 for v1, 2 for v3. */
	public int getVersion() {
		return cert.getVersion() - 1;
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Principal getIssuerDN() {
		return cert.getIssuerDN();
	}

	public Principal getSubjectDN() {
		return cert.getSubjectDN();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public String toString() {
		return cert.toString();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}
}
