/*
 * Checked EpkiException subtype that holds just the message text it is given.
 */
package com.ralrevan.exception;

public class CertificateRevokedException extends EpkiException {
    public CertificateRevokedException(String msg) {
        super(msg);
    }
}
