/*
 * Stand-in for KSign JCE toolkit's javak.crypto.spec.SecretKeySpec (the real toolkit can't be had).
 */
package javak.crypto.spec;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec {

	private static final long serialVersionUID = 1L;

	public SecretKeySpec(byte[] key, String algorithm) {
		super(key, algorithm);
	}
}
