package ru.dalnetix.freshroll.service;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Фабрика HTTPS-соединений для AQuery, принимающая самоподписанные сертификаты сервиса
 */
public class SelfSignedCertsSSLSocketFactory extends SSLSocketFactory {

	public SelfSignedCertsSSLSocketFactory() {
		super(trustAllContext().getSocketFactory());
		setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	private static SSLContext trustAllContext() {
		TrustManager trustAll = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { trustAll }, new SecureRandom());
			return context;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
