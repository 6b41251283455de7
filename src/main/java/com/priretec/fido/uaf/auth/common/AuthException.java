package com.priretec.fido.uaf.auth.common;

/**
 * An authenticator message (TLV) that can't be built or read.
 */
public class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }
}
