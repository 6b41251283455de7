/*
 * Checked exception carrying no message, a given text, or an int error code as its decimal string,
 * so -5 becomes "-5".
 */
package com.dalleria.mvaccine.crypto;

public final class SocketConnectionException extends Exception {

    private static final long serialVersionUID = 1;

    public SocketConnectionException() {
        super();
    }

    public SocketConnectionException(int errCode) {
        super(Integer.toString(errCode));
    }

    public SocketConnectionException(String errMsg) {
        super(errMsg);
    }

}
