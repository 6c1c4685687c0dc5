/*
 * Stand-in for KSign JCE toolkit's ksign.jce.provider.pkcs.PKCS5 (the real toolkit can't be had):
 * password-encrypted private keys (PKCS#8 EncryptedPrivateKeyInfo). Reads PBES2 (and the other
 * schemes BouncyCastle reads) and the KISA scheme seedCBCWithSHA1 (1.2.410.200004.1.15: PBKDF1-SHA1,
 * key DK[0..16), IV the first 16 bytes of SHA1(DK[16..20))). Writes SEED with that KISA scheme, as
 * EPKI key files have it, and ARIA, DES, 3DES (DESEDE) with PBES2 (PBKDF2) over the cipher's CBC OID.
 * The crypto is BouncyCastle's.
 */
package ksign.jce.provider.pkcs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nsri.NSRIObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.operator.DefaultSecretKeySizeProvider;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.SecretKeySizeProvider;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.bouncycastle.util.io.Streams;

import ksign.jce.provider.KsignProvider;

public class PKCS5 {

	/** KISA seedCBCWithSHA1: parameters SEQUENCE { salt OCTET STRING, iterations INTEGER }. */
	private static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");

	/** BouncyCastle's key sizes, plus ARIA-128-CBC which it lacks. */
	private static final SecretKeySizeProvider KEY_SIZES = new SecretKeySizeProvider() {
		public int getKeySize(AlgorithmIdentifier alg) {
			return getKeySize(alg.getAlgorithm());
		}

		public int getKeySize(ASN1ObjectIdentifier oid) {
			return NSRIObjectIdentifiers.id_aria128_cbc.equals(oid) ? 128 : DefaultSecretKeySizeProvider.INSTANCE.getKeySize(oid);
		}
	};

	/** Reads a PKCS#8 EncryptedPrivateKeyInfo (PBES2, or KISA seedCBCWithSHA1) and decrypts it. */
	public static PrivateKey PKCS5DecodeForPrivateKey(InputStream in, char[] password) throws Exception {
		EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.getInstance(Streams.readAll(in));
		AlgorithmIdentifier alg = info.getEncryptionAlgorithm();
		byte[] pkcs8;
		if (SEED_CBC_WITH_SHA1.equals(alg.getAlgorithm())) {
			PBEParameter p = PBEParameter.getInstance(alg.getParameters());
			pkcs8 = seed(Cipher.DECRYPT_MODE, password, p.getSalt(), p.getIterationCount().intValue(), info.getEncryptedData());
		} else {
			pkcs8 = Streams.readAll(new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(KsignProvider.BC)
					.setKeySizeProvider(KEY_SIZES).build(password).get(alg)
					.getInputStream(new ByteArrayInputStream(info.getEncryptedData())));
		}
		return KeyFactory.getInstance("RSA", KsignProvider.PROVIDER_NAME).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}

	/** Encrypts the PKCS#8 bytes, unchanged, under the named cipher (SEED, ARIA, DES, 3DES/DESEDE). */
	public static byte[] PKCS5EncodeForPrivateKey(byte[] pkcs8, char[] password, String algorithm) throws Exception {
		String name = algorithm.toUpperCase();
		if (name.equals("SEED")) {
			byte[] salt = new byte[8];
			new SecureRandom().nextBytes(salt);
			return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(SEED_CBC_WITH_SHA1, new PBEParameter(salt, 2048)),
					seed(Cipher.ENCRYPT_MODE, password, salt, 2048, pkcs8)).getEncoded();
		}
		ASN1ObjectIdentifier cbc = name.equals("ARIA") ? NSRIObjectIdentifiers.id_aria128_cbc
				: name.equals("DES") ? OIWObjectIdentifiers.desCBC
				: name.equals("3DES") || name.equals("DESEDE") ? PKCSObjectIdentifiers.des_EDE3_CBC : null;
		if (cbc == null)
			throw new NoSuchAlgorithmException("no private key encryption with " + algorithm);
		OutputEncryptor enc = new JcePKCSPBEOutputEncryptorBuilder(cbc).setProvider(KsignProvider.BC)
				.setKeySizeProvider(KEY_SIZES).build(password);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (OutputStream o = enc.getOutputStream(out)) {
			o.write(pkcs8);
		}
		return new EncryptedPrivateKeyInfo(enc.getAlgorithmIdentifier(), out.toByteArray()).getEncoded();
	}

	/** seedCBCWithSHA1: DK = PBKDF1-SHA1(password, salt, iterations), SEED/CBC key DK[0..16), IV SHA1(DK[16..20))[0..16). */
	private static byte[] seed(int mode, char[] password, byte[] salt, int iterations, byte[] data) throws Exception {
		PKCS5S1ParametersGenerator kdf = new PKCS5S1ParametersGenerator(new SHA1Digest());
		kdf.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password), salt, iterations);
		byte[] dk = ((KeyParameter) kdf.generateDerivedParameters(160)).getKey();
		byte[] iv = MessageDigest.getInstance("SHA1", KsignProvider.BC).digest(Arrays.copyOfRange(dk, 16, 20));
		Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", KsignProvider.BC);
		c.init(mode, new SecretKeySpec(dk, 0, 16, "SEED"), new IvParameterSpec(iv, 0, 16));
		return c.doFinal(data);
	}
}
