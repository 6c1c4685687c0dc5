/*
 * Stand-in for the native toolkit libepki_jni (the real one can't be had): the Java half of v2's
 * X509Certificate and CertValidator toolkit calls, over the KSign JCE stand-in (X509CertificateObject
 * from the "Ksign" CertificateFactory, VID, ValidateCert). Fields come in the formats of v3's
 * X509Certificate, "" where the certificate has none; binary fields as hex text.
 */
package epki.jni;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

import ksign.jce.provider.pkcs.VID;
import ksign.jce.provider.validate.ValidateCert;
import ksign.jce.provider.x509.X509CertificateObject;
import ksign.jce.util.HexPrint;

public final class Certs {

	private static final String[] KEY_USAGES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
			"dataEncipherment", "keyAgreement", "keyCertSign", "crlSign", "encipherOnly" };

	private Certs() {
	}

	static X509CertificateObject parse(byte[] der) throws Exception {
		return (X509CertificateObject) CertificateFactory.getInstance("X.509", Toolkit.PROVIDER)
				.generateCertificate(new ByteArrayInputStream(der));
	}

	public static void verifyVID(byte[] cert, String idn, byte[] random) throws Exception {
		if (!VID.validCertVID(parse(cert), random, idn.toCharArray()))
			throw new Exception("failed to verifyVID");
	}

	public static int version(byte[] cert) throws Exception {
		return parse(cert).getVersion() + 1;
	}

	public static byte[] serialNumber(byte[] cert) throws Exception {
		return hex(parse(cert).getSerialNumber().toByteArray()).getBytes();
	}

	public static String sigAlgName(byte[] cert) throws Exception {
		return text(parse(cert).getSigAlgName());
	}

	public static String issuerDN(byte[] cert) throws Exception {
		return text(parse(cert).getIssuerDN().getName());
	}

	/** Seconds since the epoch. */
	public static long notBefore(byte[] cert) throws Exception {
		return parse(cert).getNotBefore().getTime() / 1000;
	}

	public static long notAfter(byte[] cert) throws Exception {
		return parse(cert).getNotAfter().getTime() / 1000;
	}

	public static String subjectDN(byte[] cert) throws Exception {
		return text(parse(cert).getSubjectDN().getName());
	}

	/** As v3: the subject key identifier. */
	public static String subjectUID(byte[] cert) throws Exception {
		return text(parse(cert).getSubjectKeyId());
	}

	/** Parts of a v2 PublicKey: {algorithm, bits, hex text of the SubjectPublicKeyInfo}. */
	public static Object[] subjectPublicKeyInfo(byte[] cert) throws Exception {
		java.security.PublicKey key = parse(cert).getPublicKey();
		return Toolkit.keyParts(key, hex(key.getEncoded()).getBytes());
	}

	public static byte[] signature(byte[] cert) throws Exception {
		return hex(parse(cert).getSignature()).getBytes();
	}

	/** As v3: each usage followed by ", ". */
	public static String keyUsage(byte[] cert) throws Exception {
		boolean[] usage = parse(cert).getKeyUsage();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; usage != null && i < KEY_USAGES.length; i++)
			if (usage[i])
				sb.append(KEY_USAGES[i]).append(", ");
		return sb.toString();
	}

	public static String basicConstraints(byte[] cert) throws Exception {
		int bc = parse(cert).getBasicConstraints();
		return bc == -1 ? "" : Integer.toString(bc);
	}

	/** The first policy OID, blanks between the arcs (the caller makes dots of them for the id). */
	public static String certPolicy(byte[] cert, boolean idOpt) throws Exception {
		return text(parse(cert).getPolicy()[0]);
	}

	public static String extKeyUsage(byte[] cert) throws Exception {
		String[] eku = parse(cert).getExtKeyUsage();
		return eku == null ? "" : text(eku[0]);
	}

	/** Hex text of the DER of the extension's GeneralNames. */
	public static String subjectAltName(byte[] cert) throws Exception {
		byte[] san = parse(cert).getSANSubjectAltName();
		return san == null ? "" : hex(san);
	}

	public static String authorityKeyID(byte[] cert) throws Exception {
		return text(parse(cert).getAuthorityKeyId()[0]);
	}

	public static String subjectKeyID(byte[] cert) throws Exception {
		return text(parse(cert).getSubjectKeyId());
	}

	/** The first CRL distribution point given as a URI (url) or as a directory name (DN). */
	public static String crlDP(byte[] cert, boolean url) throws Exception {
		byte[] ext = parse(cert).getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (ext == null)
			return "";
		for (DistributionPoint dp : CRLDistPoint.getInstance(ASN1OctetString.getInstance(ext).getOctets())
				.getDistributionPoints()) {
			DistributionPointName name = dp.getDistributionPoint();
			if (name == null || name.getType() != DistributionPointName.FULL_NAME)
				continue;
			for (GeneralName gn : GeneralNames.getInstance(name.getName()).getNames()) {
				if (url && gn.getTagNo() == GeneralName.uniformResourceIdentifier)
					return gn.getName().toString();
				if (!url && gn.getTagNo() == GeneralName.directoryName)
					return X500Name.getInstance(gn.getName()).toString();
			}
		}
		return "";
	}

	public static String aia(byte[] cert) throws Exception {
		return text(parse(cert).getAuthorityInfoAccessOCSP());
	}

	/**
	 * CertValidator._validate: v2's certType, verifyRange and revocation flags turned into ValidateCert's
	 * (v3 values). A refusal is ValidateCert's ValidateException (epki_jni.c maps it by its cause).
	 */
	public static void validate(String confFilePath, int verifyRange, int revokationCheck, boolean useCache,
			String validTime, String ocspUrl, byte[] ocspCert, byte[] ocspPriKey, String passwd, String ips,
			String[] rootCerts, int rootCertCnt, int certType, byte[] cert, String crlPath) throws Exception {
		X509CertificateObject user = parse(cert);
		Certificate server = ocspCert == null || ocspCert.length == 0 ? null : parse(ocspCert);
		PrivateKey serverKey = ocspPriKey == null || ocspPriKey.length == 0 ? null : Toolkit.privateKey(ocspPriKey);
		boolean cache = useCache && crlPath != null && crlPath.length() > 0;

		ValidateCert validator = new ValidateCert(cache ? crlPath : null, null);
		validator.isLocalSaveCRL(cache);
		if (ips != null && ips.length() > 0)
			validator.setInitialPolicy(ips, false);
		validator.setValidateOption(true, range(verifyRange));
		revokeOption(validator, revokationCheck);
		validator.setTrustedRootCerts(rootCerts, rootCertCnt);
		validator.setValidationTime(validTime);
		validator.validateCertificate(new Certificate[] { user }, server, serverKey, ocspUrl, type(certType));
	}

	/** v2 CERT_TYPE_ANY 0, SIGN 1, KM 2, OCSP 3 to ValidateCert's OCSP 0, KM 1, SIGN 2, ANY 4. */
	private static int type(int certType) {
		switch (certType) {
		case 0: return 4;
		case 1: return 2;
		case 2: return 1;
		case 3: return 0;
		default: throw new IllegalArgumentException("Unknown certType (" + certType + ").");
		}
	}

	/** v2 CERT_VERIFY_FULLPATH 1, CACERT 2, USERCERT 4, STRICTLY 8 to FULLPATH 0, USERCERT 1, CACERT 2, STRICTLY 3. */
	private static int range(int verifyRange) {
		switch (verifyRange) {
		case 1: return 0;
		case 2: return 2;
		case 4: return 1;
		case 8: return 3;
		default: throw new IllegalArgumentException("Unknown verifyRange (" + verifyRange + ").");
		}
	}

	/** REVOKE_CHECK_* flags (NONE 16, ARL 2, CRL 4, OCSP 8, ALL 1 and their sums) as v3's CertValidator sets them. */
	private static void revokeOption(ValidateCert validator, int check) {
		switch (check) {
		case 16: validator.setRevokeOption(true, false, false, false, true); break;
		case 2: validator.setRevokeOption(false, true, false, false, true); break;
		case 4: validator.setRevokeOption(false, false, true, false, false); break;
		case 8: validator.setRevokeOption(false, false, false, true, false); break;
		case 1: validator.setRevokeOption(false, false, false, false, true); break;
		case 6: validator.setRevokeOption(false, true, true, false, false); break;
		case 10: validator.setRevokeOption(false, true, false, true, false); break;
		case 3: validator.setRevokeOption(false, true, false, true, true); break;
		default: break;
		}
	}

	private static String hex(byte[] b) {
		return HexPrint.byteArrayToHexString(b, false).toLowerCase();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
