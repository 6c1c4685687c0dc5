package com.ralrevan.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.junit.jupiter.api.Test;

import com.ralrevan.V2Test;
import com.ralrevan.crypto.PrivateKey;
import com.ralrevan.crypto.PublicKey;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.test.TestPki;

class X509CertificateTest extends V2Test {

	@Test
	void getters() throws Exception {
		X509Certificate cert = new X509Certificate(user.der());
		JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
		assertEquals(3, cert.getVersion());
		assertEquals(user.cert.getSerialNumber(), cert.getSerialNumber());
		assertEquals("SHA256WITHRSA", cert.getSignatureAlgorithm().toUpperCase());
		assertEquals("C=KR, O=Ralrevan, CN=EPKI Test CA", cert.getIssuerName());
		assertEquals("C=KR, O=Ralrevan, OU=EPKI, CN=v2 user", cert.getSubjectName());
		assertEquals(user.cert.getNotBefore().getTime() / 1000, cert.getNotBefore().getTime() / 1000);
		assertEquals(user.cert.getNotAfter().getTime() / 1000, cert.getNotAfter().getTime() / 1000);
		PublicKey pub = cert.getSubjectPublicKey();
		assertEquals("RSA", pub.getKeyAlg());
		assertEquals("2048", pub.getKeyLen());
		assertArrayEquals(user.cert.getPublicKey().getEncoded(), pub.getKey());
		assertEquals(hex(user.cert.getSignature()), cert.getSignature().toLowerCase());
		assertEquals("digitalSignature, nonRepudiation, ", cert.getKeyUsage());
		assertEquals("", cert.getBasicConstraints());
		assertEquals("1 2 410 100001 5 3 1 3", cert.getCertPolicy());
		assertEquals(TestPki.POLICY, cert.getCertPolicyID());
		assertEquals("1.3.6.1.5.5.7.3.2", cert.getExtKeyUsage());
		assertEquals(hex(ASN1OctetString.getInstance(user.cert.getExtensionValue("2.5.29.17")).getOctets()),
				cert.getSubjectAltName().toLowerCase());
		String ski = hex(ext.createSubjectKeyIdentifier(user.cert.getPublicKey()).getKeyIdentifier());
		assertEquals(ski, cert.getSubKeyID().toLowerCase());
		assertEquals(ski, cert.getSubjectUID().toLowerCase());
		assertEquals(hex(ext.createSubjectKeyIdentifier(pki.caCert.getPublicKey()).getKeyIdentifier()),
				cert.getAuthKeyID().toLowerCase());
		assertEquals(pki.crlFile.toURI().toString(), cert.getCRLDPURL());
		assertEquals("", cert.getCRLDP());
		assertEquals(pki.ocspUrl, cert.getAIA());

		X509Certificate ca = new X509Certificate(pki.caCert.getEncoded());
		assertEquals(Integer.toString(Integer.MAX_VALUE), ca.getBasicConstraints());
		assertEquals("", ca.getExtKeyUsage() + ca.getAIA() + ca.getCertPolicy() + ca.getAuthKeyID());
	}

	@Test
	void verifyVIDWithKeyRandom() throws Exception {
		byte[] random = new PrivateKey("RSA", "2048", user.pkcs8).getRandomVID();
		assertArrayEquals(user.random, random);
		X509Certificate cert = new X509Certificate(user.der());
		cert.verifyVID(random, TestPki.IDN);
		assertThrows(EpkiException.class, () -> cert.verifyVID(random, "8001011234568"));
	}

	private static String hex(byte[] b) {
		return HexFormat.of().formatHex(b);
	}
}
