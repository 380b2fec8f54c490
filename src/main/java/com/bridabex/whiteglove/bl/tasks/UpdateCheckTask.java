/*
 * Checks in the background whether a newer app version is available. On the settings screen it
 * then opens the upgrade prompt through upgradeAvailableLayout_onClick or shows a "No updates
 * available" toast. doInBackground swallows every exception, and a fetch error also yields false,
 * so failures look the same as having no update.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.AppVersion;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.SettingsActivity;

import java.lang.ref.WeakReference;

public class UpdateCheckTask extends AsyncTask<Void, Integer, Object> {
	ProgressDialog progressDialog;
	ErrorReporter errors = new ErrorReporter();
	
	WeakReference<Activity> activityRef;

	public UpdateCheckTask(Context context) {
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.progressDialog = new ProgressDialog(activityRef.get());
		
		this.progressDialog.setMessage("Checking for updates...");
        this.progressDialog.setTitle("Processing");
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling uses HistoryCancelButtonListener and HistoryCancelListener, each given this
        // task.
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new HistoryCancelButtonListener(this));
        this.progressDialog.setOnCancelListener(new HistoryCancelListener(this));
	}

	protected Object doInBackground(Void... foo) {
		Boolean result = false;
		
		try {
			AppVersion version = new AppVersion(this.activityRef.get());
			version.fetchLatestVersion(this.errors);
	        // isUpdateAvailable is consulted only when fetchLatestVersion recorded no error.
	        result = this.errors.hasError() ? false : version.isUpdateAvailable();
		}
		catch (Exception e) { }
		
	    return result;		        
    }

    protected void onPostExecute(Object values) {
    	Boolean updateAvailable = (Boolean) values;  
    	Activity activity = activityRef.get();
		// The activity must be a SettingsActivity; casting null succeeds, so the null test below
		// still works.
		SettingsActivity settingsActivity = (SettingsActivity) activity;
		
		if (activity == null || settingsActivity.destroyed) { 
    		try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); }
            catch(Exception e) { }
    		
			return;
		}
		
        // dismiss progress dialog
        try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); }
        catch(Exception e) { }

        // upgradeAvailableLayout_onClick is called with a null view.
        if (updateAvailable)
        	settingsActivity.upgradeAvailableLayout_onClick(null);
        else
        	Toast.makeText(activity, "No updates available", Toast.LENGTH_LONG).show();
    }
	
    protected void onPreExecute() {
    	this.progressDialog.show();
    }	
        
}
