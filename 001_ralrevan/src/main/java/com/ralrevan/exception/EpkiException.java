/*
 * Checked base exception for the three subtypes; Base64 and Dump throw it directly, for example on
 * empty input.
 */
package com.ralrevan.exception;

public class EpkiException extends Exception {
    public EpkiException(String msg) {
        super(msg);
    }
}
