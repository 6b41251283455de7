/*
 * Opens an HttpURLConnection for a URL string; for HTTPS it installs a TLS socket factory whose
 * trust manager passes server certificate checks to the platform's default X509 trust manager,
 * plus a hostname verifier that accepts only the host equal to PHHttpConstant.getDomain(). Errors
 * are logged through Logger.a and never thrown, so the caller gets null when the URL is malformed
 * or opening fails, or a connection configured only up to the step that failed.
 */
package network;

import com.zalrira.pushagent.helper.http.PHHttpConstant;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import util.Logger;

public class HttpConnections {
    /**
     * If a step after openConnection throws, such as SSLContext setup, the connection is still
     * returned, without the HTTPS setup or doInput.
     */
    public static HttpURLConnection openConnection(String url) {
        HttpURLConnection connection = null;
        try {
            URL connectUrl = new URL(url);
            connection = (HttpURLConnection) connectUrl.openConnection();
            if (connection instanceof HttpsURLConnection) {
                // A null KeyStore makes TrustManagerFactory.init use the platform's default trust
                // store.
                final X509TrustManager delegatingTrustManager = new DelegatingTrustManager(null);
                TrustManager[] trustManagers = {delegatingTrustManager};
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                // Null key managers means no client certificate is offered; a null SecureRandom
                // uses the default source.
                sslcontext.init(null, trustManagers, null);
                ((HttpsURLConnection)connection).setSSLSocketFactory(sslcontext.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        boolean result = false;
                        try {
                            // The default hostname check is replaced: the name must equal
                            // PHHttpConstant.getDomain() exactly and case-sensitively, and an
                            // exception there returns false, which fails the handshake.
                            result = PHHttpConstant.getDomain().equals(hostname);
                        } catch (Exception ex) {
                            Logger.a(ex);
                        }
                        return result;
                    }
                });
            }
            // doInput lets callers read the response through getInputStream.
            connection.setDoInput(true);
        } catch (MalformedURLException ex) {
            Logger.a(ex);
        } catch (IOException ex) {
            Logger.a(ex);
        } catch (Exception ex) {
            Logger.a(ex);
        }
        return connection;
    }

    /**
     * Wraps the first trust manager from the default X509 factory; if building it fails,
     * defaultTrustManager stays null and every server check throws CertificateException.
     */
    private static final class DelegatingTrustManager implements X509TrustManager {
        private X509TrustManager defaultTrustManager;

        private DelegatingTrustManager(KeyStore keyStore) {
            super();
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
                factory.init(keyStore);
                TrustManager[] trustManagers = factory.getTrustManagers();
                if (trustManagers == null || trustManagers.length == 0)
                    throw new NoSuchAlgorithmException("no trust manager found.");
                // If the first entry is not an X509TrustManager, the ClassCastException is caught
                // below and the delegate stays null.
                defaultTrustManager = (X509TrustManager) trustManagers[0];
            } catch (Exception ex) {
                defaultTrustManager = null;
                Logger.a(ex);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1) {

        }

        /**
         * A null chain gets IllegalArgumentException and a missing delegate gets
         * CertificateException; otherwise the default trust manager decides, and its exception
         * propagates unchanged.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            if (certificates == null)
                throw new IllegalArgumentException("there were no certificates.");
            X509TrustManager delegate = defaultTrustManager;
            if (delegate == null)
                throw new CertificateException("there were one more certificates but no trust manager found.");
            delegate.checkServerTrusted(certificates, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
