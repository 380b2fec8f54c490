/*
 * Requests a signature log PDF for a store and region through SignatureManager under a progress
 * dialog that cannot be cancelled, then reports on a MainActivity. Errors and exceptions go into
 * the shared ErrorReporter. onPostExecute shows an error dialog, or a toast with the stored
 * fcEmail on success, or a generic failure toast.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.SignatureManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.MainActivity;

import java.lang.ref.WeakReference;

public class SendSignatureLogAltTask extends AsyncTask<Void, Integer, Boolean>
{
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	ErrorReporter errorHandler = new ErrorReporter();
	/**
	 * Region and store are public and set once in the constructor, before execute.
	 */
	public int regionId; 
	public int storeId;
	
	public SendSignatureLogAltTask(Context context, int regionId, int storeId)
	{
		super();

		activityRef = new WeakReference<Activity>((Activity)context);
		this.regionId = regionId;
		this.storeId = storeId;

		progressDialog = new ProgressDialog(activityRef.get());
				
		progressDialog.setMessage("Processing...");

		progressDialog.setTitle("");
				
		// Does not allow the process to be cancelled.
		progressDialog.setCancelable(false);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) 
	{
		Boolean success = false;
		// With no Activity left no request is made and false is returned.
		if (activityRef.get() != null)
		{			
			SignatureManager auvReport = new SignatureManager();
			try
			{
				// requestPdfReport takes storeId before regionId, the reverse of the constructor's
				// order, and also receives the task itself.
				success = auvReport.requestPdfReport(activityRef.get(), SendSignatureLogAltTask.this, errorHandler, this.storeId, this.regionId);
			}
			catch (Exception ex)
			{
				errorHandler.setError(ex, "client", -1);
			}
		}
		
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean success) 
	{						
		Activity activity = activityRef.get();
		// The cast assumes the task was started from a MainActivity.
		if (activity != null && !((MainActivity)activity).destroyed)
		{		
			try
			{			
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}										
			}
			catch (Exception ignore) {}
			
			if (errorHandler.hasError())
			{
				errorHandler.showDialog(activity);
			}
			else
			{
				// A false result without a recorded error still produces the failure toast.
				if (success)
				{
					// Done.
					WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(activityRef.get());
					Toast.makeText(activity, "Signature log sent to: " + prefs.getFcEmail(), 
							Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(activity, "There was an error sending the Signature log.", 
							Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			try
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}										
			}
			catch (Exception ignore) {}
		}
	}
	
	@Override
	protected void onPreExecute()
	{	    
		progressDialog.show();
	}
}
