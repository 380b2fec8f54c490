/*
 * Builds a DefaultHttpClient whose connection manager knows only the scheme of the url it was made
 * for: https on port 443 or http on port 80.
 */
package com.bridabex.whiteglove.core;

import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.BasicClientConnectionManager;
import cz.msebera.android.httpclient.params.HttpParams;

import java.net.URI;

/**
 * The HttpClient that files are uploaded with: a DefaultHttpClient with the given parameters
 * (timeouts) that connects to the url's scheme, https through {@link VerifiedSocketFactory}.
 */
@SuppressWarnings("deprecation")
public class HttpRequestClient extends DefaultHttpClient {

	public HttpRequestClient(String url, HttpParams params) {
		// BasicClientConnectionManager keeps one connection at a time, so a client serves one
		// request at a time.
		super(new BasicClientConnectionManager(schemesFor(url)), params);
	}

	private static SchemeRegistry schemesFor(String url) {
		SchemeRegistry registry = new SchemeRegistry();
		// Any scheme other than https (case ignored) gets plain http; URI.create throws
		// IllegalArgumentException on a malformed url.
		if ("https".equalsIgnoreCase(URI.create(url).getScheme()))
			registry.register(new Scheme("https", new VerifiedSocketFactory(), 443));
		else
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		return registry;
	}
}
