/*
 * Asks the server to email a checklist by posting to an EmailTemplate path built from the stored
 * fcId and the given key, under a progress dialog that cannot be cancelled. The server's JSON
 * reply is read from the ErrorReporter that the post returns. Its status decides success, and
 * onPostExecute shows an error dialog or a toast naming the recipient address.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.MainActivity;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SendChecklistTask extends AsyncTask<Void, Integer, Boolean>	
{
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	ErrorReporter errorHandler = new ErrorReporter();
	String key;
	
	public SendChecklistTask(Context context, String key)
	{
		super();

		activityRef = new WeakReference<Activity>((Activity)context);
		this.key = key;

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
		if (activityRef.get() != null)
		{			
			try
			{		
				WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(activityRef.get().getApplicationContext());
			
				ApiClient client = new ApiClient(activityRef.get());
				// Pattern.quote is needed because braces are regex syntax in replaceAll; e.g. fcId
				// 12 and key "abc" give "/EvalCriteria/EmailTemplate/12/abc". The returned
				// reporter replaces the field, so later checks use it.
				errorHandler = client.post("/EvalCriteria/EmailTemplate/{fcId}/{key}"
						.replaceAll(Pattern.quote("{fcId}"), Integer.toString(prefs.getFcId()))
						.replaceAll(Pattern.quote("{key}"), key), null, 
						null, 
						errorHandler);
				
				if (!errorHandler.hasError())
				{
					// The response body is read from the reporter's label, and a missing status or
					// errorMessage field throws into the catch below.
					JSONObject jsonResult = new JSONObject(errorHandler.label);
					String status = jsonResult.getString("status");
					// The status is compared case-insensitively; anything other than "success"
					// counts as failure.
					if (!status.equalsIgnoreCase("Success"))
					{
						String errorMessage = jsonResult.getString("errorMessage");
						// The server's errorMessage goes into the reporter and success stays
						// false.
						errorHandler.setMessage(errorMessage);
					}
					else
					{
						success = true;
					}
				}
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
				// Without a recorded error, a false result still produces the generic failure
				// toast.
				if (success)
				{
					// Done.
					WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(activityRef.get());
					Toast.makeText(activity, "Checklist sent to: " + prefs.getFcEmail(), 
							Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(activity, "There was an error sending the checklist.", 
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
