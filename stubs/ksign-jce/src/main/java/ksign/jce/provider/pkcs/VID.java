/*
 * Stand-in for KSign JCE toolkit's ksign.jce.provider.pkcs.VID (the real toolkit can't be had):
 * the KISA identity check (VID), read with BouncyCastle's ASN.1.
 * SubjectAltName otherName 1.2.410.200004.10.1.1 = SEQUENCE { realName UTF8String, userInfos SEQUENCE OF
 * SEQUENCE { SEQUENCE { hashAlg [0] EXPLICIT AlgorithmIdentifier OPTIONAL (SHA-1), virtualRegNum OCTET STRING },
 * OID 1.2.410.200004.10.1.1.1 } }, virtualRegNum = h(h(DER(SEQUENCE { idn PrintableString, R BIT STRING }))).
 * The random R is the PKCS#8 attribute 1.2.410.200004.10.1.1.3 (a BIT STRING).
 */
package ksign.jce.provider.pkcs;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

import ksign.jce.provider.KsignProvider;
import ksign.jce.util.HexPrint;

public class VID {

	private static final ASN1ObjectIdentifier VID_OID = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");
	private static final ASN1ObjectIdentifier USER_INFO = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1");
	private static final ASN1ObjectIdentifier RANDOM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

	/** true when the certificate's VID (SubjectAltName otherName) matches idn and random. */
	public static boolean validCertVID(X509Certificate cert, byte[] random, char[] idn) throws Exception {
		byte[] idnR = new DERSequence(new ASN1Encodable[] { new DERPrintableString(new String(idn)),
				new DERBitString(random) }).getEncoded();
		boolean found = false;
		for (ASN1Encodable info : userInfos(cert)) {
			ASN1Sequence userInfo = ASN1Sequence.getInstance(info);
			if (!USER_INFO.equals(userInfo.getObjectAt(1)))
				continue;
			ASN1Sequence vid = ASN1Sequence.getInstance(userInfo.getObjectAt(0));
			AlgorithmIdentifier hashAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
			if (vid.size() > 1)
				hashAlg = AlgorithmIdentifier.getInstance(ASN1TaggedObject.getInstance(vid.getObjectAt(0)).getExplicitBaseObject());
			MessageDigest md = MessageDigest.getInstance(hashAlg.getAlgorithm().getId(), KsignProvider.BC);
			byte[] vrn = ASN1OctetString.getInstance(vid.getObjectAt(vid.size() - 1)).getOctets();
			if (MessageDigest.isEqual(vrn, md.digest(md.digest(idnR))))
				return true;
			found = true;
		}
		if (!found)
			throw new IllegalArgumentException("the certificate holds no VID user info");
		return false;
	}

	/** The VID random R held in the private key's PKCS#8 attributes, in hex. */
	public static String getRFromPrivateKey(PrivateKey key) throws Exception {
		ASN1Set attributes = PrivateKeyInfo.getInstance(key.getEncoded()).getAttributes();
		if (attributes != null) {
			for (ASN1Encodable a : attributes) {
				Attribute attribute = Attribute.getInstance(a);
				if (RANDOM.equals(attribute.getAttrType()))
					return HexPrint.byteArrayToHexString(
							DERBitString.getInstance(attribute.getAttrValues().getObjectAt(0)).getBytes(), false);
			}
		}
		throw new IllegalArgumentException("the private key holds no VID random");
	}

	/** userInfos of the VID otherName in the certificate's SubjectAltName; throws when there is none. */
	private static ASN1Sequence userInfos(X509Certificate cert) throws Exception {
		byte[] san = cert.getExtensionValue(Extension.subjectAlternativeName.getId());
		if (san == null)
			throw new IllegalArgumentException("the certificate has no SubjectAltName");
		GeneralNames names = GeneralNames.getInstance(ASN1OctetString.getInstance(san).getOctets());
		for (GeneralName gn : names.getNames()) {
			if (gn.getTagNo() != GeneralName.otherName)
				continue;
			ASN1Sequence otherName = ASN1Sequence.getInstance(gn.getName());
			if (!VID_OID.equals(otherName.getObjectAt(0)))
				continue;
			ASN1Sequence vid = ASN1Sequence.getInstance(ASN1TaggedObject.getInstance(otherName.getObjectAt(1)).getExplicitBaseObject());
			return ASN1Sequence.getInstance(vid.getObjectAt(1));
		}
		throw new IllegalArgumentException("the certificate holds no VID");
	}
}
