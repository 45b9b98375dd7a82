// Stand-in for Apache HttpClient (org.apache.http, not on the class path): the called members only.
package org.apache.http.conn.ssl;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS sockets that trust the certificates of truststore (and present the keys of keystore); holds the
 * javax.net.ssl factory and trust manager an OkHttp client needs.
 */
public class SSLSocketFactory {
    private final javax.net.ssl.SSLSocketFactory socketFactory;
    private final X509TrustManager trustManager;

    /**
     * nameResolver is ignored and no host name verifier is set, whereas HttpClient's
     * SSLSocketFactory resolves hosts with the resolver and checks host names with its
     * browser-compatible verifier.
     */
    public SSLSocketFactory(String algorithm, KeyStore keystore, String keystorePassword, KeyStore truststore,
                            SecureRandom random, Object nameResolver)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        KeyManagerFactory kmf = null;
        if (keystore != null) {
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keystore, keystorePassword == null ? null : keystorePassword.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        X509TrustManager x509 = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                x509 = (X509TrustManager) tm;
            }
        }
        trustManager = x509;
        SSLContext context = SSLContext.getInstance(algorithm == null ? "TLS" : algorithm);
        context.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), random);
        socketFactory = context.getSocketFactory();
    }

    /**
     * Returns the javax.net.ssl factory built above, while HttpClient's getSocketFactory is static
     * and returns its default Apache SSLSocketFactory.
     */
    public javax.net.ssl.SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }
}
