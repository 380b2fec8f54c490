/*
 * Delegates every check to the first X509TrustManager the default TrustManagerFactory offers. That
 * manager is looked up once, when an instance is built, and kept in platformManager.
 */
package com.bridabex.whiteglove.core;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An X509TrustManager that checks certificates against the platform's
 * default trust store.
 */
public class PlatformTrustManager implements X509TrustManager {

	private final X509TrustManager platformManager = defaultManager();

	/**
	 * Looks up the platform's default trust managers, initialised with a null keystore so the
	 * system trust store is used, and returns the first X509 one.
	 */
	private static X509TrustManager defaultManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			// A factory may return managers of several kinds, so only the first X509 one is taken.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			// Setup failures surface as an unchecked exception, so constructing this class can
			// throw.
			throw new IllegalStateException(e);
		}
		// Reached only when the factory offers no X509 manager at all.
		throw new IllegalStateException("No default X509TrustManager");
	}

	public void checkClientTrusted(X509Certificate[] ipChain, String ipAuthType) throws CertificateException {
		// Used when the peer presents a certificate of its own; checked against the same system
		// store.
		platformManager.checkClientTrusted(ipChain, ipAuthType);
	}

	public void checkServerTrusted(X509Certificate[] ipChain, String ipAuthType) throws CertificateException {
		// Throws CertificateException when the chain does not lead to a trusted CA or is otherwise
		// invalid; returning normally means accepted.
		platformManager.checkServerTrusted(ipChain, ipAuthType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		// The CA certificates the system store trusts.
		return platformManager.getAcceptedIssuers();
	}
}
