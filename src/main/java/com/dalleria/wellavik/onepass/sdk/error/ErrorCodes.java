/*
 * Exception type for UAF operations, with short status codes and getMessage, which turns a code
 * into the text of its constant name.
 */
package com.dalleria.wellavik.onepass.sdk.error;

/**
 * An error of a UAF operation, and the texts of the UAF client's error codes (FIDO UAF 1.0).
 */
public class ErrorCodes extends Exception {

    public static final short NO_ERROR = 0x00;
    public static final short WAIT_USER_ACTION = 0x01;
    public static final short INSECURE_TRANSPORT = 0x02;
    public static final short USER_CANCELLED = 0x03;
    public static final short UNSUPPORTED_VERSION = 0x04;
    public static final short NO_SUITABLE_AUTHENTICATOR = 0x05;
    public static final short PROTOCOL_ERROR = 0x06;
    public static final short UNTRUSTED_FACET_ID = 0x07;
    /**
     * 0xFF fits in a short as 255, so it does not clash with the other codes.
     */
    public static final short ERROR = 0xFF;

    public ErrorCodes(String message) {
        super(message);
    }

    /**
     * For example getMessage((short) 6) returns "PROTOCOL_ERROR", and any code from 8 to 254
     * returns "UNKNOWN".
     */
    public static String getMessage(short code) {
        switch (code) {
            case NO_ERROR: return "NO_ERROR";
            case WAIT_USER_ACTION: return "WAIT_USER_ACTION";
            case INSECURE_TRANSPORT: return "INSECURE_TRANSPORT";
            case USER_CANCELLED: return "USER_CANCELLED";
            case UNSUPPORTED_VERSION: return "UNSUPPORTED_VERSION";
            case NO_SUITABLE_AUTHENTICATOR: return "NO_SUITABLE_AUTHENTICATOR";
            case PROTOCOL_ERROR: return "PROTOCOL_ERROR";
            case UNTRUSTED_FACET_ID: return "UNTRUSTED_FACET_ID";
            default: return "UNKNOWN";
        }
    }
}
