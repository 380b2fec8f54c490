package com.bridabex.whiteglove.net.service;

import android.content.Context;

import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class WhiteGloveServiceClient {
    public static final WhiteGloveServiceClient INSTANCE;
    private static final String TAG;
    private static ToDoListService service;
    /**
     * The preference value the cached service was built for; it stays null until the first build.
     */
    private static Boolean useProd;

    public static final String getTAG() {
        return TAG;
    }

    private final ToDoListService getService(Context applicationContext) {
        synchronized(this) {
            ToDoListService result;
            WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(applicationContext);
            Intrinsics.checkExpressionValueIsNotNull(prefs, "Preferences.getInstance(applicationContext)");

            Boolean useProd = prefs.getUseProductionServer();
            // areEqual is null-safe, so a change to or from null also triggers a rebuild.
            if (service == null || !Intrinsics.areEqual(WhiteGloveServiceClient.useProd, useProd)) {
                String serviceAddress;
                prefs = WhiteGlovePreferences.getInstance(applicationContext);
                // A null preference fails here with an exception, before the Boolean is unboxed in
                // the if below.
                Intrinsics.checkExpressionValueIsNotNull(useProd, "useProd");
                if (useProd) {
                    Intrinsics.checkExpressionValueIsNotNull(prefs, "prefs");
                    serviceAddress = prefs.getServiceAddressProdDA118();
                } else {
                    Intrinsics.checkExpressionValueIsNotNull(prefs, "prefs");
                    serviceAddress = prefs.getServiceAddressDevDA1110();
                }

                // Interceptors run in the order added, so the logger sees requests after
                // ContextInterceptor has processed them; the BODY level logs full request and
                // response bodies.
                final OkHttpClient client = (new OkHttpClient.Builder()).addInterceptor(new ContextInterceptor(applicationContext)).addInterceptor(new HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT).setLevel(HttpLoggingInterceptor.Level.BODY)).build();
                Retrofit retrofit = (new retrofit2.Retrofit.Builder()).addConverterFactory(GsonConverterFactory.create())
                        .client(client).baseUrl(serviceAddress + "/").build();
                // Recorded only after the build succeeds, so a failed build leaves the previous
                // pair in place and the next call retries.
                WhiteGloveServiceClient.useProd = useProd;
                service = retrofit.create(ToDoListService.class);
            }

            ToDoListService cached = service;
            // Always non-null after the block above; the else branch only throws a
            // NullPointerException.
            if (cached != null) {
                result = cached;
            } else {
                Intrinsics.throwNpe();
                result = cached;
            }

            return result;
        }
    }

    public final void fetchToDoList(Context applicationContext, String store, String year, String month, ServiceCallback<ToDoListResult> callback) {
        if (applicationContext == null || store == null || year == null || month == null) {
            throw new IllegalArgumentException("Parameter is marked non-null but was null");
        }

        // The request runs on Retrofit's background executor; on Android the callback is then
        // delivered on the main thread.
        Call result = this.getService(applicationContext).getToDoList(store, year, month);
        Callback call = new ToDoListCallback(callback);
        result.enqueue(call);
    }

    private WhiteGloveServiceClient() {
    }

    static {
        // Built eagerly at class load together with TAG, the class's simple name, which is used as
        // the Crashlytics log tag.
        WhiteGloveServiceClient instance = new WhiteGloveServiceClient();
        INSTANCE = instance;
        String simpleName = WhiteGloveServiceClient.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "WhiteGloveServiceClient::class.java.simpleName");
        TAG = simpleName;
    }
}
