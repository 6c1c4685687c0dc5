/*
 * Stand-in for KSign JCE toolkit's ksign.jce.util.HexPrint (the real toolkit can't be had):
 * byte array <-> hexadecimal text.
 */
package ksign.jce.util;

public class HexPrint {

	/** Upper-case hex text of the bytes; with {@code space} a blank between bytes. */
	public static String byteArrayToHexString(byte[] data, boolean space) {
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (space && i > 0)
				sb.append(' ');
			sb.append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}

	/** Bytes of hex text (either case); like the toolkit, it doesn't refuse other text. */
	public static byte[] hexStringToByteArray(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
		return out;
	}
}
