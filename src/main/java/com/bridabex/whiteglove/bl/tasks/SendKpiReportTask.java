/*
 * Requests the KPI report as a PDF through AuvReport under a progress dialog that cannot be
 * cancelled, then reports the outcome on a WhiteGloveActivity. Exceptions are recorded in the
 * shared ErrorReporter. An error shows a dialog, and otherwise a toast reports success with the
 * stored fcEmail or a generic failure.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.AuvReport;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;

public class SendKpiReportTask extends AsyncTask<Void, Integer, Boolean>
{
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	ErrorReporter errorHandler = new ErrorReporter();
	
	public SendKpiReportTask(Context context)
	{
		super();

		activityRef = new WeakReference<Activity>((Activity)context);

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
		// With no Activity left the request is skipped and false is returned.
		if (activityRef.get() != null)
		{			
			AuvReport auvReport = new AuvReport();
			try
			{
				// The task itself and the reporter are passed in, so requestPdfReport can record
				// errors that onPostExecute later shows.
				success = auvReport.requestPdfReport(activityRef.get(), SendKpiReportTask.this, errorHandler);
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
		// The cast assumes the task was started from a WhiteGloveActivity.
		if (activity != null && !((WhiteGloveActivity)activity).destroyed)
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
					Toast.makeText(activity, "KPI report sent to: " + prefs.getFcEmail(), 
							Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(activity, "There was an error sending the KPI report.", 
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
