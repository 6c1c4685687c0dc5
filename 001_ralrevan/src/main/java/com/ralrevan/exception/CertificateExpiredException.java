/*
 * Message-only checked exception that callers can catch apart from other EpkiException subtypes.
 */
package com.ralrevan.exception;

public class CertificateExpiredException extends EpkiException {
    public CertificateExpiredException(String msg) {
        super(msg);
    }
}
