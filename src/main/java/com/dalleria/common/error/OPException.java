package com.dalleria.common.error;

/**
 * SDK error with its result code (the codes of RaonResultCode).
 */
public class OPException extends Exception {

    private final int code;

    public OPException(String message, int code) {
        super(message);
        this.code = code;
    }

    public OPException(String message) {
        this(message, 6000);
    }

    public int getCode() {
        return code;
    }
}
