/*
 * Fetches the user's stores matching a name for the current month on a background thread, and
 * falls back to locally cached stores when offline or when the server call reports an error. The
 * cache is only used when it was last saved for the current month key; otherwise a single "could
 * not connect" message replaces any error. All outcomes meet in the shared ErrorReporter.
 * onPostExecute branches on the calling screen: SearchStoreActivity gets a result count and a
 * filled list, and StoreDetailActivity stores the first match as the secondary account and jumps
 * to WhiteGloveActivity.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.JsonCache;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.SearchStoreActivity;
import com.bridabex.whiteglove.ui.StoreDetailActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.bridabex.whiteglove.ui.adapters.StoreListAdapter;

import app.common.ui.util.ActivityHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EvaluationDetailsTask extends AsyncTask<Void, Integer, List<Store2>>
{
	WeakReference<Activity> activityRef;	
	ProgressDialog progressDialog;
	ErrorReporter errorHandler = new ErrorReporter(); 
	String storeName;
	/**
	 * Overwritten by the constructor argument; true is passed on to fetchUserStores.
	 */
	Boolean forceRefresh = false;
	
	public EvaluationDetailsTask(Context context, String storeName, Boolean forceRefresh)
	{
		super();
		
		this.activityRef = new WeakReference<Activity>((Activity)context);
		this.storeName = storeName;
		
		this.forceRefresh = forceRefresh;
		
		progressDialog = new ProgressDialog(this.activityRef.get());
		
		// The dialog text depends on which screen started the task.
		if (activityRef.get() instanceof SearchStoreActivity)
		{
			progressDialog.setMessage("Searching for restaurants...");
		}
		else
		{
			progressDialog.setMessage("Getting evaluation details...");
		}
		
		progressDialog.setTitle("Processing");
		
		// Allows the process to be cancelled.		
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", 
				new ReportDialogCancelListener(EvaluationDetailsTask.this));
		// Back press and the Cancel button both reach this listener, because Dialog.cancel() fires
		// the OnCancelListener.
		progressDialog.setOnCancelListener(new PhotoCancelListener(EvaluationDetailsTask.this));
	}

	@Override
	protected void onPreExecute()
	{	    
		progressDialog.show();
	}
	
	@Override
	protected List<Store2> doInBackground(Void... params)
	{
		List<Store2> stores = new ArrayList<Store2>();
		Store2 store = new Store2();
					
		ApiClient client = new ApiClient(activityRef.get());
		JsonCache cache = new JsonCache(activityRef.get());
		WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(activityRef.get().getApplicationContext());
		
		try
		{
			if (client.isOnline())
			{
				// Calendar.MONTH is zero-based, so the +1 turns March (2) into 3 before it is sent
				// with the year.
				Calendar currentCal = currentCal = Calendar.getInstance();
				int month = currentCal.get(Calendar.MONTH) + 1;
				int year = currentCal.get(Calendar.YEAR);
								
				stores = store.fetchUserStores(storeName, 
						activityRef.get(), forceRefresh, month, year, errorHandler, EvaluationDetailsTask.this);
				
				// A server-side error triggers the same cache fallback as being offline.
				if (errorHandler.hasError())
				{
					// We have an error from the server, reload from cache if possible.
					
					if (preferences.getJsonMonthLastCache().equals(cache.currentMonthKey()))
					{
						// loadCachedStores receives the ErrorReporter that still holds the server
						// error.
						stores = store.loadCachedStores(storeName, 
								activityRef.get(), errorHandler, EvaluationDetailsTask.this);						
					}
					else
					{
						// Reset first so the stale server error is replaced by one message
						// covering both the failed request and the missing cache.
						errorHandler.reset();
						errorHandler.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
					}
				}				
			}
			else
			{
				// No internet connectivity, fall back to cached data if possible.		
				if (preferences.getJsonMonthLastCache().equals(cache.currentMonthKey()))
				{
					stores = store.loadCachedStores(storeName, 
							activityRef.get(), errorHandler, EvaluationDetailsTask.this);					
				}
				else
				{
					errorHandler.reset();
					errorHandler.setMessage("Could not connect to the server and no data found in cache. Please try again later.");					
				}			
			}
		}
		catch (Exception ex)
		{
			// Any exception, including from the cache path, is kept for onPostExecute rather than
			// thrown.
			errorHandler.setError(ex, "client", -1);
		}
		
		return stores;
	}
	
	@Override
	protected void onPostExecute(List<Store2> result) 
	{						
		Activity activity = activityRef.get();
		
		// The destroyed flag is read only for the two known screen types; any other Activity
		// counts as not destroyed.
		Boolean activityDestroyed = false;
		if (activity != null && activity instanceof SearchStoreActivity)
		{
			activityDestroyed = ((SearchStoreActivity)activity).destroyed;
		}
		else if (activity != null && activity instanceof StoreDetailActivity)
		{
			activityDestroyed = ((StoreDetailActivity)activity).destroyed;
		}
		
		if (activity != null && !activityDestroyed)
		{		
			try
			{			
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}										
			}
			catch (Exception ignore) {}

			// The list view is looked up only on the search screen and stays null elsewhere.
			ListView listView = null;
			Boolean isSearchActivity = activity instanceof SearchStoreActivity;
			
			// Automatically hides the keyboard for search activity.						
			if (isSearchActivity)
			{
				listView = (ListView)(activity.findViewById(R.id.view_list));
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard through the list's window token so the results are not
				// covered.
				imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
			}
						
			if (errorHandler.hasError())
			{
				errorHandler.showDialog(activity);
			}
			else
			{
				if (isSearchActivity)
				{
					// Singular and plural are picked by count, e.g. "1 result", "0 results", "3
					// results".
					Toast.makeText(activity, result.size() + " result" 							
							+ (result.size() == 1 ? "" : "s"), Toast.LENGTH_LONG).show();
					
					StoreListAdapter adapter = 
							new StoreListAdapter(activity, R.layout.search_store_selection_listview_item_row, result);
					ActivityHelper.setListAdapter(listView, null, 0, adapter);
				}
				else if (activity instanceof StoreDetailActivity)
				{
					// An empty result means no match, or the store is outside the user's
					// territory.
					if (result.size() == 0)
					{
						Toast.makeText(activity, "No evaluation details found for " 
								+ storeName + " or restaurant does not belong to your territory.", 
								Toast.LENGTH_LONG).show();
					}
					else
					{
						((WhiteGloveApp)activity.getApplicationContext()).setSecondaryAccount(result.get(0));

						// CLEAR_TOP with SINGLE_TOP brings an existing WhiteGloveActivity to the
						// front, clears the screens above it and delivers this intent to that
						// instance instead of creating a new one.
						Intent intent = new Intent(activity, WhiteGloveActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					               Intent.FLAG_ACTIVITY_SINGLE_TOP);
						
						intent.putExtra("pos", 1);
						activity.startActivity(intent);
						// The detail screen is closed so it is not left on the back stack.
						activity.finish();

					}
				}
			}
		}
		else
		{
			// The Activity is gone or destroyed, so only the dialog is dismissed.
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
}
