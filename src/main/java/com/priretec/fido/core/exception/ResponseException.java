package com.priretec.fido.core.exception;

/**
 * An authenticator command or response that can't be read or built. FidoException (bad data, wrong
 * key, crypto error) is one kind of it, so a caller can catch both under this name.
 */
public class ResponseException extends Exception {

    public ResponseException(String message) {
        super(message);
    }

    public ResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
