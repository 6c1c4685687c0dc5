/*
 * Stand-in for KSign JCE toolkit's ksign.jce.provider.pkcs.PKCS7 (the real toolkit can't be had):
 * CMS SignedData and EnvelopedData made and read by BouncyCastle's CMS (bcpkix). SignedData carries
 * its content, the signer's certificate and a signing-time attribute; EnvelopedData uses RSA PKCS#1 v1.5
 * key transport and SEED, ARIA (128), DESede or DES in CBC for the content.
 */
package ksign.jce.provider.pkcs;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nsri.NSRIObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientOperator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import ksign.jce.provider.KsignProvider;
import ksign.jce.provider.x509.X509CertificateObject;
import ksign.pkix1.cryptographicmessagesyntax.SignerInfos;

public class PKCS7 {

	/** Content encryption algorithm of the last verifyPKCS7CMS (a name SecretKey takes). */
	public static String algo;
	/** Content encryption key of the last verifyPKCS7CMS. */
	public static byte[] Key;
	/** Content encryption IV of the last verifyPKCS7CMS. */
	public static byte[] Iv;

	/** Content encryption algorithms by the names callers give (and algo reports). */
	private static final Map<String, ASN1ObjectIdentifier> CIPHERS = Map.of("SEED", CMSAlgorithm.SEED_CBC,
			"ARIA", NSRIObjectIdentifiers.id_aria128_cbc, "DESEDE", CMSAlgorithm.DES_EDE3_CBC, "DES", CMSAlgorithm.DES_CBC);

	/** SignedData of msg (carried when withContent) signed by key, with cert and a signing time. */
	public static byte[] signedData(byte[] msg, X509Certificate cert, PrivateKey key, String mdAlg, boolean withContent)
			throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().setProvider(KsignProvider.BC).build()).build(
						new JcaContentSignerBuilder(mdAlg + "withRSA").setProvider(KsignProvider.BC).build(key), cert));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		return gen.generate(new CMSProcessableByteArray(msg), withContent).getEncoded();
	}

	/**
	 * Verifies every signer of the SignedData with its embedded certificate (which must be cert when
	 * cert is given, must not be listed in crl when given, and must be valid at time when given) and
	 * returns the content; any failure throws.
	 */
	public static byte[] verifyPKCS7(InputStream in, Certificate cert, X509CRL crl, Date time) throws Exception {
		CMSSignedData sd = new CMSSignedData(in);
		if (sd.getSignedContent() == null)
			throw new CMSException("no content in the signed data");
		for (X509Certificate signer : signers(sd)) {
			if (cert != null && !signer.equals(cert))
				throw new CMSException("signed by another certificate: " + signer.getSubjectX500Principal());
			if (crl != null && crl.isRevoked(signer))
				throw new CMSException("signer certificate revoked: " + signer.getSerialNumber());
			if (time != null)
				signer.checkValidity(time);
		}
		return (byte[]) sd.getSignedContent().getContent();
	}

	/** The signers' certificates, in the order of the signers. */
	public static Certificate[] getCertsForPKCS7(InputStream in) throws Exception {
		return signers(new CMSSignedData(in)).toArray(new Certificate[0]);
	}

	public static SignerInfos getSignerInfosForPKCS7(InputStream in) throws Exception {
		return new SignerInfos(new CMSSignedData(in).getSignerInfos().size());
	}

	/** Signing time of each signer in millis; throws when a signer has none. */
	public static long[] getSigningTimeForPKCS7(InputStream in) throws Exception {
		Collection<SignerInformation> signers = new CMSSignedData(in).getSignerInfos().getSigners();
		long[] times = new long[signers.size()];
		int i = 0;
		for (SignerInformation s : signers) {
			Attribute a = s.getSignedAttributes() == null ? null : s.getSignedAttributes().get(CMSAttributes.signingTime);
			if (a == null)
				throw new CMSException("no signing time");
			times[i++] = Time.getInstance(a.getAttrValues().getObjectAt(0)).getDate().getTime();
		}
		return times;
	}

	/** EnvelopedData of msg for every certificate, content encrypted with alg (SEED, ARIA, DESEDE, DES) in CBC. */
	public static byte[] envelopedDataCMS(byte[] msg, X509Certificate[] certs, String alg) throws Exception {
		ASN1ObjectIdentifier oid = CIPHERS.get(alg.toUpperCase());
		if (oid == null)
			throw new CMSException("unsupported content encryption: " + alg);
		CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
		for (X509Certificate c : certs)
			gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(c).setProvider(KsignProvider.BC));
		return gen.generate(new CMSProcessableByteArray(msg),
				new JceCMSContentEncryptorBuilder(oid).setProvider(KsignProvider.BC).build()).getEncoded();
	}

	/** Opens the EnvelopedData for cert with key; algo, Key and Iv then hold its content encryption. */
	public static byte[] verifyPKCS7CMS(InputStream in, X509Certificate cert, PrivateKey key) throws Exception {
		CMSEnvelopedData ed = new CMSEnvelopedData(in);
		RecipientInformation ri = ed.getRecipientInfos().get(new JceKeyTransRecipientId(cert));
		if (ri == null)
			throw new CMSException("not a recipient: " + cert.getSubjectX500Principal());
		byte[][] cek = new byte[1][];
		JceKeyTransEnvelopedRecipient recipient = new JceKeyTransEnvelopedRecipient(key) {
			public RecipientOperator getRecipientOperator(AlgorithmIdentifier keyAlg, AlgorithmIdentifier contentAlg,
					byte[] encryptedKey) throws CMSException {
				cek[0] = extractSecretKey(keyAlg, contentAlg, encryptedKey).getEncoded();
				return super.getRecipientOperator(keyAlg, contentAlg, encryptedKey);
			}
		};
		recipient.setProvider(KsignProvider.BC);
		byte[] msg = ri.getContent(recipient);
		ASN1ObjectIdentifier oid = ed.getContentEncryptionAlgorithm().getAlgorithm();
		String name = null;
		for (Map.Entry<String, ASN1ObjectIdentifier> e : CIPHERS.entrySet())
			if (e.getValue().equals(oid))
				name = e.getKey();
		if (name == null)
			throw new CMSException("unsupported content encryption: " + oid);
		algo = name;
		Key = cek[0];
		Iv = ASN1OctetString.getInstance(ed.getContentEncryptionAlgorithm().getParameters()).getOctets();
		return msg;
	}

	/** Each signer's certificate (from those embedded, as X509CertificateObject), its signature verified. */
	private static List<X509Certificate> signers(CMSSignedData sd) throws Exception {
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		for (SignerInformation s : sd.getSignerInfos().getSigners()) {
			@SuppressWarnings("unchecked")
			Collection<X509CertificateHolder> found = sd.getCertificates().getMatches(s.getSID());
			if (found.isEmpty())
				throw new CMSException("no certificate for a signer");
			X509CertificateHolder h = found.iterator().next();
			if (!s.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(KsignProvider.BC).build(h)))
				throw new CMSException("signature does not verify");
			certs.add(new X509CertificateObject(new JcaX509CertificateConverter().setProvider(KsignProvider.BC).getCertificate(h)));
		}
		if (certs.isEmpty())
			throw new CMSException("no signer");
		return certs;
	}
}
