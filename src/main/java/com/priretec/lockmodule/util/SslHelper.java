package com.priretec.lockmodule.util;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * TLS set-up for HttpRequestThread: the platform's default trust (system CAs).
 */
class SslHelper {

    /** ERRORCODE of a request that ended in an exception. */
    static final int ERROR_CODE = -1;

    /** The address of the request in progress. */
    static String currentUrl;

    static SSLContext createSslContext(Context context) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        return sslContext;
    }
}
