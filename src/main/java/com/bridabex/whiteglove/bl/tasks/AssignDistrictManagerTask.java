/*
 * Assigns a district manager to a store on the server in the background, then reloads that store's
 * info and hands it to ReassignStoreOwnerActivity. The constructor builds a progress dialog that
 * onPreExecute shows. Its Cancel button cancels the dialog, and the cancel listener then calls
 * cancel(false) on this task. doInBackground records failures in the ErrorReporter apiResult
 * instead of throwing. onPostExecute reads apiResult to choose between the error dialog and
 * returnSession.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.ReassignStoreOwnerActivity;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AssignDistrictManagerTask extends AsyncTask<Void, Integer, Store2>
{
	/**
	 * Weak so the task does not keep a closed activity alive; each use must allow for get()
	 * returning null.
	 */
	WeakReference<Activity> activityRef;
	int dmId;
	int storeId;
	ErrorReporter apiResult = new ErrorReporter();
	ProgressDialog progressDialog;
	String storeNumber;
	
	public AssignDistrictManagerTask(Context mainActivity, int _dmId, int _storeId, String _storeNumber)
	{
        // The caller must pass an Activity, or this cast throws ClassCastException.
        activityRef = new WeakReference<Activity>((Activity)mainActivity);

        dmId = _dmId;
        storeId = _storeId;
        storeNumber = _storeNumber;

        // The dialog is built here from the activity, so the task has to be created while the
        // activity is alive.
        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setMessage("Assigning district manager...");
        progressDialog.setTitle("Processing");
    	progressDialog.setCancelable(true);
    	progressDialog.setCanceledOnTouchOutside(false);
    	progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new ReassignCancelClickListener(AssignDistrictManagerTask.this));
    	// Cancelling the dialog cancels the task, and isCancelled() then skips the store reload in
    	// doInBackground.
    	progressDialog.setOnCancelListener(new ReassignCancelListener(AssignDistrictManagerTask.this));
	}

	@Override
	protected Store2 doInBackground(Void... params)
	{
		Store2 store2 = null;
		try
		{
			Context context = activityRef.get();
			// result and apiResult are the same reporter unless post returns another one.
			ErrorReporter result = apiResult;
			try
			{
	            ApiClient c = new ApiClient(context);
				String uri = "/AssignDistrictManagerToAStore/{dmId}/{storeId}";
				// Pattern.quote is needed because braces are regex metacharacters; dmId 12 and
				// storeId 345 give "/AssignDistrictManagerToAStore/12/345".
				uri = uri.replaceAll(Pattern.quote("{dmId}"), Integer.toString(dmId));
				uri = uri.replaceAll(Pattern.quote("{storeId}"), Integer.toString(storeId));
	            result = c.post(uri, null, null, result);
				if (!result.hasError())
				{
			        JSONObject jobj = c.parseResponse(result);
		            // The response's "status" field is compared case-insensitively, so "success"
		            // also counts as success.
		            if (!jobj.getString("status").equalsIgnoreCase("Success"))
		            	result.setMessage("There was a problem assigning the district manager to the store on the server.");
				}
			}
			catch (Exception e)
			{
				result.setError(e, "client", -1);
			}
			// The store reload runs whenever the task is not cancelled, whatever the outcome of
			// the assignment post.
			if (!isCancelled())
			{
				Store2 store = new Store2();
				// Uses apiResult directly, and the check below reads it, so an error from this
				// fetch also prevents a Store2 from being built.
				JSONObject jStore = store.fetchStoreInfo(storeId, storeNumber, activityRef.get(), apiResult, false);
				if (!apiResult.hasError() && jStore != null)
					store2 = store.fromJson(jStore);
			}
		}
		catch (Exception e)
		{
			apiResult.setError(e, "client", -1);
		}
		return store2;
	}
	
	@Override
    protected void onPostExecute(Store2 store)
    {
		// Assumes the activity is a ReassignStoreOwnerActivity; a null or destroyed activity only
		// gets the dialog dismissed.
		ReassignStoreOwnerActivity a = (ReassignStoreOwnerActivity)activityRef.get();
		if (a != null && !a.destroyed)
		{
    		if (apiResult.hasError())
    		{
		    	try
	            {
	                if (progressDialog.isShowing())
	                    progressDialog.dismiss();
	            }
	            catch (Exception ex) { }
	            
    			apiResult.showDialog(a);
    		}
    		else
    		{
    	    	try
                {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                catch (Exception ex) { }
                
                a.returnSession(store);
    		}
		}
		else
		{
	    	try
            {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            catch (Exception ex) { }
		}
    }
    
    @Override
    protected void onPreExecute()
    {
    	progressDialog.show();
    }
}
