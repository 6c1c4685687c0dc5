package com.ralrevan.test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.sun.net.httpserver.HttpServer;

/**
 * The tests' own PKI, shared by the tests of both parts and made with BouncyCastle at run time
 * (no key material is committed): a self-signed CA, the certificates and keys it issues, its CRL
 * (a file: URL, the certificates' CRL distribution point) and an OCSP responder on 127.0.0.1
 * (the certificates' AIA), standing in for the CA's servers.
 */
public final class TestPki {

	/** Identity number (idn) held, as a VID, in the SubjectAltName of the users' certificates. */
	public static final String IDN = "8001011234567";
	/** Certificate policy of the users' certificates. */
	public static final String POLICY = "1.2.410.100001.5.3.1.3";
	public static final int SIGN_USAGE = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
	public static final int KM_USAGE = KeyUsage.keyEncipherment;

	static final ASN1ObjectIdentifier VID = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");
	static final ASN1ObjectIdentifier VID_USER_INFO = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1");
	static final ASN1ObjectIdentifier VID_RANDOM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

	private static final BouncyCastleProvider BC = new BouncyCastleProvider();
	private static final long DAY = 24L * 3600 * 1000;
	private static TestPki shared;

	/** A certificate and its keys: {@code pkcs8} holds the VID random R as a PKCS#8 attribute. */
	public static final class User {
		public final X509Certificate cert;
		public final KeyPair keys;
		public final byte[] random;
		public final byte[] pkcs8;

		User(X509Certificate cert, KeyPair keys, byte[] random, byte[] pkcs8) {
			this.cert = cert;
			this.keys = keys;
			this.random = random;
			this.pkcs8 = pkcs8;
		}

		public byte[] der() throws Exception {
			return cert.getEncoded();
		}
	}

	public final File dir;
	public final KeyPair caKey;
	public final X509Certificate caCert;
	public final File crlFile;
	public final String ocspUrl;
	private final Set<BigInteger> revoked = ConcurrentHashMap.newKeySet();
	private final SecureRandom rnd = new SecureRandom();

	/** The PKI of this test run, made once, under target/test-pki. */
	public static synchronized TestPki get() throws Exception {
		if (shared == null)
			shared = new TestPki(new File("target/test-pki").getAbsoluteFile());
		return shared;
	}

	private TestPki(File dir) throws Exception {
		this.dir = dir;
		dir.mkdirs();
		caKey = newKeyPair();
		X500Name name = new X500Name("CN=EPKI Test CA,O=Ralrevan,C=KR");
		JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, serial(), new Date(now() - DAY),
				new Date(now() + 3650 * DAY), name, caKey.getPublic())
				.addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
				.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))
				.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(caKey.getPublic()));
		caCert = convert(b.build(signer()));
		crlFile = new File(dir, "ca.crl");
		writeCrl();
		ocspUrl = startOcspResponder();
	}

	/** A signing certificate with every extension, valid now. */
	public User user(String cn) throws Exception {
		return issue(cn, SIGN_USAGE, KeyPurposeId.id_kp_clientAuth, new Date(now() - DAY), new Date(now() + 365 * DAY), true);
	}

	/**
	 * Issues a certificate (SHA256withRSA, subject CN=cn,OU=EPKI,O=Ralrevan,C=KR) with key usage (none when 0)
	 * and validity as given; with {@code extensions}, also the policy, extended key usage (eku, when not null),
	 * the VID of {@link #IDN} in SubjectAltName, AKI/SKI, CRL distribution point and AIA OCSP URL.
	 */
	public User issue(String cn, int keyUsage, KeyPurposeId eku, Date from, Date to, boolean extensions) throws Exception {
		KeyPair keys = newKeyPair();
		byte[] random = new byte[20];
		rnd.nextBytes(random);
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(caCert, serial(), from, to,
				new X500Name("CN=" + cn + ",OU=EPKI,O=Ralrevan,C=KR"), keys.getPublic());
		if (keyUsage != 0)
			b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		if (extensions) {
			JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
			b.addExtension(Extension.certificatePolicies, false,
					new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))))
					.addExtension(Extension.subjectAlternativeName, false,
							new GeneralNames(new GeneralName(GeneralName.otherName, vidOtherName(cn, random))))
					.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(caCert))
					.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(keys.getPublic()))
					.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
							new DistributionPoint(new DistributionPointName(new GeneralNames(new GeneralName(
									GeneralName.uniformResourceIdentifier, crlFile.toURI().toString()))), null, null) }))
					.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
							AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl)));
			if (eku != null)
				b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(eku));
		}
		PrivateKeyInfo plain = PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded());
		PrivateKeyInfo withR = new PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(),
				new DERSet(new Attribute(VID_RANDOM, new DERSet(new DERBitString(random)))));
		return new User(convert(b.build(signer())), keys, random, withR.getEncoded());
	}

	/** Lists the serial in the CA's CRL and has the OCSP responder answer "revoked" for it. */
	public void revoke(BigInteger serial) throws Exception {
		revoked.add(serial);
		writeCrl();
	}

	/**
	 * Writes a work directory's epkiapi.conf (CERT_COUNT, CERT_01.. as Base64 DER) with the given trust
	 * roots, and an empty cainfo.conf when none is there.
	 */
	public static void writeConf(File workDir, X509Certificate... roots) throws Exception {
		workDir.mkdirs();
		try (FileWriter w = new FileWriter(new File(workDir, "epkiapi.conf"))) {
			w.write("CERT_COUNT=" + roots.length + "\n");
			for (int i = 0; i < roots.length; i++)
				w.write("CERT_0" + (i + 1) + "=" + Base64.getEncoder().encodeToString(roots[i].getEncoded()) + "\n");
		}
		new File(workDir, "cainfo.conf").createNewFile();
	}

	/** otherName { VID OID, [0] SEQUENCE { realName, SEQUENCE OF SEQUENCE { VID, userInfo OID } } } (SHA-256). */
	private static DERSequence vidOtherName(String realName, byte[] random) throws Exception {
		byte[] idnR = new DERSequence(new DERPrintableString(IDN), new DERBitString(random)).getEncoded();
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] vrn = md.digest(md.digest(idnR));
		DERSequence vid = new DERSequence(new DERTaggedObject(true, 0,
				new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), new DEROctetString(vrn));
		DERSequence userInfos = new DERSequence(new DERSequence(vid, VID_USER_INFO));
		return new DERSequence(VID, new DERTaggedObject(true, 0,
				new DERSequence(new DERUTF8String(realName), userInfos)));
	}

	private void writeCrl() throws Exception {
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X509CertificateHolder(caCert.getEncoded()).getSubject(),
				new Date(now() - 3600 * 1000));
		b.setNextUpdate(new Date(now() + 7 * DAY));
		for (BigInteger s : revoked)
			b.addCRLEntry(s, new Date(now() - 60 * 1000), CRLReason.keyCompromise);
		b.addExtension(Extension.authorityKeyIdentifier, false,
				new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(caCert));
		Files.write(crlFile.toPath(), b.build(signer()).getEncoded());
	}

	/** OCSP responder for this CA on 127.0.0.1 (any free port), signing its answers with the CA key. */
	private String startOcspResponder() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ocsp", exchange -> {
			byte[] answer;
			try (InputStream in = exchange.getRequestBody()) {
				answer = ocspAnswer(new OCSPReq(in.readAllBytes()));
			} catch (Exception e) {
				answer = new byte[0];
			}
			exchange.getResponseHeaders().add("Content-Type", "application/ocsp-response");
			exchange.sendResponseHeaders(answer.length > 0 ? 200 : 500, answer.length > 0 ? answer.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ocsp";
	}

	private byte[] ocspAnswer(OCSPReq req) throws Exception {
		BasicOCSPRespBuilder b = new JcaBasicOCSPRespBuilder(caKey.getPublic(),
				new JcaDigestCalculatorProviderBuilder().build().get(org.bouncycastle.cert.ocsp.RespID.HASH_SHA1));
		for (Req r : req.getRequestList()) {
			BigInteger s = r.getCertID().getSerialNumber();
			b.addResponse(r.getCertID(), revoked.contains(s)
					? new RevokedStatus(new Date(now() - 60 * 1000), CRLReason.keyCompromise)
					: CertificateStatus.GOOD);
		}
		Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		if (nonce != null)
			b.setResponseExtensions(new Extensions(nonce));
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
				b.build(signer(), new X509CertificateHolder[] { new X509CertificateHolder(caCert.getEncoded()) },
						new Date())).getEncoded();
	}

	private ContentSigner signer() throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(caKey.getPrivate());
	}

	private static X509Certificate convert(X509CertificateHolder h) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(h);
	}

	private BigInteger serial() {
		return new BigInteger(63, rnd);
	}

	private static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	private static long now() {
		return System.currentTimeMillis();
	}
}
