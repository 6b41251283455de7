/*
 * Hands each certificate check to the platform's default X509 trust manager, so client and server
 * chains are accepted or rejected exactly as the default would do.
 */
package com.priretec.lockmodule.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Server-certificate check for TrustSocketFactory: the platform's default trust (system CAs),
 * as SslHelper uses.
 */
public class CertTrustManager implements X509TrustManager {

    private final X509TrustManager systemTrust;

    public CertTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trust store.
        factory.init((KeyStore) null);
        // Takes the first trust manager the factory returns; if it is not an X509TrustManager, the
        // cast throws ClassCastException.
        systemTrust = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrust.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrust.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return systemTrust.getAcceptedIssuers();
    }
}
