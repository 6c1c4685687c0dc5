/*
 * Stand-in for KSign JCE toolkit's ksign.jce.util.Base64 (the real toolkit can't be had):
 * Base64 over the JDK's codec.
 */
package ksign.jce.util;

public class Base64 {

	/** Base64 text without line breaks. */
	public static String encode2(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** Decodes Base64 text; whitespace and line breaks are ignored. */
	public static byte[] decode(String data) {
		return java.util.Base64.getDecoder().decode(data.replaceAll("\\s", ""));
	}
}
