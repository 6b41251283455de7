package com.priretec.fido.uaf.exception;

/**
 * A failed UAF operation with its UAF client error code (FIDO UAF 1.0 ErrorCode).
 */
public class UAFException extends Exception {

    private final int errorCode;

    public UAFException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
