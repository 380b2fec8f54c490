/*
 * Wraps PlatformTrustManager and adds a host-name check to server checks; client checks and
 * accepted issuers pass through unchanged. The host is fixed at construction, so one instance
 * serves connections to one host only.
 */
package com.bridabex.whiteglove.core;

import cz.msebera.android.httpclient.conn.ssl.StrictHostnameVerifier;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.X509TrustManager;

/**
 * An X509TrustManager for connections to one host: the server's chain must pass the platform's
 * default trust store, and its certificate must be issued to that host (strict name match).
 */
public class PinnedTrustManager implements X509TrustManager {

	private final PlatformTrustManager platformManager = new PlatformTrustManager();
	private final String pinnedHost;

	public PinnedTrustManager(String pinnedHost) {
		this.pinnedHost = pinnedHost;
	}

	public void checkClientTrusted(X509Certificate[] ipChain, String ipAuthType) throws CertificateException {
		platformManager.checkClientTrusted(ipChain, ipAuthType);
	}

	public void checkServerTrusted(X509Certificate[] ipChain, String ipAuthType) throws CertificateException {
		// The platform check runs first, so an untrusted chain fails before any name check; the
		// name is then checked on the leaf certificate, ipChain[0].
		platformManager.checkServerTrusted(ipChain, ipAuthType);
		try {
			new StrictHostnameVerifier().verify(pinnedHost, ipChain[0]);
		} catch (SSLException e) {
			// The interface only allows CertificateException, so a name mismatch is wrapped and
			// fails the handshake like an untrusted chain.
			throw new CertificateException(e);
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return platformManager.getAcceptedIssuers();
	}
}
