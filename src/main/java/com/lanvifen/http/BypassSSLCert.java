/*
 * Switches the process-wide defaults of HttpsURLConnection between the platform behaviour and a
 * mode that accepts certificate and hostname failures only for the host "localhost". The
 * constructor saves the default socket factory and hostname verifier at that moment.
 * bypassLocalhostSSL(true) installs a trust manager that passes checks on to the platform one,
 * plus a matching hostname verifier. Passing false, or calling resetDefaultSSL(), puts the saved
 * defaults back. Because these are static defaults, the change affects every HttpsURLConnection
 * opened afterwards in the process.
 */
package com.lanvifen.http;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

public class BypassSSLCert {
	private SSLSocketFactory mDefaultSSLSocketFactory;
	private HostnameVerifier mDefaultHostnameVerifier;

	/**
	 * A null KeyStore makes the factory use the system trust store. The first X509TrustManager
	 * found is returned, and IllegalStateException is thrown if there is none.
	 */
	private static X509TrustManager getPlatformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	private static X509TrustManager getDummyTrustManager() {
		final X509TrustManager defaultTrustManager = getPlatformTrustManager();
		return new X509ExtendedTrustManager() {
			private void checkServer(X509Certificate[] chain, String authType, String peerHost)
					throws CertificateException {
				try {
					defaultTrustManager.checkServerTrusted(chain, authType);
				} catch (CertificateException e) {
					// A failed server check is ignored only when the peer host is exactly
					// "localhost". For any other host, or a null host, the exception is thrown
					// again.
					if (!"localhost".equals(peerHost)) {
						throw e;
					}
				}
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				defaultTrustManager.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				defaultTrustManager.checkServerTrusted(chain, authType);
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
					throws CertificateException {
				defaultTrustManager.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
					throws CertificateException {
				// The peer host is read from the handshake session. It stays null when the socket
				// is not an SSLSocket or has no handshake session, which leaves the strict check
				// in place.
				String peerHost = null;
				if (socket instanceof SSLSocket) {
					SSLSession session = ((SSLSocket) socket).getHandshakeSession();
					if (session != null) {
						peerHost = session.getPeerHost();
					}
				}
				checkServer(chain, authType, peerHost);
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
					throws CertificateException {
				defaultTrustManager.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
					throws CertificateException {
				checkServer(chain, authType, engine != null ? engine.getPeerHost() : null);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return defaultTrustManager.getAcceptedIssuers();
			}
		};
	}

	public BypassSSLCert() {
		mDefaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		mDefaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	}

	/**
	 * Builds a TLS context around the wrapping trust manager and sets its socket factory as the
	 * default. It can throw if the TLS context or the trust manager cannot be created.
	 */
	public void bypassLocalhostSSL(boolean bypass) throws Exception {
		SSLSocketFactory socketFactory;
		HostnameVerifier hostnameVerifier;
		if (bypass) {
			TrustManager[] trustManagers = new TrustManager[]{getDummyTrustManager()};
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, new SecureRandom());
			socketFactory = sslContext.getSocketFactory();
			hostnameVerifier = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					HostnameVerifier defaultHostnameVerifier = mDefaultHostnameVerifier;
					// An exact, case-sensitive match on "localhost" skips hostname checking; every
					// other name goes to the verifier saved at construction.
					if (hostname.equals("localhost")) {
						return true;
					}
					return defaultHostnameVerifier.verify(hostname, session);
				}
			};
		} else {
			socketFactory = mDefaultSSLSocketFactory;
			hostnameVerifier = mDefaultHostnameVerifier;
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	}

	/**
	 * Each saved default is restored only if it is non-null.
	 */
	public void resetDefaultSSL() {
		if (mDefaultSSLSocketFactory != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(mDefaultSSLSocketFactory);
		}
		if (mDefaultHostnameVerifier != null) {
			HttpsURLConnection.setDefaultHostnameVerifier(mDefaultHostnameVerifier);
		}
	}

}
