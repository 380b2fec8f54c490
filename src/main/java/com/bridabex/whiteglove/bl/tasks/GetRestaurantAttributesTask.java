/*
 * Loads a store's attributes in the background and shows them in the activity's
 * R.id.view_attributes_list. The constructor builds a progress dialog that onPreExecute shows. Its
 * Cancel button cancels the dialog, and AttributesCancelListener then calls cancel(false) on this
 * task. Failures go into apiResult, which onPostExecute checks before it shows either an error
 * dialog, a "none found" toast, or a StoreAttributeAdapter.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.StoreAttributes;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.bridabex.whiteglove.ui.adapters.StoreAttributeAdapter;

import app.common.ui.util.ActivityHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetRestaurantAttributesTask extends AsyncTask<Void, Integer, List<StoreAttributes>>
{
	WeakReference<Activity> activityRef;
	ErrorReporter apiResult = new ErrorReporter();
	ProgressDialog progressDialog;
	Store2 store;
	Boolean includeInactive;
	
	public GetRestaurantAttributesTask(Context mainActivity, Store2 _store, Boolean _includeInactive)
	{
        activityRef = new WeakReference<Activity>((Activity)mainActivity);
        // Built from the activity at construction, so the task must be created while the activity
        // is alive.
        progressDialog = new ProgressDialog(activityRef.get());
        
        store = _store;
        includeInactive = _includeInactive;
        
        progressDialog.setMessage("Getting restaurant attributes...");
        progressDialog.setTitle("Processing");
    	progressDialog.setCancelable(true);
    	progressDialog.setCanceledOnTouchOutside(false);
    	progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new AttributesCancelClickListener(GetRestaurantAttributesTask.this));
    	progressDialog.setOnCancelListener(new AttributesCancelListener(GetRestaurantAttributesTask.this));
	}
	
	@Override
	protected List<StoreAttributes> doInBackground(Void... params)
	{
		List<StoreAttributes> results = null;
		StoreAttributes attributes = new StoreAttributes();
		try
		{
			// Passes the store's id and number, the includeInactive flag, this task and apiResult
			// into loadStoreAttributes. Results stay null if the activity is already gone.
			if (activityRef.get() != null)
				results = attributes.loadStoreAttributes(activityRef.get(), store.storeId, store.storeNumber, GetRestaurantAttributesTask.this, apiResult, includeInactive);
		}
		catch (Exception e)
		{
			apiResult.setError(e, "client", -1);
		}
		return results;
	}
	
	@Override
    protected void onPostExecute(List<StoreAttributes> storeAttributes)
    {
		Activity a = activityRef.get();
		// Assumes the activity is a WhiteGloveActivity, so it can read its destroyed flag.
		if (a != null && !((WhiteGloveActivity)a).destroyed)
		{
    		if (apiResult.hasError())
    		{
		    	try
	            {
	        		if (progressDialog.isShowing())
	        			progressDialog.dismiss();
	            }
	            catch (Exception ex)
	            {
	            }

    			apiResult.showDialog(a);
    		}
    		else
    		{
    			// An empty list gives a toast and leaves the list view as it was.
    			if (storeAttributes.size() == 0)
        			Toast.makeText(a, "No restaurant attributes were found for this restaurant.", Toast.LENGTH_LONG).show();
    			else
    			{
    				StoreAttributeAdapter adapter = new StoreAttributeAdapter(a, R.layout.store_attributes_item_row, storeAttributes);
    				ListView lv = (ListView)a.findViewById(R.id.view_attributes_list);
        			ActivityHelper.setListAdapter(lv, null, 0, adapter);
    			}
    		}	
	    	// Dismisses after both the error and the success branch; isShowing() keeps a second
	    	// dismiss after the error dialog from doing anything.
	    	try
	        {
	    		if (progressDialog.isShowing())
	    			progressDialog.dismiss();
	        }
	        catch (Exception ex)
	        {
	        }
		}
		else
		{
	    	// A gone or destroyed activity only gets the progress dialog dismissed.
	    	try
	        {
	    		if (progressDialog.isShowing())
	    			progressDialog.dismiss();
	        }
	        catch (Exception ex)
	        {
	        }
		}
    }
    
	@Override
    protected void onPreExecute()
    {
    	progressDialog.show();
    }
}
