/*
 * A CocException that carries only a message; it is told apart by type alone.
 */
package com.dalvebex.idcr.exception;

public class NotInitializedException extends CocException {
    public NotInitializedException(String message) {
        super(message);
    }
}
