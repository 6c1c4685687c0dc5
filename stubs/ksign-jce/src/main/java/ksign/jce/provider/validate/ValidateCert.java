/*
 * Stand-in for KSign JCE toolkit's ksign.jce.provider.validate.ValidateCert (the real toolkit can't be had).
 * Validates a user certificate (certs[0]) with the JDK and BouncyCastle: a path to a self-signed trust root
 * (each issuer found among the trust roots by name and signature), dates at the validation time, the
 * certificate type against key usage, the initial policy, and revocation by CRL/ARL (fetched with
 * java.net.URL, optionally cached) or by an OCSP request.
 * Ranges (v3 CertValidator values): FULLPATH 0 and STRICTLY 3 check everything; USERCERT 1 takes the
 * certificates of the trust list as given (no dates, no ARL for them); CACERT 2 checks only those
 * (path, their dates and ARL), not the user certificate's dates, type, policy or revocation.
 */
package ksign.jce.provider.validate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CRLReason;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateRevokedException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import ksign.jce.provider.KsignProvider;
import ksign.jce.provider.x509.X509CertificateObject;
import ksign.jce.util.Base64;
import ksign.jce.util.HexPrint;

public class ValidateCert {

	private static final int CERT_TYPE_OCSP = 0, CERT_TYPE_KM = 1, CERT_TYPE_SIGN = 2, CERT_TYPE_TSA = 3,
			CERT_TYPE_ANY = 4;
	private static final int RANGE_USERCERT = 1, RANGE_CACERT = 2;

	private final String crlCachePath;
	private boolean saveCrl;
	private String[] policies;
	private int range;
	private boolean none, arl, crl, ocsp, auto;
	private String[] roots = new String[0];
	private String time;

	/**
	 * crlCachePath: directory where fetched CRLs are kept (null: none). serverCertPath (the real toolkit's
	 * server certificate file) is not read: OCSP requests are signed with the serverCert handed to
	 * validateCertificate.
	 */
	public ValidateCert(String crlCachePath, String serverCertPath) {
		this.crlCachePath = crlCachePath;
	}

	public void isLocalSaveCRL(boolean save) {
		saveCrl = save;
	}

	/** ':'-separated dotted OIDs; the user certificate must hold one (explicit is not read). */
	public void setInitialPolicy(String policies, boolean explicit) {
		this.policies = policies.split(":");
	}

	/** range: the v3 CertValidator's CERT_VERIFY_* value; the path is always built (validatePath not read). */
	public void setValidateOption(boolean validatePath, int range) {
		this.range = range;
	}

	/** none skips revocation; otherwise every check named is made (auto: arl, then OCSP or else CRL). */
	public void setRevokeOption(boolean none, boolean arl, boolean crl, boolean ocsp, boolean auto) {
		this.none = none;
		this.arl = arl;
		this.crl = crl;
		this.ocsp = ocsp;
		this.auto = auto;
	}

	/** Trust roots as Base64 DER; the first count entries are used. */
	public void setTrustedRootCerts(String[] b64Certs, int count) {
		roots = b64Certs == null ? new String[0] : Arrays.copyOf(b64Certs, count);
	}

	/** Validation time as yyyyMMddHHmmss; empty or null means now. */
	public void setValidationTime(String time) {
		this.time = time;
	}

	public void validateCertificate(Certificate[] certs, Certificate serverCert, PrivateKey serverKey, String ocspUrl,
			int certType) throws ValidateException {
		try {
			validate(x509(certs[0]), (X509Certificate) serverCert, serverKey, ocspUrl, certType);
		} catch (ValidateException e) {
			throw e;
		} catch (Exception e) {
			throw new ValidateException("certificate validation failed: " + e, e);
		}
	}

	private void validate(X509CertificateObject user, X509Certificate serverCert, PrivateKey serverKey,
			String ocspUrl, int certType) throws Exception {
		Date at = time == null || time.isEmpty() ? new Date() : new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
		List<X509Certificate> trusted = new ArrayList<X509Certificate>();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		for (String b64 : roots)
			trusted.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(Base64.decode(b64))));
		List<X509CertificateObject> path = path(user, trusted);
		for (int i = range == RANGE_CACERT ? 1 : 0; i < (range == RANGE_USERCERT ? 1 : path.size()); i++) {
			try {
				path.get(i).checkValidity(at);
			} catch (CertificateExpiredException | CertificateNotYetValidException e) {
				throw new ValidateException("certificate not within its validity period at " + at + ": "
						+ path.get(i).getSubjectX500Principal(), e);
			}
		}
		if (range != RANGE_CACERT) {
			checkType(user, certType);
			checkPolicy(user);
		}
		if (none)
			return;
		if ((arl || auto) && range != RANGE_USERCERT) {
			for (int i = 1; i < path.size() - 1; i++)
				checkCrl(path.get(i), path.get(i + 1), at);
		}
		if (range == RANGE_CACERT)
			return;
		if (ocspUrl == null || ocspUrl.isEmpty())
			ocspUrl = user.getAuthorityInfoAccessOCSP();
		boolean haveUrl = ocspUrl != null && !ocspUrl.isEmpty();
		if (ocsp || auto && haveUrl) {
			if (!haveUrl)
				throw new ValidateException("no OCSP URL for " + user.getSubjectX500Principal());
			checkOcsp(user, path.get(1), serverCert, serverKey, ocspUrl, at);
		}
		if (crl || auto && !haveUrl)
			checkCrl(user, path.get(1), at);
	}

	/** The user certificate, then each issuer from the trust roots (name and signature), up to a self-signed one. */
	private static List<X509CertificateObject> path(X509CertificateObject user, List<X509Certificate> roots)
			throws ValidateException {
		List<X509CertificateObject> path = new ArrayList<X509CertificateObject>();
		path.add(user);
		X509CertificateObject cert = user;
		while (!isSelfSigned(cert)) {
			X509CertificateObject issuer = null;
			for (X509Certificate root : roots) {
				if (root.getSubjectX500Principal().equals(cert.getIssuerX500Principal()) && verifies(cert, root))
					issuer = x509(root);
			}
			if (issuer == null || path.size() > roots.size())
				throw new ValidateException("no trusted root issued " + cert.getSubjectX500Principal()
						+ " (issuer " + cert.getIssuerX500Principal() + ")");
			path.add(issuer);
			cert = issuer;
		}
		if (path.size() == 1)
			throw new ValidateException("self-signed certificate is not a trusted path: " + user.getSubjectX500Principal());
		return path;
	}

	private static boolean isSelfSigned(X509Certificate cert) {
		return cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal()) && verifies(cert, cert);
	}

	private static boolean verifies(X509Certificate cert, X509Certificate issuer) {
		try {
			cert.verify(issuer.getPublicKey(), KsignProvider.BC);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void checkType(X509CertificateObject cert, int certType) throws ValidateException {
		boolean[] ku = cert.getKeyUsage();
		List<String> eku = cert.getExtKeyUsage() == null ? Collections.<String>emptyList()
				: Arrays.asList(cert.getExtKeyUsage());
		boolean ok;
		if (certType == CERT_TYPE_OCSP)
			ok = eku.contains(KeyPurposeId.id_kp_OCSPSigning.getId());
		else if (certType == CERT_TYPE_KM)
			ok = ku != null && ku[2];
		else if (certType == CERT_TYPE_SIGN)
			ok = ku != null && (ku[0] || ku[1]);
		else if (certType == CERT_TYPE_TSA)
			ok = eku.contains(KeyPurposeId.id_kp_timeStamping.getId());
		else
			ok = certType == CERT_TYPE_ANY;
		if (!ok)
			throw new ValidateException("key usage does not allow certificate type " + certType + ": "
					+ cert.getSubjectX500Principal());
	}

	private void checkPolicy(X509CertificateObject cert) throws ValidateException {
		if (policies == null)
			return;
		for (String held : cert.getPolicy()) {
			if (held != null && Arrays.asList(policies).contains(held.replace(' ', '.')))
				return;
		}
		throw new ValidateException("certificate holds none of the policies " + String.join(":", policies) + ": "
				+ cert.getSubjectX500Principal());
	}

	/** The certificate against its issuer's CRL, read at its distribution point. */
	private void checkCrl(X509CertificateObject cert, X509Certificate issuer, Date at) throws Exception {
		String dp = cert.getDistributionPoint();
		if (dp == null)
			throw new ValidateException("no CRL distribution point in " + cert.getSubjectX500Principal());
		X509CRL list = crl(dp, issuer);
		if (list.getNextUpdate() != null && list.getNextUpdate().before(new Date()))
			throw new ValidateException("CRL out of date (next update " + list.getNextUpdate() + "): " + dp);
		X509CRLEntry entry = list.getRevokedCertificate(cert.getSerialNumber());
		if (entry != null)
			revoked(cert, "CRL", entry.getRevocationDate(),
					entry.getRevocationReason() == null ? CRLReason.UNSPECIFIED : entry.getRevocationReason(),
					list.getIssuerX500Principal(), at);
	}

	/** The CRL at url, signed by issuer: from the cache when a usable copy is there, else fetched (and cached). */
	private X509CRL crl(String url, X509Certificate issuer) throws Exception {
		File cached = null;
		if (saveCrl && crlCachePath != null) {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(url.getBytes("UTF-8"));
			cached = new File(crlCachePath, HexPrint.byteArrayToHexString(h, false) + ".crl");
			if (cached.isFile()) {
				X509CRL list = parseCrl(Files.readAllBytes(cached.toPath()), issuer);
				if (list != null && (list.getNextUpdate() == null || list.getNextUpdate().after(new Date())))
					return list;
			}
		}
		byte[] der;
		try (InputStream in = new URL(url).openStream()) {
			der = in.readAllBytes();
		} catch (Exception e) {
			throw new ValidateException("can't fetch CRL " + url + ": " + e, e);
		}
		X509CRL list = parseCrl(der, issuer);
		if (list == null)
			throw new ValidateException("CRL " + url + " is not signed by " + issuer.getSubjectX500Principal());
		if (cached != null) {
			cached.getParentFile().mkdirs();
			Files.write(cached.toPath(), der);
		}
		return list;
	}

	/** The CRL, or null when it doesn't parse or isn't its issuer's. */
	private static X509CRL parseCrl(byte[] der, X509Certificate issuer) {
		try {
			X509CRL list = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
			if (!list.getIssuerX500Principal().equals(issuer.getSubjectX500Principal()))
				return null;
			list.verify(issuer.getPublicKey(), KsignProvider.BC);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** An OCSP request for the certificate (signed when serverCert and serverKey are given) and its answer. */
	private void checkOcsp(X509CertificateObject cert, X509Certificate issuer, X509Certificate serverCert,
			PrivateKey serverKey, String url, Date at) throws Exception {
		CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().setProvider(KsignProvider.BC)
				.build().get(CertificateID.HASH_SHA1), new JcaX509CertificateHolder(issuer), cert.getSerialNumber());
		OCSPReqBuilder rb = new OCSPReqBuilder().addRequest(id);
		OCSPReq req;
		if (serverCert != null && serverKey != null) {
			rb.setRequestorName(new GeneralName(X500Name.getInstance(serverCert.getSubjectX500Principal().getEncoded())));
			req = rb.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(KsignProvider.BC).build(serverKey),
					new X509CertificateHolder[] { new JcaX509CertificateHolder(serverCert) });
		} else {
			req = rb.build();
		}
		byte[] answer;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/ocsp-request");
			try (OutputStream out = con.getOutputStream()) {
				out.write(req.getEncoded());
			}
			try (InputStream in = con.getInputStream()) {
				answer = in.readAllBytes();
			}
		} catch (Exception e) {
			throw new ValidateException("OCSP request to " + url + " failed: " + e, e);
		}
		OCSPResp resp = new OCSPResp(answer);
		if (resp.getStatus() != OCSPResp.SUCCESSFUL)
			throw new ValidateException("OCSP responder " + url + " answered status " + resp.getStatus());
		BasicOCSPResp basic = (BasicOCSPResp) resp.getResponseObject();
		if (!signedByIssuer(basic, issuer))
			throw new ValidateException("OCSP answer from " + url + " is not signed for " + issuer.getSubjectX500Principal());
		for (SingleResp single : basic.getResponses()) {
			if (!single.getCertID().equals(id))
				continue;
			Object status = single.getCertStatus();
			if (status instanceof RevokedStatus) {
				RevokedStatus r = (RevokedStatus) status;
				revoked(cert, "OCSP", r.getRevocationTime(),
						r.hasRevocationReason() ? CRLReason.values()[r.getRevocationReason()] : CRLReason.UNSPECIFIED,
						issuer.getSubjectX500Principal(), at);
			} else if (status instanceof UnknownStatus) {
				throw new ValidateException("OCSP status unknown for " + cert.getSubjectX500Principal());
			}
			return;
		}
		throw new ValidateException("OCSP answer from " + url + " holds no status for " + cert.getSubjectX500Principal());
	}

	/** Signed with the issuer's key, or by a responder certificate (OCSPSigning) the issuer signed. */
	private static boolean signedByIssuer(BasicOCSPResp basic, X509Certificate issuer) throws Exception {
		JcaContentVerifierProviderBuilder vb = new JcaContentVerifierProviderBuilder().setProvider(KsignProvider.BC);
		ContentVerifierProvider byIssuer = vb.build(issuer.getPublicKey());
		if (basic.isSignatureValid(byIssuer))
			return true;
		for (X509CertificateHolder responder : basic.getCerts()) {
			ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(responder.getExtensions());
			if (responder.isSignatureValid(byIssuer) && eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
					&& basic.isSignatureValid(vb.build(responder)))
				return true;
		}
		return false;
	}

	/** Refuses a certificate revoked at or before the validation time. */
	private static void revoked(X509Certificate cert, String by, Date when, CRLReason reason, X500Principal authority,
			Date at) throws ValidateException {
		if (when.after(at))
			return;
		throw new ValidateException("certificate revoked (" + by + ", " + reason + ", " + when + "): "
				+ cert.getSubjectX500Principal() + " serial " + cert.getSerialNumber().toString(16),
				new CertificateRevokedException(when, reason, authority,
						Collections.<String, java.security.cert.Extension>emptyMap()));
	}

	private static X509CertificateObject x509(Certificate cert) {
		return cert instanceof X509CertificateObject ? (X509CertificateObject) cert
				: new X509CertificateObject((X509Certificate) cert);
	}
}
