/*
 * Fetches the user's time status in the background behind a cancellable progress dialog and hands
 * the result to HoursSummaryActivity for display. The constructor builds the dialog and wires its
 * Cancel button and its cancel event; the cancel event goes to CancelTaskListener, which cancels
 * this task. onPreExecute shows the dialog, doInBackground asks TimeStatus to fetch the data using
 * the shared ErrorReporter, and onPostExecute shows either the error dialog or the summary.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.bridabex.whiteglove.logic.TimeStatus;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.HoursSummaryActivity;

import java.lang.ref.WeakReference;

public class HoursSummaryTask extends AsyncTask<Void, Void, TimeStatus> {
    WeakReference<Activity> activityRef;
    ErrorReporter errorReporter = new ErrorReporter();
    ProgressDialog progressDialog;

    /**
     * The context must be an Activity, and onPostExecute later casts it to HoursSummaryActivity.
     */
    public HoursSummaryTask(Context activity) {
        this.activityRef = new WeakReference<>((Activity) activity);
        this.progressDialog = new ProgressDialog(this.activityRef.get());
        this.progressDialog.setMessage("Getting hours summary...");
        this.progressDialog.setTitle("Processing");
        // The back key can cancel the dialog, but a touch outside it cannot.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setButton(DialogInterface.BUTTON2, "Cancel", new CloseDialogListener(this));
        this.progressDialog.setOnCancelListener(new CancelTaskListener(this));
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog.show();
    }

    @Override
    protected TimeStatus doInBackground(Void... voids) {
        try {
            return new TimeStatus().fetchTimeStatus(this.activityRef.get(), this.errorReporter, this);
        } catch (Exception e) {
            // Any exception is recorded as a client error with code -1 and null is returned.
            this.errorReporter.setError(e, "client", -1);
            return null;
        }
    }

    @Override
    protected void onPostExecute(final TimeStatus timeStatus) {
        Activity currentActivity = this.activityRef.get();
        if (currentActivity == null || ((HoursSummaryActivity) currentActivity).destroyed) {
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        } else {
            // On error the dialog is closed before the error dialog opens, so the dismiss below
            // then finds it no longer showing; on success the summary is drawn first and the
            // dialog is closed afterwards.
            if (this.errorReporter.hasError()) {
                try {
                    if (this.progressDialog.isShowing()) {
                        this.progressDialog.dismiss();
                    }
                } catch (Exception e2) {
                }
                this.errorReporter.showDialog(currentActivity);
            } else {
                ((HoursSummaryActivity) currentActivity).showSummary(timeStatus);
            }
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e3) {
            }
        }
    }
}
