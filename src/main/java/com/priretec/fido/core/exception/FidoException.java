package com.priretec.fido.core.exception;

/**
 * A FIDO operation that failed (bad data, wrong key, crypto error).
 */
public class FidoException extends ResponseException {

    public FidoException(String message) {
        super(message);
    }

    public FidoException(String message, Throwable cause) {
        super(message, cause);
    }
}
