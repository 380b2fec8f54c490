/*
 * Adds the signed-in session to every outgoing OkHttp call: before the request goes on down the
 * chain, the stored token and role are added to it as the headers "SessionToken" and "Role".
 */
package com.bridabex.whiteglove.net.service;

import android.content.Context;

import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the signed-in session with every call of the Retrofit services, as ApiClient does with its
 * own calls: the session token and the role.
 */
final class ContextInterceptor implements Interceptor {
    private final Context context;

    ContextInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Preferences are read again on every call, so a new sign-in or sign-out applies to the
        // next request without rebuilding the client.
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context);
        Request.Builder request = chain.request().newBuilder();
        String token = prefs.getSessionToken();
        // An empty stored value adds no header at all rather than a blank one; the call still
        // proceeds.
        if (!token.equals(""))
            request.header("SessionToken", token);
        String role = prefs.getSessionRole();
        if (!role.equals(""))
            request.header("Role", role);
        return chain.proceed(request.build());
    }
}
