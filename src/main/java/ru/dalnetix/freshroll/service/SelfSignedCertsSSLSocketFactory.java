package ru.dalnetix.freshroll.service;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Фабрика HTTPS-соединений для AQuery. Сертификат сервиса и имя хоста проверяются по доверенным
 * сертификатам системы, так что самоподписанный сертификат принимается, только если он
 * установлен на устройстве.
 */
public class SelfSignedCertsSSLSocketFactory extends SSLSocketFactory {

	public SelfSignedCertsSSLSocketFactory() {
		super(HttpsURLConnection.getDefaultSSLSocketFactory());
	}
}
