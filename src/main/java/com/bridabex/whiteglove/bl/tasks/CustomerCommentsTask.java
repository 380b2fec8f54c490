/*
 * Loads the customer comments for one store in the background, behind a cancellable progress
 * dialog, and binds them to the activity's comments list. doInBackground hands the store id and
 * number, the filter flag, this task and the shared ErrorReporter to
 * CustomerComments.loadComments. Thrown exceptions are recorded on that same reporter.
 * onPostExecute then shows the error dialog, a toast for an empty list, or a CommentsAdapter on
 * view_comments_list.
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
import com.bridabex.whiteglove.logic.CustomerComments;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.bridabex.whiteglove.ui.adapters.CommentsAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class CustomerCommentsTask extends AsyncTask<Void, Void, Object> {
	ErrorReporter errorHandler = new ErrorReporter();
	
	WeakReference<Activity> activityRef;
	Store2 store;
	ProgressDialog progressDialog;
	Boolean filter;
		
	public CustomerCommentsTask(Context context, Store2 store, Boolean filter) {           
		// The context must be an Activity; onPostExecute later casts it to WhiteGloveActivity to
		// read its destroyed flag.
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.progressDialog = new ProgressDialog(activityRef.get());
		this.store = store;
		this.filter = filter;
		
		progressDialog.setMessage("Getting customer comments...");
        progressDialog.setTitle("Processing");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);        
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ConfirmCancelClickListener(this));
        progressDialog.setOnCancelListener(new ConfirmCancelListener(this));
	}
	
	@Override
	protected Object doInBackground(Void... args) {
		CustomerComments commentsManager = new CustomerComments();
        List<CustomerComments> comments = null;
        
        try {                 
        	// The load is skipped when the activity is already gone, which leaves comments null.
        	if(this.activityRef.get() != null){
				// This task and errorHandler are handed to the loader; errors it records there are
				// what onPostExecute checks first.
				comments = commentsManager.loadComments(this.activityRef.get(), store.storeId, store.storeNumber, this, errorHandler, this.filter);
        	}
		} catch (Exception e) {			
			errorHandler.setError(e, 
					"client", 
					-1);
		}

        return comments;
	}

	 @SuppressWarnings("unchecked")
	 @Override
     protected void onPostExecute(Object result) {
		 List<CustomerComments> comments = (List<CustomerComments>)result;
		 		 
		 Activity target = activityRef.get();
		 if (target == null || ((WhiteGloveActivity) target).destroyed) {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 return;
		 }
				 
		 // The error check comes before the size check, so a null list from a load that recorded
		 // an error never reaches comments.size().
		 if (errorHandler.hasError()) {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 errorHandler.showDialog(target);
		 } else if(comments.size() == 0) {
			Toast.makeText(target, "No customer comments were found for this restaurant.", Toast.LENGTH_LONG).show();		
		 } else {
			ListView commentsListView = (ListView)target.findViewById(R.id.view_comments_list);
			CommentsAdapter commentsAdapter = new CommentsAdapter(target, R.layout.store_customer_comments_item_row, comments);
			app.common.ui.util.ActivityHelper.setListAdapter(commentsListView, null, 0, commentsAdapter);			
		 }
		
		 // Dismissed last, so the dialog stays up while the adapter is attached; repeating it
		 // after the error branch is harmless because isShowing is checked.
		 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
     }

	@Override
    protected void onPreExecute() {
		 progressDialog.show();		 
    }
}
