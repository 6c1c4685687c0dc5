/*
 * Checked exception that carries only a message, and can be caught by itself or as EpkiException.
 */
package com.ralrevan.exception;

public class CRLException extends EpkiException {
    public CRLException(String msg) {
        super(msg);
    }
}
