/*
 * Stand-in for KSign JCE toolkit's javak.crypto.spec.IvParameterSpec (the real toolkit can't be had).
 */
package javak.crypto.spec;

public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec {

	public IvParameterSpec(byte[] iv) {
		super(iv);
	}
}
