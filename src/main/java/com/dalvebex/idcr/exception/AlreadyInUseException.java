/*
 * A CocException that carries only a message; callers catch it by type.
 */
package com.dalvebex.idcr.exception;

public class AlreadyInUseException extends CocException {
    public AlreadyInUseException(String message) {
        super(message);
    }
}
