/*
 * Finds the user's restaurant by number and opens its evaluation. doInBackground tries the server
 * when online and falls back to this month's cache when offline or after a server error. Every
 * failure is recorded in errorHandler. onPostExecute dismisses the dialog and shows one of three
 * outcomes: the error dialog, a not-found toast, or the home screen with the first match set as
 * the primary account.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.JsonCache;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Looks up one restaurant of the user by its number (the server, or the month's cache when the
 * server cannot be had), makes it the current store and opens its evaluation in the home screen.
 */
public class ManualLookupTask extends AsyncTask<Void, Integer, List<Store2>> {
    /**
     * A weak reference, so a pending lookup does not keep a closed screen alive.
     */
    WeakReference<Activity> activityRef;
    ProgressDialog progressDialog;
    ErrorReporter errorHandler = new ErrorReporter();
    String storeNumber;

    public ManualLookupTask(Activity activity, String storeNumber) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.storeNumber = storeNumber;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Getting evaluation details...");
        progressDialog.setTitle("Processing");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new CancelDialogListener(this));
        progressDialog.setOnCancelListener(new ManualLookupCancelListener(this));
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected List<Store2> doInBackground(Void... params) {
        // Starting with an empty list means a cache miss returns an empty list rather than null.
        List<Store2> stores = new ArrayList<Store2>();
        Store2 store = new Store2();
        ApiClient client = new ApiClient(activityRef.get());
        JsonCache cache = new JsonCache(activityRef.get());
        WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(activityRef.get().getApplicationContext());
        try {
            if (client.isOnline()) {
                Calendar now = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so March gives 2 and is sent as 3.
                stores = store.fetchUserStores(storeNumber, activityRef.get(), false,
                        now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR), errorHandler, this);
            }
            // Offline or on a server error, the cached stores of this month are used.
            if (!client.isOnline() || errorHandler.hasError()) {
                // The server error is cleared, so only the cache outcome is reported.
                errorHandler.reset();
                // The cache is used only if it was last filled in the current month.
                if (preferences.getJsonMonthLastCache().equals(cache.currentMonthKey())) {
                    stores = store.loadCachedStores(storeNumber, activityRef.get(), errorHandler, this);
                } else {
                    errorHandler.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                }
            }
        } catch (Exception ex) {
            // Any exception ends the lookup with the stores found so far and a recorded error.
            errorHandler.setError(ex, "client", -1);
        }
        return stores;
    }

    @Override
    protected void onPostExecute(List<Store2> result) {
        Activity activity = activityRef.get();
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignore) {
        }
        // Only a WhiteGloveActivity is checked for being destroyed; other screens are only checked
        // for null.
        if (activity == null || (activity instanceof WhiteGloveActivity && ((WhiteGloveActivity) activity).destroyed)) {
            return;
        }
        if (errorHandler.hasError()) {
            errorHandler.showDialog(activity);
        } else if (result == null || result.size() == 0) {
            Toast.makeText(activity, "No evaluation details found for " + storeNumber
                    + " or restaurant does not belong to your territory.", Toast.LENGTH_LONG).show();
        } else {
            ((WhiteGloveApp) activity.getApplicationContext()).setPrimaryAccount(result.get(0));
            // "pos" 1 opens the evaluation of the current store in an existing home screen.
            Intent intent = new Intent(activity, WhiteGloveActivity.class);
            // CLEAR_TOP with SINGLE_TOP finishes the screens above an existing WhiteGloveActivity
            // and delivers this intent to that instance instead of creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("pos", 1);
            activity.startActivity(intent);
        }
    }
}
