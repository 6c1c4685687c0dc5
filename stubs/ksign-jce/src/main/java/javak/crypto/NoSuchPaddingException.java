/*
 * Stand-in for KSign JCE toolkit's javak.crypto.NoSuchPaddingException (the real toolkit can't be had).
 */
package javak.crypto;

import java.security.GeneralSecurityException;

public class NoSuchPaddingException extends GeneralSecurityException {

	private static final long serialVersionUID = 1L;

	public NoSuchPaddingException(String msg) {
		super(msg);
	}
}
