/*
 * A CocException that carries only a message; handlers distinguish it by type.
 */
package com.dalvebex.idcr.exception;

public class UnavailableException extends CocException {
    public UnavailableException(String message) {
        super(message);
    }
}
