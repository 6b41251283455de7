/*
 * Adapts an SSLContext built around a single CertTrustManager into an SSLSocketFactory. The
 * constructor initializes the context with that manager, no key manager array and a new
 * SecureRandom. Each createSocket overload then delegates to the context's own socket factory, so
 * sockets follow its trust decisions. getSslContext exposes the same context to callers that need
 * it directly.
 */
package com.priretec.lockmodule.util;

import com.priretec.lockmodule.PatternStrings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TrustSocketFactory extends SSLSocketFactory {

    private SSLContext sslContext = null;

    public TrustSocketFactory(CertTrustManager trustManager, String cn) throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        // getInstance throws NoSuchAlgorithmException if the platform lacks the requested
        // protocol.
        sslContext = SSLContext.getInstance(PatternStrings.unscramble(""));
        // Only the trust manager is supplied; the key manager array is null and is left for the
        // platform to resolve.
        sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
    }


    public SSLContext getSslContext() {
        return sslContext;
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean flag)
            throws IOException {
        // Layers TLS over an already connected socket; when flag is true, closing the new socket
        // also closes the wrapped one.
        return sslContext.getSocketFactory().createSocket(socket, s, i, flag);
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        return sslContext.getSocketFactory().createSocket(s, i);
    }

    @Override
    public Socket createSocket(InetAddress address, int i) throws IOException {
        return sslContext.getSocketFactory().createSocket(address, i);
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress address, int j)
            throws IOException {
        return sslContext.getSocketFactory().createSocket(s, i, address, j);
    }

    @Override
    public Socket createSocket(InetAddress address, int i, InetAddress address1,
                               int j) throws IOException {
        return sslContext.getSocketFactory().createSocket(address, i, address1, j);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return null;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return null;
    }
}
