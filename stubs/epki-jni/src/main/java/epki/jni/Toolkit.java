/*
 * Stand-in for the native toolkit libepki_jni (the real one can't be had): the Java half to which
 * epki_jni.c hands the v2 toolkit calls other than certificates (those are Certs). The work is done
 * by the KSign JCE stand-in (provider "Ksign", javak ciphers and MACs, PKCS5, PKCS7, VID) and the JDK.
 * Algorithm ids are the toolkit's own, those v2's Algorithm.code2id gives. A v2 key is handed back
 * as its parts {algorithm, key length, key bytes}, which epki_jni.c makes into the v2 object.
 */
package epki.jni;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javak.crypto.Cipher;
import javak.crypto.Mac;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;
import ksign.jce.provider.pkcs.PKCS5;
import ksign.jce.provider.pkcs.PKCS7;
import ksign.jce.provider.pkcs.VID;
import ksign.jce.util.Base64;
import ksign.jce.util.HexPrint;
import ksign.jce.util.JCEUtil;

public final class Toolkit {

	static final String PROVIDER = "Ksign";

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final int PAD_PKCS5 = 1;
	private static final int PAD_SSL = 2;
	private static final int PAD_NONE = 3;

	private Toolkit() {
	}

	/** EpkiApi._setWorkDir: starts the toolkit (the "Ksign" provider); the work directory must exist. */
	public static void setWorkDir(String workDir) throws Exception {
		if (!new File(workDir).isDirectory())
			throw new Exception("The workDir (" + workDir + ") does not exist.");
		JCEUtil.initProvider();
	}

	public static String base64Encode(byte[] src) {
		return Base64.encode2(src);
	}

	public static byte[] base64Decode(String src) {
		return Base64.decode(src);
	}

	public static byte[] random(int len) {
		byte[] out = new byte[len];
		RANDOM.nextBytes(out);
		return out;
	}

	public static byte[] digest(int id, byte[] input) throws Exception {
		String alg;
		switch (id) {
		case 1: alg = "SHA1"; break;
		case 2: alg = "MD5"; break;
		case 4: alg = "SHA256"; break;
		case 3: throw unsupported("HAS160");
		default: throw new Exception("Unknown hash algorithm id (" + id + ").");
		}
		return MessageDigest.getInstance(alg, PROVIDER).digest(input);
	}

	public static byte[] mac(int id, byte[] key, byte[] input) throws Exception {
		String alg;
		switch (id) {
		case 1: alg = "HMACSHA1"; break;
		case 2: alg = "HMACMD5"; break;
		case 3: alg = "HMACSHA256"; break;
		default: throw new Exception("Unknown mac algorithm id (" + id + ").");
		}
		Mac mac = Mac.getInstance(alg, PROVIDER);
		mac.init(new SecretKeySpec(key, alg));
		return mac.doFinal(input);
	}

	public static void macVerify(int id, byte[] key, byte[] input, byte[] mac) throws Exception {
		if (!MessageDigest.isEqual(mac(id, key, input), mac))
			throw new Exception("failed to verify mac.");
	}

	/** KeyGenerator._generateKey: {key, IV} of the cipher's lengths. */
	public static byte[][] generateKey(int id) {
		String alg = cipherName(id);
		return new byte[][] { random(alg.equals("DES") ? 8 : alg.equals("DESede") ? 24 : 16), random(blockSize(alg)) };
	}

	/** Cipher._encrypt/_decrypt: CBC with the given IV; pad 1 PKCS5, 2 SSL, 3 none. */
	public static byte[] cipher(boolean encrypt, int id, byte[] key, byte[] iv, byte[] input, int pad) throws Exception {
		if (pad != PAD_PKCS5 && pad != PAD_SSL && pad != PAD_NONE)
			throw new Exception("Unknown padding (" + pad + ").");
		String alg = cipherName(id);
		Cipher c = Cipher.getInstance(alg + "/CBC/" + (pad == PAD_PKCS5 ? "PKCS5Padding" : "NoPadding"), PROVIDER);
		c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
		if (pad != PAD_SSL)
			return c.doFinal(input);
		// SSL padding: p bytes of value p, then the pad length p
		int bs = blockSize(alg);
		if (encrypt) {
			int p = bs - 1 - input.length % bs;
			byte[] padded = Arrays.copyOf(input, input.length + p + 1);
			Arrays.fill(padded, input.length, padded.length, (byte) p);
			return c.doFinal(padded);
		}
		byte[] out = c.doFinal(input);
		int p = out.length == 0 ? -1 : out[out.length - 1] & 0xff;
		boolean ok = p >= 0 && p < bs && p < out.length;
		for (int i = out.length - 1 - p; ok && i < out.length; i++)
			ok = out[i] == (byte) p;
		if (!ok)
			throw new Exception("Invalid SSL padding.");
		return Arrays.copyOf(out, out.length - p - 1);
	}

	/** Pkcs5._encrypt: the PKCS#8 bytes encrypted with the password under the cipher of the id. */
	public static byte[] pkcs5Encrypt(byte[] priKey, String passwd, int id) throws Exception {
		return PKCS5.PKCS5EncodeForPrivateKey(priKey, passwd.toCharArray(), cipherName(id));
	}

	/** Pkcs5._decrypt: the parts of a v2 PrivateKey. */
	public static Object[] pkcs5Decrypt(byte[] encPriKey, String passwd) throws Exception {
		PrivateKey key = PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(encPriKey), passwd.toCharArray());
		return keyParts(key, key.getEncoded());
	}

	/** PrivateKey._getRandomForVID: the VID random R held in the PKCS#8 attributes. */
	public static byte[] randomForVID(byte[] priKey) throws Exception {
		return HexPrint.hexStringToByteArray(VID.getRFromPrivateKey(privateKey(priKey)));
	}

	/** EnvelopedData._develop: {content, algorithm (a name v2's Cipher takes), key, IV}. */
	public static synchronized Object[] develop(byte[] envData, byte[] cert, byte[] priKey) throws Exception {
		byte[] msg = PKCS7.verifyPKCS7CMS(new ByteArrayInputStream(envData), Certs.parse(cert), privateKey(priKey));
		String alg = PKCS7.algo.equalsIgnoreCase("DESEDE") ? "3DES" : PKCS7.algo.toUpperCase();
		return new Object[] { msg, alg, PKCS7.Key, PKCS7.Iv };
	}

	/** SignedData._verify (every signer checked): {content, signer count, embedded certificates (DER)}. */
	public static Object[] verify(byte[] signedData) throws Exception {
		byte[] msg = PKCS7.verifyPKCS7(new ByteArrayInputStream(signedData), null, null, null);
		Certificate[] certs = PKCS7.getCertsForPKCS7(new ByteArrayInputStream(signedData));
		byte[][] der = new byte[certs.length][];
		for (int i = 0; i < certs.length; i++)
			der[i] = certs[i].getEncoded();
		int count = PKCS7.getSignerInfosForPKCS7(new ByteArrayInputStream(signedData)).getSize();
		return new Object[] { msg, count, der };
	}

	static PrivateKey privateKey(byte[] pkcs8) throws Exception {
		return KeyFactory.getInstance("RSA", PROVIDER).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}

	/** {algorithm, key length in bits, key bytes} of a v2 PublicKey or PrivateKey. */
	static Object[] keyParts(Key key, byte[] bytes) {
		String bits = key instanceof RSAKey ? Integer.toString(((RSAKey) key).getModulus().bitLength()) : "";
		return new Object[] { key.getAlgorithm(), bits, bytes };
	}

	/** JCE name of a toolkit cipher id: DES 0x10, 3DES 0x20, SEED 0x30, ARIA 0x50. */
	private static String cipherName(int id) {
		switch (id) {
		case 0x10: return "DES";
		case 0x20: return "DESede";
		case 0x30: return "SEED";
		case 0x50: return "ARIA";
		case 0x40: throw unsupported("NEAT");
		case 0x60: throw unsupported("NES");
		default: throw new IllegalArgumentException("Unknown cipher algorithm id (" + id + ").");
		}
	}

	private static int blockSize(String alg) {
		return alg.startsWith("DES") ? 8 : 16;
	}

	private static IllegalArgumentException unsupported(String alg) {
		return new IllegalArgumentException("The algorithm " + alg + " is not supported by this toolkit.");
	}
}
