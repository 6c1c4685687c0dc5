package com.ralrevan.cert;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import com.ralrevan.V3Test;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.storage.Disk;
import com.ralrevan.test.TestPki;

class X509CertificateTest extends V3Test {

	private static byte[] ext(java.security.cert.X509Certificate c, String oid) {
		return ASN1OctetString.getInstance(c.getExtensionValue(oid)).getOctets();
	}

	@Test
	void gettersGiveWhatTheCertificateHolds() throws Exception {
		TestPki.User u = pki.user("getters");
		java.security.cert.X509Certificate j = u.cert;
		X509Certificate c = new X509Certificate(Base64.getEncoder().encodeToString(u.der()));
		assertArrayEquals(u.der(), c.getCert());
		c = new X509Certificate(u.der());
		assertEquals(3, c.getVersion());
		assertEquals(j.getSerialNumber(), c.getSerialNumber());
		assertEquals(j.getSigAlgName(), c.getSignatureAlgorithm());
		assertEquals(j.getIssuerDN().getName(), c.getIssuerName());
		assertEquals(j.getSubjectDN().getName(), c.getSubjectName());
		assertEquals(j.getNotBefore(), c.getNotBefore());
		assertEquals(j.getNotAfter(), c.getNotAfter());
		byte[] ski = SubjectKeyIdentifier.getInstance(ext(j, "2.5.29.14")).getKeyIdentifier();
		assertArrayEquals(ski, Hex.decode(c.getSubjectUID()));
		assertArrayEquals(ski, Hex.decode(c.getSubKeyID()));
		assertArrayEquals(AuthorityKeyIdentifier.getInstance(ext(j, "2.5.29.35")).getKeyIdentifier(),
				Hex.decode(c.getAuthKeyID()));
		assertArrayEquals(j.getPublicKey().getEncoded(), c.getSubjectPublicKey().getKey());
		assertEquals(Hex.toHexString(j.getSignature()), c.getSignature());
		assertEquals("digitalSignature, nonRepudiation, ", c.getKeyUsage());
		assertEquals("", c.getBasicConstraints());
		assertEquals(pki.caCert.getBasicConstraints() + "", new X509Certificate(pki.caCert.getEncoded()).getBasicConstraints());
		assertEquals(TestPki.POLICY.replace('.', ' '), c.getCertPolicy());
		assertEquals(TestPki.POLICY, c.getCertPolicyID());
		assertEquals(j.getExtendedKeyUsage().get(0), c.getExtKeyUsage());
		assertArrayEquals(ext(j, "2.5.29.17"), c.getSubjectAltName());
		assertEquals(pki.crlFile.toURI().toString(), c.getCRLDP());
		assertEquals(pki.crlFile.toURI().toString(), c.getCRLDPURL());
		assertEquals(pki.ocspUrl, c.getAIA());
	}

	@Test
	void withoutOptionalExtensionsGettersGiveEmpty() throws Exception {
		TestPki.User u = pki.issue("bare", TestPki.KM_USAGE, null, new Date(), pki.caCert.getNotAfter(), false);
		X509Certificate c = new X509Certificate(u.der());
		assertEquals("keyEncipherment, ", c.getKeyUsage());
		assertEquals("", new X509Certificate(pki.issue("no usage", 0, null, new Date(), pki.caCert.getNotAfter(), false)
				.der()).getKeyUsage());
		for (String s : new String[] { c.getSubjectUID(), c.getSubKeyID(), c.getAuthKeyID(), c.getCertPolicy(),
				c.getCertPolicyID(), c.getExtKeyUsage(), c.getCRLDP(), c.getCRLDPURL(), c.getAIA(), c.getBasicConstraints() })
			assertEquals("", s);
		assertNull(c.getSubjectAltName());
		assertThrows(EpkiException.class, () -> c.verifyVID(u.random, TestPki.IDN));
		assertThrows(EpkiException.class, () -> new X509Certificate(new byte[] { 48, 3, 1, 1, 0 }));
	}

	@Test
	void vidOfCertificateAndKey() throws Exception {
		TestPki.User u = pki.user("vid");
		X509Certificate c = new X509Certificate(u.der());
		byte[] random = new PrivateKey("RSA", "2048", u.pkcs8).getRandomVID();
		assertArrayEquals(u.random, random);
		c.verifyVID(random, TestPki.IDN);
		assertThrows(EpkiException.class, () -> c.verifyVID(random, "8001011234568"));
		random[0] ^= 1;
		assertThrows(EpkiException.class, () -> c.verifyVID(random, TestPki.IDN));
		assertThrows(EpkiException.class, () -> c.verifyVID(null, TestPki.IDN));
		assertThrows(EpkiException.class, () -> c.verifyVID(u.random, ""));
		assertThrows(EpkiException.class,
				() -> new PrivateKey("RSA", "2048", u.keys.getPrivate().getEncoded()).getRandomVID());
	}

	@Test
	void diskWritesAndReadsCertificate() throws Exception {
		X509Certificate c = new X509Certificate(server.der());
		String path = new File(workDir, "disk/cert.der").getPath();
		Disk.writeCert(path, c);
		assertArrayEquals(server.der(), Disk.readCert(path).getCert());
		assertThrows(EpkiException.class, () -> Disk.readCert(path + ".none"));
	}
}
