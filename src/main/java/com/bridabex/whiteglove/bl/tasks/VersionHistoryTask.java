/*
 * An AsyncTask for VersionUpgradeActivity. onPreExecute shows a cancelable progress dialog,
 * doInBackground fetches the version list off the main thread, and onPostExecute closes the dialog
 * and passes the list, or the collected error, to the activity. The activity is held weakly, so
 * the screen can be collected while the fetch runs. A cancelled task gets onCancelled instead of
 * onPostExecute.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.AppVersion;
import com.bridabex.whiteglove.ui.VersionUpgradeActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads the release notes of every version from the server and shows them on the upgrade screen.
 */
public class VersionHistoryTask extends AsyncTask<Void, Void, List<AppVersion>> {
	ProgressDialog progressDialog;
	ErrorReporter errors = new ErrorReporter();

	WeakReference<Activity> activityRef;

	public VersionHistoryTask(Context context) {
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.progressDialog = new ProgressDialog(activityRef.get());

		this.progressDialog.setMessage("Loading release notes...");
		this.progressDialog.setTitle("Processing");
		this.progressDialog.setCancelable(true);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CancelPromptListener(this));
		this.progressDialog.setOnCancelListener(new HistoryCancelListener(this));
	}

	protected List<AppVersion> doInBackground(Void... foo) {
		return new AppVersion(this.activityRef.get()).fetchVersionHistory(this.errors);
	}

	protected void onPostExecute(List<AppVersion> versions) {
		Activity activity = activityRef.get();

		// Dismissing a dialog whose window is already gone throws, so any failure here is ignored.
		try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); }
		catch (Exception e) { }

		// Nothing is shown on an activity that was collected or has set its destroyed flag.
		if (activity == null || ((VersionUpgradeActivity) activity).destroyed)
			return;

		// A null list with no recorded error still takes the error dialog.
		if (this.errors.hasError() || versions == null)
			this.errors.showDialog(activity);
		else
			((VersionUpgradeActivity) activity).showReleaseNotes(versions);
	}

	protected void onPreExecute() {
		this.progressDialog.show();
	}
}
