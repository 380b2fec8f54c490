package com.bridabex.whiteglove.core;

import android.content.Context;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

/**
 * Uses an HTTP client to upload files and other content to a Web service.
 */
public class HttpUploader {

/**
	 * Uploads data (usually a file), to a web service
	 * @param ipContext  Context
     * @param ipEntity   The HTTP Entity to upload, complete with request headers
     * @return The contents of the HTTP response as a string, or null on a server error.
     * @throws IOException 
     */
	public static String upload(Context ipContext, ErrorReporter ipReporter, String ipUrl, HttpEntity ipEntity) throws IOException {
		
		// Grab headers from the API client
		ApiClient client = new ApiClient(ipContext);
		
		// Create an HTTP Client to which the POST and headers will be appended
		BasicHttpParams params = new BasicHttpParams();
		// Both the connect and socket read timeouts are 120000 ms, i.e. two minutes, to give large
		// uploads room.
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);

		HttpClient httpClient = new HttpRequestClient(ipUrl, params);

		// Link the entity provided in the call to the HTTP POST command,
		// add the headers, and send it off
		HttpEntityEnclosingRequestBase request = new HttpPost(ipUrl);
		// Headers come from the API client and are set before the entity is attached and the
		// request sent.
		client.addHeaders(request);
		request.setEntity(ipEntity);
		HttpResponse response = httpClient.execute(request);
		
		// Récupérer la réponse
		int code = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();

		// Only codes 200 through 206 count as success; a redirect or any other code is reported as
		// a server error and null is returned.
		boolean isCodeOk = (code >= 200 && code <= 206);
		if (!isCodeOk) {
			// Il y a une erreur
			ipReporter.errorCode = code;
			// A status code other than -1 is passed, so the server branch builds its message from
			// the code and never touches the null exception.
			ipReporter.setError(null, "server", code);
			return null;
		} else {
			// L'envoi s'est bien déroulé.
			return EntityUtils.toString(entity).replaceAll("\\p{C}", "");
		}
	}
}
