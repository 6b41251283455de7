/*
 * Maps the engine's result numbers to constants. OK is 0 and every error is negative.
 */
package com.dalvebex.idcr.result;

/**
 * Result codes of the engine (the same numbers as RecognizerCode.CocException).
 */
public enum ResultCode {
    OK(0),
    ERR_FAILED_WITH_UNKNOWN(-1000),
    ERR_LICENSED(-999),
    ERR_LICENSE_CORVERAGE(-998),
    ERR_EXPIRED(-1),
    ERR_NO_MODEL_FILES(-2),
    ERR_FAILED_TO_LOAD_MODELS(-3),
    ERR_NO_IMAGE(-4);

    private final int value;

    ResultCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Searches the constants in order. A number with no constant, for example -5, maps to
     * ERR_FAILED_WITH_UNKNOWN instead of throwing.
     */
    public static ResultCode valueOf(int value) {
        for (ResultCode c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return ERR_FAILED_WITH_UNKNOWN;
    }
}
