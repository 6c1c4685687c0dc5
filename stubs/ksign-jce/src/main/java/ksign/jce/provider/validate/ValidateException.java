/*
 * Stand-in for KSign JCE toolkit's ksign.jce.provider.validate.ValidateException (the real toolkit can't be had).
 */
package ksign.jce.provider.validate;

public class ValidateException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidateException(String msg) {
		super(msg);
	}

	public ValidateException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
