/*
 * Loads the AUV report for one store on a background thread while a cancellable progress dialog is
 * up, then fills the AUV list view with the rows it built. doInBackground flattens the loaded
 * reports into pipe-separated strings. It also stores the row count, the largest total volume, the
 * two subtitles and the header map in fields that onPostExecute later hands to MonthlyKpiAdapter.
 * Load failures and any exception go into the shared ErrorReporter, which onPostExecute checks
 * before drawing anything. The Activity is held weakly, so UI work is skipped once it is gone or
 * flagged destroyed, but the dialog is still dismissed.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.AuvReport;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.bridabex.whiteglove.ui.adapters.MonthlyKpiAdapter;

import app.common.ui.util.ActivityHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuvDataTask extends AsyncTask<Void, Integer, List<String>>
{	
	/**
	 * Weak so a running task does not keep a closed screen in memory; every callback re-reads it
	 * and handles null.
	 */
	WeakReference<Activity> activityRef;	
	ProgressDialog progressDialog;
	ErrorReporter errorHandler = new ErrorReporter();
	Store2 evaluation;
	/**
	 * Number of reports loaded; passed to the adapter together with the flattened rows.
	 */
	int auvCount;
	/**
	 * Largest totalVolume seen across reports, starting at 0, so it stays 0 when every total is
	 * zero or negative.
	 */
	int maxY = 0;
	String auvSubtitleA;
	String auvSubtitleB;
	Boolean forceRefresh;
	HashMap<String, String> auvHeaders;
	
	public AuvDataTask(Context context, Store2 evaluation, Boolean forceRefresh)
	{
		super();
		
		// The cast means the caller must pass an Activity; any other Context throws
		// ClassCastException here.
		this.activityRef = new WeakReference<Activity>((Activity)context);	
		
		this.evaluation = evaluation;
		this.forceRefresh = forceRefresh;
		
		// The dialog is built in the constructor, so the Activity must still be reachable when the
		// task is created.
		progressDialog = new ProgressDialog(activityRef.get());
		
		progressDialog.setMessage("Getting AUV data...");
		
		progressDialog.setTitle("Processing");
		progressDialog.setCancelable(true);
		
		// Allows the process to be cancelled.
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new CancelClickListener(AuvDataTask.this));
		// Back press or the Cancel button both end up in this listener, because Dialog.cancel()
		// fires the OnCancelListener.
		progressDialog.setOnCancelListener(new AuvDataCancelListener(AuvDataTask.this));		
		progressDialog.setCanceledOnTouchOutside(false);
	}
		
	@Override
	protected void onPreExecute()
	{	    
		progressDialog.show();
	}
	
	@Override
	protected List<String> doInBackground(Void... params) 
	{				
		// Pipe-separated rows for the AUV list.
		List<String> monthlyKpis = new ArrayList<String>();				
		AuvReport auvReport = new AuvReport();
				
		try
		{
			// With no Activity left, nothing is loaded and an empty list is returned.
			if (activityRef.get() != null)
			{
				List<AuvReport> reports = auvReport.loadReports(activityRef.get(), evaluation.storeId, evaluation.storeNumber, 
						AuvDataTask.this, errorHandler, forceRefresh);
				// Header map and subtitles are read from the AuvReport instance after loadReports
				// returns, not from any single report in the list.
				auvHeaders = auvReport.fieldValues;
				auvSubtitleB = auvReport.reportMonth;
				auvSubtitleA = auvReport.reportYear;

				// On a load error or cancellation no rows are built, so the result stays empty.
				if (!errorHandler.hasError() && !isCancelled())
				{
					auvCount = reports.size();
					
					// Zero reports leaves the list empty, which onPostExecute turns into the "No
					// AUV data" toast.
					if (auvCount != 0)
					{			
						// Totals first, then two months per row.
						
						// Build data values.
						for (int index = 0; index < reports.size(); index++)
						{			
							// A cancelled task returns early; AsyncTask then calls onCancelled
							// instead of onPostExecute, so this partial list is never shown.
							if (isCancelled()) return monthlyKpis;
							
							AuvReport report = reports.get(index);
							// Total row, e.g. year 2019, volume 500, percentage 4 gives
							// "2019|500|(4)| | "; the blank last two fields keep five columns like
							// the month rows.
							monthlyKpis.add(report.year + "|" + report.totalVolume 
									+ "|(" + report.totalPercentage + ")| | ");
							
							// Only totals feed maxY; monthly volumes are never compared.
							if (report.totalVolume > maxY)
							{								
								maxY = report.totalVolume;
							}
						}	
						// Each following loop adds one row per report for a month pair, so 2
						// reports give 2 total rows plus 2 rows for each of the six pairs, 14 rows
						// in all, grouped by pair rather than by year.
						for (int index = 0; index < reports.size(); index++)
						{			
							if (isCancelled()) return monthlyKpis;
							
							AuvReport report = reports.get(index);
							// Month pair row, e.g. "2019|40|(3)|45|(5)" for January 40 at 3 and
							// February 45 at 5.
							String text = report.year + "|" + report.januaryVolume 
									+ "|(" + report.januaryPercentage + ")|" 
									+ report.februaryVolume
									+ "|(" + report.februaryPercentage + ")";
							
							monthlyKpis.add(text);
						}		
						for (int index = 0; index < reports.size(); index++)
						{			
							if (isCancelled()) return monthlyKpis;
							
							AuvReport report = reports.get(index);
							String text = report.year + "|" + report.marchVolume 
									+ "|(" + report.marchPercentage + ")|" 
									+ report.aprilVolume
									+ "|(" + report.aprilPercentage + ")";
							
							monthlyKpis.add(text);
						}	
						for (int index = 0; index < reports.size(); index++)
						{			
							if (isCancelled()) return monthlyKpis;
							
							AuvReport report = reports.get(index);
							String text = report.year + "|" + report.mayVolume 
									+ "|(" + report.mayPercentage + ")|" 
									+ report.juneVolume
									+ "|(" + report.junePercentage + ")";
							
							monthlyKpis.add(text);
						}	
						for (int index = 0; index < reports.size(); index++)
						{			
							if (isCancelled()) return monthlyKpis;
							
							AuvReport report = reports.get(index);
							String text = report.year + "|" + report.julyVolume 
									+ "|(" + report.julyPercentage + ")|" 
									+ report.augustVolume
									+ "|(" + report.augustPercentage + ")";
							
							monthlyKpis.add(text);
						}	
						for (int index = 0; index < reports.size(); index++)
						{			
							if (isCancelled()) return monthlyKpis;
							
							AuvReport report = reports.get(index);
							String text = report.year + "|" + report.septemberVolume 
									+ "|(" + report.septemberPercentage + ")|" 
									+ report.octoberVolume
									+ "|(" + report.octoberPercentage + ")";
							
							monthlyKpis.add(text);
						}	
						for (int index = 0; index < reports.size(); index++)
						{			
							if (isCancelled()) return monthlyKpis;
							
							AuvReport report = reports.get(index);
							String text = report.year + "|" + report.novemberVolume 
									+ "|(" + report.novemberPercentage + ")|" 
									+ report.decemberVolume
									+ "|(" + report.decemberPercentage + ")";
							
							monthlyKpis.add(text);
						}					
					}
				}
			}
		}
		catch (Exception ex)
		{
			// The exception is recorded instead of thrown, so onPostExecute shows the error dialog
			// and ignores any rows already built.
			errorHandler.setError(ex, "client", -1);
		}
		
		return monthlyKpis;
	}
	
	@Override	
	protected void onPostExecute(List<String> result) 
	{						
		Activity activity = activityRef.get();
		// The cast assumes the task was started from a WhiteGloveActivity; its destroyed flag
		// stops UI updates after teardown.
		if (activity != null && !((WhiteGloveActivity)activity).destroyed)
		{		
			if (errorHandler.hasError())
			{
				try
				{
					// Any exception from dismissing is swallowed so the error dialog is still
					// shown.
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}
				catch (Exception ignore) {}
				
				errorHandler.showDialog(activity);
			}
			else
			{
				// An empty result with no error means the store has no reports.
				if (result.size() == 0)
				{
					Toast.makeText(activity, "No AUV data available for this restaurant.", 
							Toast.LENGTH_LONG).show();
				}
				else
				{
					// The list view must exist in the Activity's current layout under
					// view_auv_list.
					ListView listView = (ListView)(activity.findViewById(R.id.view_auv_list)); 
							
					MonthlyKpiAdapter adapter = 
							new MonthlyKpiAdapter(activity, R.layout.store_auv_item_row, 
									result, auvCount, maxY, auvSubtitleA, auvSubtitleB, auvHeaders);
					
					ActivityHelper.setListAdapter(listView, null, 0, adapter);
				}
			}
			
			// On success the dialog is dismissed only after the adapter is set.
			try
			{			
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}										
			}
			catch (Exception ignore) {}
		}
		else
		{
			// The Activity is gone or destroyed, so only the dialog is cleaned up.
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
