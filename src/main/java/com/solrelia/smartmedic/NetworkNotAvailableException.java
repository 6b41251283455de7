/*
 * Checked exception holding only a message, declared by ConfigDao.save.
 */
package com.solrelia.smartmedic;

public class NetworkNotAvailableException extends Exception {
    public NetworkNotAvailableException(String message) {
        super(message);
    }
}
