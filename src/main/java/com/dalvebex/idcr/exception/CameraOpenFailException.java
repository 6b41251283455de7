package com.dalvebex.idcr.exception;

/**
 * The camera service could not be reached. Unchecked: it is thrown from camera calls that declare
 * nothing.
 */
public class CameraOpenFailException extends RuntimeException {
    public CameraOpenFailException(String message) {
        super(message);
    }
}
