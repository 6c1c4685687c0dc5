package com.ralrevan.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import com.ralrevan.V2Test;
import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.Base64;

class CryptoTest extends V2Test {

	private static final byte[] ABC = "abc".getBytes();

	@Test
	void base64RoundTrip() throws Exception {
		assertEquals("YWJj", new Base64().encode(ABC));
		assertArrayEquals(ABC, new Base64().decode("YWJj"));
	}

	@Test
	void random() throws Exception {
		byte[] a = new Random().generateRandom(32);
		assertEquals(32, a.length);
		assertFalse(Arrays.equals(a, new Random().generateRandom(32)));
	}

	@Test
	void digests() throws Exception {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(MessageDigest.getInstance("SHA1").digest(ABC)));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(MessageDigest.getInstance("MD5").digest(ABC)));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				hex(MessageDigest.getInstance("SHA256").digest(ABC)));
		MessageDigest has160 = MessageDigest.getInstance("HAS160");
		assertTrue(assertThrows(EpkiException.class, () -> has160.digest(ABC)).getMessage().contains("HAS160"));
	}

	@Test
	void macGenerateAndVerify() throws Exception {
		byte[] key = "mac-key".getBytes();
		String[][] algs = { { "SHA1HMAC", "HmacSHA1" }, { "MD5HMAC", "HmacMD5" }, { "SHA256HMAC", "HmacSHA256" } };
		for (String[] alg : algs) {
			Mac mac = Mac.getInstance(alg[0]);
			mac.init(key);
			byte[] tag = mac.generate(ABC);
			javax.crypto.Mac jdk = javax.crypto.Mac.getInstance(alg[1]);
			jdk.init(new SecretKeySpec(key, alg[1]));
			assertArrayEquals(jdk.doFinal(ABC), tag, alg[0]);
			mac.verify(ABC, tag);
			byte[] changed = tag.clone();
			changed[3] ^= 1;
			assertThrows(EpkiException.class, () -> mac.verify(ABC, changed), alg[0]);
		}
	}

	/** Round trips with keys from KeyGenerator; BouncyCastle's CBC cipher of the same name reads the ciphertext. */
	@Test
	void keyGeneratorAndCipher() throws Exception {
		String[][] algs = { { "SEED", "SEED", "16" }, { "ARIA", "ARIA", "16" }, { "DES", "DES", "8" }, { "3DES", "DESede", "24" } };
		byte[] data = "0123456789abcdef0123456789ABCDEF".getBytes();
		for (String[] alg : algs) {
			for (String pad : new String[] { "PKCS5", "SSL", "NONE" }) {
				SecretKey key = KeyGenerator.getInstance(alg[0]).generateKey();
				assertEquals(Integer.parseInt(alg[2]), key.getKey().length);
				byte[] in = pad.equals("NONE") ? data : Arrays.copyOf(data, 21);
				Cipher cipher = Cipher.getInstance(alg[0] + "/" + pad);
				cipher.init(Cipher.ENCRYPT_MODE, key);
				byte[] enc = cipher.doFinal(in);
				cipher = Cipher.getInstance(alg[0] + "/" + pad);
				cipher.init(Cipher.DECRYPT_MODE, key);
				assertArrayEquals(in, cipher.doFinal(enc), alg[0] + "/" + pad);

				javax.crypto.Cipher bc = javax.crypto.Cipher.getInstance(alg[1] + "/CBC/NoPadding", BC);
				bc.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key.getKey(), alg[1]),
						new IvParameterSpec(key.getIV()));
				byte[] plain = bc.doFinal(enc);
				assertArrayEquals(in, Arrays.copyOf(plain, in.length));
				int padLen = plain.length - in.length;
				byte[] padding = new byte[padLen];
				Arrays.fill(padding, (byte) (pad.equals("SSL") ? padLen - 1 : padLen));
				assertArrayEquals(padding, Arrays.copyOfRange(plain, in.length, plain.length), alg[0] + "/" + pad);
				assertEquals(pad.equals("NONE"), padLen == 0);
			}
		}
	}

	@Test
	void neatAndNesRefused() throws Exception {
		KeyGenerator neat = KeyGenerator.getInstance("NEAT");
		assertTrue(assertThrows(EpkiException.class, neat::generateKey).getMessage().contains("NEAT"));
		Cipher nes = Cipher.getInstance("NES");
		nes.init(Cipher.ENCRYPT_MODE, new SecretKey("NES", new byte[16], new byte[16]));
		assertTrue(assertThrows(EpkiException.class, () -> nes.doFinal(ABC)).getMessage().contains("NES"));
	}

	private static String hex(byte[] b) {
		return HexFormat.of().formatHex(b);
	}
}
