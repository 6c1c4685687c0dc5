package com.ralrevan.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import com.ralrevan.V3Test;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.test.TestPki;
import com.ralrevan.util.Base64;
import com.ralrevan.util.BinString;
import com.ralrevan.util.Dump;

class CryptoTest extends V3Test {

	/**
	 * 40 bytes, which is more than one block for every cipher. PKCS5 pads it to 48 bytes, a full
	 * extra block for the 8-byte DES blocks.
	 */
	private static final byte[] MSG = "EPKI v3 cipher test, longer than a block".getBytes();

	/**
	 * A fresh instance decrypts, so no state left over from encryption can help. The ciphertext is
	 * returned for comparison with an independent reference.
	 */
	private static byte[] roundTrip(String alg, Key enc, Key dec) throws Exception {
		Cipher c = Cipher.getInstance(alg);
		c.init(Cipher.ENCRYPT_MODE, enc);
		byte[] ct = c.doFinal(MSG);
		c = Cipher.getInstance(alg);
		c.init(Cipher.DECRYPT_MODE, dec);
		assertArrayEquals(MSG, c.doFinal(ct));
		return ct;
	}

	@Test
	void symmetricCiphersWithGeneratedKeys() throws Exception {
		for (String alg : new String[] { "SEED", "ARIA", "DES", "3DES" }) {
			SecretKey key = KeyGenerator.getInstance(alg).generateKey();
			// The JCE names 3DES "DESede".
			String jce = alg.equals("3DES") ? "DESede" : alg;
			javax.crypto.Cipher bc = javax.crypto.Cipher.getInstance(jce + "/CBC/PKCS5Padding", new BouncyCastleProvider());
			// The reference uses CBC/PKCS5 with the key's own IV. A match on the bare name shows
			// that this is its default mode, padding and IV.
			bc.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getKey(), jce), new IvParameterSpec(key.getIV()));
			byte[] expected = bc.doFinal(MSG);
			assertArrayEquals(expected, roundTrip(alg, key, key), alg);
			assertArrayEquals(expected, roundTrip(alg + "/CBC/PKCS5", key, key), alg);
			bc = javax.crypto.Cipher.getInstance(jce + "/ECB/PKCS5Padding", new BouncyCastleProvider());
			// ECB takes no IV, so the reference is built from the key bytes alone.
			bc.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getKey(), jce));
			assertArrayEquals(bc.doFinal(MSG), roundTrip(alg + "/ECB/PKCS5", key, key), alg);
		}
	}

	@Test
	void rsaWithPublicAndPrivateKey() throws Exception {
		TestPki.User u = pki.user("rsa");
		byte[] ct = roundTrip("RSA", new PublicKey("RSA", "2048", u.keys.getPublic().getEncoded()),
				new PrivateKey("RSA", "2048", u.pkcs8));
		// The JDK decrypts with PKCS#1 v1.5 padding. Success shows that encrypting with the public
		// key used that padding.
		javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		jdk.init(javax.crypto.Cipher.DECRYPT_MODE, u.keys.getPrivate());
		assertArrayEquals(MSG, jdk.doFinal(ct));
	}

	@Test
	void cipherRefusals() throws Exception {
		SecretKey aria = KeyGenerator.getInstance("ARIA").generateKey();
		Cipher seed = Cipher.getInstance("SEED");
		// Refused: a key of another algorithm, a null key, a mode other than encrypt or decrypt,
		// null input, a secret key for RSA, and unknown or empty names.
		assertThrows(EpkiException.class, () -> seed.init(Cipher.ENCRYPT_MODE, aria));
		assertThrows(EpkiException.class, () -> seed.init(Cipher.ENCRYPT_MODE, null));
		assertThrows(EpkiException.class, () -> seed.init(3, KeyGenerator.getInstance("SEED").generateKey()));
		seed.init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("SEED").generateKey());
		assertThrows(EpkiException.class, () -> seed.doFinal(null));
		assertThrows(EpkiException.class, () -> Cipher.getInstance("RSA").init(Cipher.ENCRYPT_MODE, aria));
		assertThrows(EpkiException.class, () -> Cipher.getInstance("NOSUCH"));
		assertThrows(EpkiException.class, () -> Cipher.getInstance(""));
	}

	@Test
	void macGeneratesAndVerifies() throws Exception {
		byte[] key = new Random().generateRandom(20);
		for (String alg : new String[] { "SHA1HMAC", "SHA256HMAC" }) {
			javax.crypto.Mac jdk = javax.crypto.Mac.getInstance(alg.startsWith("SHA1") ? "HmacSHA1" : "HmacSHA256");
			jdk.init(new SecretKeySpec(key, "HMAC"));
			Mac mac = Mac.getInstance(alg);
			mac.init(key);
			byte[] m = mac.generate(MSG);
			assertArrayEquals(jdk.doFinal(MSG), m);
			mac.verify(MSG, m);
			// The lambda below sees this flipped bit, because it captures the array, not a copy.
			m[0] ^= 1;
			assertThrows(EpkiException.class, () -> mac.verify(MSG, m));
			// The password form is keyed by the password's bytes, so the JDK reference is keyed
			// with "pass" the same way.
			jdk.init(new SecretKeySpec("pass".getBytes(), "HMAC"));
			byte[] s = mac.generate("pass", MSG);
			assertArrayEquals(jdk.doFinal(MSG), s);
			mac.verify("pass", MSG, s);
			assertThrows(EpkiException.class, () -> mac.verify("pass2", MSG, s));
		}
		assertThrows(EpkiException.class, () -> Mac.getInstance("MD5HMAC"));
	}

	@Test
	void messageDigests() throws Exception {
		byte[] abc = "abc".getBytes();
		// Fixed expected digests of "abc". A wrong name-to-algorithm mapping cannot reproduce
		// them.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(MessageDigest.getInstance("SHA1").digest(abc)));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				Hex.toHexString(MessageDigest.getInstance("SHA256").digest(abc)));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Hex.toHexString(MessageDigest.getInstance("MD5").digest(abc)));
		// Empty input is refused rather than digested.
		assertThrows(EpkiException.class, () -> MessageDigest.getInstance("SHA1").digest(new byte[0]));
		assertThrows(EpkiException.class, () -> MessageDigest.getInstance("NOSUCH"));
	}

	@Test
	void randomAndUtils() throws Exception {
		Random r = new Random();
		assertEquals(32, r.generateRandom(32).length);
		// Two independent 16-byte draws collide with probability 2^-128.
		assertFalse(Arrays.equals(r.generateRandom(16), r.generateRandom(16)));
		assertThrows(EpkiException.class, () -> r.generateRandom(0));
		Base64 b64 = new Base64();
		assertEquals("YWJj", b64.encode("abc".getBytes()));
		// decode skips the embedded newline.
		assertArrayEquals("abc".getBytes(), b64.decode("YW\nJj"));
		// Encoding an empty array is refused.
		assertThrows(EpkiException.class, () -> b64.encode(new byte[0]));
		// encode writes upper-case hex, and decode also accepts lower case.
		assertEquals("00AB", new BinString().encode(new byte[] { 0, (byte) 0xab }));
		assertArrayEquals(new byte[] { 0, (byte) 0xab }, new BinString().decode("00ab"));
		// A dump row is a six-digit offset, a dash, the hex bytes, then "| " and the text.
		assertTrue(Dump.toHexString("abc".getBytes(), 0, 3).startsWith("000000-61 62 63 "));
		assertTrue(Dump.toHexString("abc".getBytes(), 0, 3).trim().endsWith("| abc"));
		assertThrows(EpkiException.class, () -> Dump.dump("abc".getBytes(), 8));
	}
}
