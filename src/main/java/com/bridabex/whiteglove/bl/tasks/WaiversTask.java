/*
 * Fetches the waivers for one restaurant in the background and lists them on the main screen. The
 * constructor keeps the request store and the includeInactive flag, and prepares a cancellable
 * dialog that onPreExecute shows. doInBackground passes the store's id and number to fetchWaivers.
 * onPostExecute shows an error dialog or a "none found" toast, or fills the waivers ListView
 * through a StoreNoticeAdapter, dismissing the dialog each time.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.StoreWaiver;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.bridabex.whiteglove.ui.adapters.StoreNoticeAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

import app.common.ui.util.ActivityHelper;

public class WaiversTask extends AsyncTask<Void, Void, Object> {
    ProgressDialog progressDialog;
    ErrorReporter errors = new ErrorReporter();
    WeakReference<Activity> activityRef;
    Store2 request;
    /**
     * Passed through to fetchWaivers unchanged.
     */
    Boolean includeInactive;
	
	public WaiversTask(Context context, Store2 request, Boolean includeInactive) {
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.progressDialog = new ProgressDialog(this.activityRef.get());
		this.request = request;
		this.includeInactive = includeInactive;
		
		this.progressDialog.setMessage("Getting restaurant waivers...");
        this.progressDialog.setTitle("Processing");
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        // The button uses LocatorCancelButtonListener and the cancel event uses
        // WaiversCancelListener, each given this task.
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new LocatorCancelButtonListener(this));
        this.progressDialog.setOnCancelListener(new WaiversCancelListener(this));
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		List result = null;
		StoreWaiver fetcher = new StoreWaiver();
		
		try {
			// With the activity gone, result stays null and no error is set; onPostExecute then
			// returns early on the same null reference.
			if (this.activityRef.get() != null)
				result = fetcher.fetchWaivers(
					activityRef.get(), 
					this.request.storeId,
					this.request.storeNumber, 
					this, 
					this.errors,
					this.includeInactive);
		}
		catch (Exception e) {
			// Exceptions become a client error with code -1, shown by onPostExecute's error
			// dialog.
			this.errors.setError(e, "client", -1);
		}
		
		return result;
	}
	
	protected void onPostExecute(Object values) {
        List notices = (List) values;
        Activity activity = activityRef.get();
		
		// Any live activity is treated as a WhiteGloveActivity, whose destroyed flag marks a
		// closed screen.
		if (activity == null || ((WhiteGloveActivity) activity).destroyed) { 
    		try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); }
            catch(Exception e) { }
    		
			return;
		}
			
        // The error check comes before notices is read, because result is null whenever
        // fetchWaivers threw.
        if (this.errors.hasError()) {
        	// dismiss progress dialog
        	try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); } 
            catch(Exception e) { }
        		
            this.errors.showDialog(activity);
        } 
        else if (notices.size() == 0) 
            Toast.makeText(activity, "No restaurant waivers were found for this restaurant.", Toast.LENGTH_LONG).show();
        else {
        	StoreNoticeAdapter adapter = new StoreNoticeAdapter(activity, R.layout.store_waivers_item_row, notices);
        	ListView list = (ListView) activity.findViewById(R.id.view_waivers_list);
        	// The adapter goes on view_waivers_list, which must be in the activity's current
        	// layout or findViewById returns null.
        	ActivityHelper.setListAdapter(list, null, 0, adapter);
        }

        // dismiss progress dialog
        try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); } 
        catch(Exception e) { }
	}
	
    protected void onPreExecute() {
    	this.progressDialog.show();
    }
}
