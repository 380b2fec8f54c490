/*
 * Fetches one page of store inspections, given by a start index and page size, for a store in the
 * background behind a cancellable dialog. The page is then handed to
 * StoreHistoryFCActivity.showHistory. Cancelling the dialog goes through EvalsCancelListener,
 * which also reverts the activity's selection. Errors recorded by the fetch and thrown exceptions
 * land on errorHandler and are shown instead of the history.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.StoreInspection;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.StoreHistoryFCActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class EvalsLoadTask extends AsyncTask<Void, Void, Object> {
	ErrorReporter errorHandler = new ErrorReporter();
	
	/**
	 * Held as a Context, but onPostExecute and EvalsCancelListener cast it to
	 * StoreHistoryFCActivity, so that activity must be the one passed in.
	 */
	WeakReference<Context> contextRef;
	ProgressDialog progressDialog;
	int startIndex;
	int pageSize;
	int storeId;
		
	public EvalsLoadTask(Context context, int storeId, int startIndex, int pageSize){           
		this.contextRef = new WeakReference<Context>(context);
		this.progressDialog = new ProgressDialog(contextRef.get());
		
		this.storeId = storeId;
		this.startIndex = startIndex;
		this.pageSize = pageSize;
		
		progressDialog.setMessage("Getting evaluations...");
        progressDialog.setTitle("Processing");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);        
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new EvalsCancelButtonListener(this));
        progressDialog.setOnCancelListener(new EvalsCancelListener(this));
	}
	
	@Override
	protected Object doInBackground(Void... args) {
        StoreInspection inspectionManager = new StoreInspection();
        List<StoreInspection> evals = null;
        
        try {
            // The context is read from the weak reference at this point and may be null if the
            // activity was collected; the fetch receives it as is.
            evals = inspectionManager.fetchMonthAssignments(this.storeId, 
            		this.startIndex, 
            		this.pageSize, 
            		this.contextRef.get(), 
            		this,
            		errorHandler);
		} catch (Exception e) {			
			errorHandler.setError(e, 
					"client", 
					-1);
		}

        return evals;
	}

	 @SuppressWarnings("unchecked")
	 @Override
     protected void onPostExecute(Object result) {
		 List<StoreInspection> evals = (List<StoreInspection>)result;
		 		 
		 Activity target = (Activity)contextRef.get();
		 if (target == null || ((StoreHistoryFCActivity) target).destroyed) {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 return;
		 }
				 
		 if (errorHandler.hasError()) {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 errorHandler.showDialog(target);
		 } else {
			 // A null or empty page still reaches showHistory after the toast, so showHistory is
			 // called with such lists too.
			 if(evals == null || evals.size() == 0){
				 Toast.makeText(target, "No evaluations found" , Toast.LENGTH_LONG).show();
			 }
			 ((StoreHistoryFCActivity)target).showHistory(evals);
		 }
		
		 // This final dismissal covers the success path; after the error branch, isShowing is
		 // already false.
		 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
     }

	@Override
    protected void onPreExecute() {
		 progressDialog.show();		 
    }
}
