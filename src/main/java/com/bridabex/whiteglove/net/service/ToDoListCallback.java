/*
 * Turns a Retrofit response for the to-do list into at most one ServiceCallback call. A missing
 * body, a body with no status, an unrecognised status and a transport failure each become a
 * ServiceError with a fixed message. The status Success passes the whole result to onSuccess, and
 * Failure forwards the server's error message. The null-status case is also logged to Crashlytics
 * with the HTTP error body. When the wrapped callback is null, outcomes are dropped.
 */
package com.bridabex.whiteglove.net.service;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class ToDoListCallback implements Callback<ToDoListResult> {
    /**
     * Raw type, so onSuccess takes the result without a generic type check; null is tolerated by
     * every path below.
     */
    final ServiceCallback callback;

    ToDoListCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ToDoListResult> call, Response<ToDoListResult> response) {
        // Only the response is checked here; a null call is accepted.
        if (response == null)
            throw new IllegalArgumentException("Parameter is marked non-null but was null");

        ToDoListResult result = response.body();
        // Retrofit's body() is null for any non-2xx response, so HTTP errors also end here with
        // the parse-failure message.
        if (result == null) {
            String fix = "Failed to parse service response";
            ServiceCallback callback = this.callback;
            if (callback != null) {
                callback.onError(new ServiceError(fix));
            }

        } else if (result.getStatus() == null) {
            ServiceCallback callback = this.callback;
            if (callback != null) {
                // The caller is notified before the logging below, so an exception while reading
                // the error body cannot suppress the callback.
                callback.onError(new ServiceError("Status null in response body"));
            }

            ResponseBody errorBody = response.errorBody();
            String errorText;
            try {
                errorText = errorBody != null ? errorBody.string() : null;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            IllegalStateException error = new IllegalStateException("Error Body: " + errorText);
            // Priority 6 is Android's Log.ERROR level.
            Crashlytics.log(6, WhiteGloveServiceClient.getTAG(), "Response body with status null");
            Crashlytics.logException(error);

        } else {
            String status = result.getStatus();
            if (status != null) {
                // Dispatches on hashCode first and then confirms with equals, so another string
                // sharing a hash falls through to Unknown Error. Matching is case-sensitive, so
                // "success" counts as unknown.
                switch(status.hashCode()) {
                    case -202516509:
                        if (status.equals("Success")) {
                            ServiceCallback callback = this.callback;
                            if (callback != null) {
                                callback.onSuccess(result);
                            }

                            return;
                        }
                        break;
                    case 578079082:
                        if (status.equals("Failure")) {
                            ServiceCallback callback = this.callback;
                            if (callback != null) {
                                // The server's message may be null; ServiceError accepts that.
                                callback.onError(new ServiceError(result.getErrorMessage()));
                            }

                            return;
                        }
                }
            }
            // Reached for any status other than exactly Success or Failure.
            ServiceCallback callback = this.callback;
            if (callback != null) {
                callback.onError(new ServiceError("Unknown Error"));
            }
        }
    }

    @Override
    public void onFailure(Call<ToDoListResult> call, Throwable t) {
        // The Throwable's details are not passed on; every transport failure reaches the caller as
        // Connection Failure.
        if (call == null || t == null) throw new IllegalArgumentException("Parameter is marked non-null but was null");

        ServiceCallback callback = this.callback;
        if (callback != null) {
            callback.onError(new ServiceError("Connection Failure"));
        }
    }
}
