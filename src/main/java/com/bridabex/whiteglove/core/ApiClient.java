/*
 * Every request goes through HttpURLConnection. get and post run through call, while request and
 * downloadFile open their own connection, and all of them use open. open prefixes getBaseUrl, sets
 * the timeouts and the Accept header, and adds sessionHeaders before the caller's headers. The
 * public flags role, isPost and basicAuth are read at each call, so set them before calling. An
 * error status passes through fail, which logs the user out through SessionManager on a 401 to a
 * call sent with a session token.
 */
package com.bridabex.whiteglove.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridabex.whiteglove.bl.tasks.StubAsyncTask;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import cz.msebera.android.httpclient.HttpMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's client for its back end, an HTTP/JSON service at the address chosen in
 * WhiteGlovePreferences. Paths are relative to {@link #getBaseUrl()}.
 *
 * Every call fills in the ErrorReporter it is given (a new one when given null) and returns that
 * same object: errorCode holds the HTTP status (-1 when the server could not be reached), label
 * the response body, and an error status or a failed connection sets the message through
 * setError(e, "server", status). A message set earlier on the reporter is left in place.
 */
public class ApiClient {

    /** The message of a call the server refused for the session it was sent with. */
    private static final String CREDENTIALS_CHANGED = "Credentials changed on server";

    /**
     * Milliseconds: 30 s to connect and 60 s between reads. A timeout surfaces as an IOException
     * and so as errorCode -1.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    /** The role the server answers for; null means the session's role. */
    public String role = null;
    /** Set by callers that fall back to their own cached copy when a call fails; the calls are the same. */
    public boolean cacheFallback = false;
    /** Whether {@link #request(String, JSONObject, ErrorReporter)} posts its params as a JSON body, or sends them as a query string. */
    public boolean isPost = false;
    /** The caller authenticates itself through the headers it passes, so the session headers are left out. */
    public boolean basicAuth = false;

    private final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /** Whether the device has a connected network. */
    public boolean isOnline() {
        // getSystemService can return null; the device then counts as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The service address: production or development, as the preferences say. */
    public String getBaseUrl() {
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context);
        // Read at every open, so switching servers in the preferences applies to the next call
        // without a new client.
        return prefs.getUseProductionServer() ? prefs.getServiceAddressProdDA118() : prefs.getServiceAddressDevDA1110();
    }

    /** Encodes a value for a path segment or query string (UTF-8, spaces as %20). */
    public String urlEncode(String value) {
        try {
            // URLEncoder writes spaces as "+", which a path segment keeps literally. A real "+"
            // has already become %2B, so the replace touches only spaces: "a b+c" gives "a+b%2Bc"
            // and then "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the body of a call made with another HTTP client is the server refusing the session. */
    public boolean isAuthError(String response) {
        // A plain substring test, so the message counts wherever it sits in the body, for example
        // inside a JSON field.
        return response != null && response.contains(CREDENTIALS_CHANGED);
    }

    /** Adds the session headers to a request made with another HTTP client. */
    public void addHeaders(HttpMessage request) {
        // These are the same headers open sets, so requests made with the other client carry the
        // same token and role. With basicAuth, none are added.
        for (Map.Entry<String, String> header : sessionHeaders().entrySet())
            request.setHeader(header.getKey(), header.getValue());
    }

    /** GET of a path. */
    public ErrorReporter get(String url, ErrorReporter err) {
        return get(url, null, err);
    }

    /** GET of a path with extra request headers (may be null). */
    public ErrorReporter get(String url, Map<String, String> headers, ErrorReporter err) {
        return call("GET", url, null, headers, err);
    }

    /** POST of a JSON body (none when null) with extra request headers (may be null). */
    public ErrorReporter post(String url, JSONObject body, Map<String, String> headers, ErrorReporter err) {
        return call("POST", url, body, headers, err);
    }

    /**
     * Sends the params (as a JSON body when {@link #isPost}, else as a query string) and returns
     * the open response stream for the caller to read and close, or null on error.
     */
    public InputStream request(String url, JSONObject params, ErrorReporter err) {
        HttpURLConnection connection = null;
        try {
            if (isPost) {
                connection = open("POST", url, null);
                write(connection, params);
            } else {
                Map<String, String> query = new LinkedHashMap<>();
                // Every value goes through toString, so a number 5 is sent as "5" and JSON null as
                // "null". The LinkedHashMap keeps the keys in the iterator's order.
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    query.put(key, params.get(key).toString());
                }
                connection = open("GET", url + query(url, query), null);
            }
            // getResponseCode sends the request and waits for the status; connect and read
            // timeouts throw from here.
            int status = connection.getResponseCode();
            err.errorCode = status;
            // On success the connection is not disconnected, since the returned stream reads from
            // it.
            if (isSuccess(status))
                return connection.getInputStream();
            // Only a failed status reads the body into label; on success the body stays in the
            // stream.
            err.label = read(connection, status);
            fail(status, err);
        } catch (IOException e) {
            unreached(e, err);
        } catch (JSONException e) {
            err.setError(e, "client", -1);
        }
        if (connection != null)
            connection.disconnect();
        return null;
    }

    /**
     * GET of a path with query params (may be null), saved as dir/fileName; the file goes in
     * err.file and the task (may be null) is told the percentage done.
     */
    public ErrorReporter downloadFile(String url, File dir, String fileName, Map<String, String> params, StubAsyncTask task, ErrorReporter err) {
        if (err == null)
            err = new ErrorReporter();
        // Both are cleared first, so a reporter reused from an earlier call never shows that
        // call's file or body.
        err.file = null;
        err.label = null;
        File file = new File(dir, fileName);
        HttpURLConnection connection = null;
        try {
            connection = open("GET", url + query(url, params), null);
            int status = connection.getResponseCode();
            err.errorCode = status;
            if (!isSuccess(status)) {
                err.label = read(connection, status);
                fail(status, err);
                return err;
            }
            // -1 when the server sends no length; progress is then never reported, though the copy
            // still runs.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done * 100 is computed as a long, so large files do not overflow: 50,000 of
                    // 200,000 bytes gives 25.
                    if (task != null && total > 0)
                        task.setProgress((int) (done * 100 / total));
                }
            } finally {
                // The file stream closes before the input, and both close even when a write fails;
                // the exception then reaches the catch below.
                out.close();
                in.close();
            }
            // Set only after the whole body was copied, so a file in err.file is complete.
            err.file = file;
        } catch (IOException e) {
            // A partial file is removed so nothing is left at dir/fileName.
            file.delete();
            unreached(e, err);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return err;
    }

    /** The response body (err.label) as a JSON object. */
    public JSONObject parseResponse(ErrorReporter err) throws JSONException {
        // Throws JSONException when the body is not a JSON object, such as an HTML error page;
        // callers check hasError first.
        return new JSONObject(err.label);
    }

    /** The response body (err.label) as a JSON array. */
    public JSONArray parseArray(ErrorReporter err) throws JSONException {
        return new JSONArray(err.label);
    }

    private ErrorReporter call(String method, String url, JSONObject body, Map<String, String> headers, ErrorReporter err) {
        if (err == null)
            err = new ErrorReporter();
        // Cleared first so a failed connection leaves no earlier body in label to be parsed.
        err.label = null;
        HttpURLConnection connection = null;
        try {
            connection = open(method, url, headers);
            // Only POST writes a body, and a null body is sent as zero bytes.
            if (method.equals("POST"))
                write(connection, body);
            int status = connection.getResponseCode();
            err.errorCode = status;
            // The body is read for every status, so label also holds the server's error text when
            // fail runs.
            err.label = read(connection, status);
            if (!isSuccess(status))
                fail(status, err);
        } catch (IOException e) {
            // Also reached when reading the body fails after a status arrived; errorCode then
            // changes from that status to -1.
            unreached(e, err);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return err;
    }

    /**
     * The session the calls are made for, sent in one place: the session token and the role.
     */
    private Map<String, String> sessionHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        // With basicAuth the map stays empty, so neither open nor fail sees a SessionToken header.
        if (basicAuth)
            return headers;
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context);
        String token = prefs.getSessionToken();
        // Empty values are left out rather than sent as blank headers.
        if (!token.equals(""))
            headers.put("SessionToken", token);
        // A role set on this client overrides the stored role for this client's calls only; the
        // preferences are unchanged.
        String sessionRole = role != null ? role : prefs.getSessionRole();
        if (!sessionRole.equals(""))
            headers.put("Role", sessionRole);
        return headers;
    }

    private HttpURLConnection open(String method, String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestProperty("Accept", "application/json");
        for (Map.Entry<String, String> header : sessionHeaders().entrySet())
            connection.setRequestProperty(header.getKey(), header.getValue());
        // Caller headers come last, and setRequestProperty replaces a header of the same name, so
        // a caller can override SessionToken or Role.
        if (headers != null)
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
        return connection;
    }

    private void write(HttpURLConnection connection, JSONObject body) throws IOException {
        byte[] bytes = (body == null ? "" : body.toString()).getBytes("UTF-8");
        // Must come before getOutputStream, which throws without it.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** The body as text, control characters stripped (as HttpUploader does) so it parses as JSON. */
    private String read(HttpURLConnection connection, int status) throws IOException {
        // For 4xx and 5xx getInputStream throws, so the body comes from the error stream, which is
        // null when the server sent none.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            // \p{C} also covers line breaks and tabs: a body of "{", a newline, "\"a\":1", a
            // newline and "}" comes back as {"a":1}.
            return out.toString("UTF-8").replaceAll("\\p{C}", "");
        } finally {
            in.close();
        }
    }

    private String query(String url, Map<String, String> params) {
        if (params == null || params.isEmpty())
            return "";
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The first param opens with "?", or with "&" when url already has a query: "/x?a=1"
            // with b=2 and c=3 gives "&b=2&c=3", while "/x" gives "?b=2&c=3".
            query.append(query.length() == 0 ? (url.contains("?") ? "&" : "?") : "&");
            query.append(urlEncode(param.getKey())).append('=').append(urlEncode(param.getValue()));
        }
        return query.toString();
    }

    /** The server could not be reached or stopped answering: error code -1. */
    private static void unreached(IOException e, ErrorReporter err) {
        // -1 marks that no HTTP status came back, so it can't be confused with a real code.
        err.errorCode = -1;
        err.setError(e, "server", -1);
    }

    private static boolean isSuccess(int status) {
        // Only 2xx counts; any 3xx that reaches here is treated as an error.
        return status >= 200 && status < 300;
    }

    /**
     * An error status. 401 to a call made with the session means the server no longer takes it
     * (the credentials changed on the server): the user is logged out.
     */
    private void fail(int status, ErrorReporter err) {
        // sessionHeaders is read again here, so a 401 to a basicAuth call, or to one sent without
        // a token, is reported as an ordinary server error and does not log out.
        if (status == 401 && sessionHeaders().containsKey("SessionToken")) {
            // The reporter carries CREDENTIALS_CHANGED, while handleCredentialsChanged stores the
            // same text as the session-expired message and clears the session.
            err.setMessage(CREDENTIALS_CHANGED);
            new SessionManager(context).handleCredentialsChanged();
        } else {
            err.setError(null, "server", status);
        }
    }
}
