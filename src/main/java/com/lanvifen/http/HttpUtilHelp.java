/*
 * Keeps two process-wide HttpUtils instances, one for HTTPS calls and one for plain calls, each
 * created lazily under a class lock and set to retry twice. On every HTTPS fetch, until
 * handleSSLShakeFailed sets sForceHttp, it loads an X.509 certificate from the app assets at the
 * last non-null crtPath and installs an SSLSocketFactory that trusts it. A cache expiry given to
 * setCacheTime is applied again to the returned instance on every call once it is zero or more.
 */
package com.lanvifen.http;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 网络请求辅助类
 * <p>
 * xutils单例模式获取
 *
 */

public class HttpUtilHelp {

	private static HttpUtils httpUtils, httpsUtils;
	private static final int RETRY_CONT = 2;// 自动重连次数
	/**
	 * Kept so that later calls passing null reuse the last certificate path.
	 */
	private static String sCrtPath;
	/**
	 * -1 means unset; any value of 0 or more is applied on each getHttpUtils call.
	 */
	private static long cacheTime = -1L;
	/**
	 * Once true it stays true for the process, because no method sets it back.
	 */
	private static boolean sForceHttp = false;

	public static HttpUtils getHttpUtils(Context context, String crtPath) {
		return getHttpUtils(context, true, crtPath);
	}

	public static void setCacheTime(long time) {
		cacheTime = time;
	}

	public static HttpUtils getHttpUtils(Context context, boolean isHttps, String crtPath) {
		if (crtPath != null) {
			sCrtPath = crtPath;
		}

		if (isHttps) {
			if (httpsUtils == null) {
				synchronized (HttpUtilHelp.class) {
					if (httpsUtils == null) {
						httpsUtils = new HttpUtils();
					}
					// Runs only for callers that saw a null instance, so the retry count is set
					// when the instance is created.
					httpsUtils.configRequestRetryCount(RETRY_CONT);// 设置自动重连次数
				}
			}

			if (isHttps && !sForceHttp) {
				// The certificate asset is read and a new factory built on every HTTPS call; if
				// the key store comes back null, whatever factory was set before stays in place.
				try {
					KeyStore keyStore = getSSLKeyStore(context, sCrtPath);
					if (null != keyStore) {
						// The asset's certificate is the trust store, and no client key store or
						// password is given.
						SSLSocketFactory sslSocketFactory = new SSLSocketFactory("TLS", null, null, keyStore, new SecureRandom(), null);
						httpsUtils.configSSLSocketFactory(sslSocketFactory);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (cacheTime >= 0L) {
				if (httpsUtils != null) {
					httpsUtils.configDefaultHttpCacheExpiry(cacheTime);
				}
			}

			return httpsUtils;
		} else {
			if (httpUtils == null) {
				synchronized (HttpUtilHelp.class) {
					if (httpUtils == null) {
						httpUtils = new HttpUtils();
					}
					httpUtils.configRequestRetryCount(RETRY_CONT);// 设置自动重连次数
				}
			}

			if (cacheTime >= 0L) {
				if (httpUtils != null) {
					httpUtils.configDefaultHttpCacheExpiry(cacheTime);
				}
			}

			return httpUtils;
		}
	}

	public static void handleSSLShakeFailed() {
		sForceHttp = true;
	}

	/**
	 * Any failure, such as a missing asset or a bad certificate, is printed and gives null.
	 */
	private static KeyStore getSSLKeyStore(Context context, String crtPath) {
		try {
			KeyStore keyStore;
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			InputStream in = context.getAssets().open(crtPath);
			Certificate cert;
			try {
				cert = certificateFactory.generateCertificate(in);
			} finally {
				in.close();
			}

			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null sets up an empty store, which setCertificateEntry needs first.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("trust", cert);

			return keyStore;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
