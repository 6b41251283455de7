package com.dalvebex.idcr.exception;

/**
 * Base of the engine's checked exceptions.
 */
public class CocException extends Exception {
    public CocException(String message) {
        super(message);
    }
}
