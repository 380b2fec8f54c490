/*
 * Loads one month of invoice data for a store and shows it in two lists. doInBackground first
 * loads a single monthly summary, then fetches the individual invoices dated within that calendar
 * month and sorts them. The summary list goes back as the task result, while the invoices are left
 * in a field that onPostExecute reads. On error the month picker is reset and the error dialog is
 * shown. On success the displayed date is saved and both ListViews get new adapters.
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
import com.bridabex.whiteglove.logic.Invoice;
import com.bridabex.whiteglove.logic.InvoiceSummary;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.bridabex.whiteglove.ui.adapters.InvoiceAdapter;
import com.bridabex.whiteglove.ui.adapters.InvoiceSummaryAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.common.ui.util.ActivityHelper;

public class InvoicesFetchTask extends AsyncTask<Void, InvoiceSummary, Object> {
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	ErrorReporter errorReporter = new ErrorReporter();
	/**
	 * This list is written on the background thread and read in onPostExecute, and it stays empty
	 * if the run stops before the invoice fetch.
	 */
	List<Invoice> invoices = new ArrayList<Invoice>();
	int storeId;
	String storeNumber;
	Boolean forceRefresh;
	/**
	 * month is 1-based and is shifted to Calendar's 0-based month below.
	 */
	int year, month;
	
	public InvoicesFetchTask(Context context, int storeId, String storeNumber, int year, int month, Boolean forceRefresh) {
		activityRef = new WeakReference<Activity>((Activity)context);
		progressDialog = new ProgressDialog(activityRef.get());
		
		this.storeId = storeId;
		this.storeNumber = storeNumber;
		this.forceRefresh = forceRefresh;
		this.year = year;
		this.month = month;
		progressDialog.setMessage("Getting restaurant invoices...");
		progressDialog.setTitle("Processing");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new InvoicesCancelButtonListener(this));
		progressDialog.setOnCancelListener(new InvoicesCancelListener(this));
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		List<InvoiceSummary> result = new ArrayList<InvoiceSummary>();
		InvoiceSummary summary = new InvoiceSummary();
		Invoice invoice = new Invoice();
		try {
			if(activityRef.get() != null) {
				// The result list holds at most this one summary, and onPostExecute reads it as
				// element 0.
				result.add(summary.loadSummary(activityRef.get(), storeId, storeNumber, year, month, errorReporter, this, forceRefresh));
				// An error or a cancel at this point skips the invoice fetch and leaves invoices
				// empty.
				if(errorReporter.hasError() || isCancelled()) return result;

				Calendar startDate = Calendar.getInstance();
				// The start is day 1 at 00:00:00 of the month; for example, month 3 sets Calendar
				// month 2.
				startDate.set(year, month - 1, 1, 0, 0, 0);
				Calendar endDate = Calendar.getInstance();
				// Setting day 1 before asking for the maximum keeps today's day, such as 31, from
				// rolling a short month into the next one. lastDayInMonth therefore falls between
				// 28 and 31 for the requested month.
				endDate.set(year, month - 1, 1);
				int lastDayInMonth = endDate.getActualMaximum(Calendar.DAY_OF_MONTH);
				// The end is the last day at 23:59:59, so the range covers the whole month.
				endDate.set(year, month - 1, lastDayInMonth, 23, 59, 59);
				invoices = invoice.fetchInvoices(activityRef.get(), storeNumber, startDate.getTime(), endDate.getTime(), errorReporter);
				if(errorReporter.hasError()) return result;
				// Collections.sort requires Invoice to be Comparable, and the adapter shows the
				// invoices in this sorted order.
				Collections.sort(invoices);
			}
		}
		catch(Exception ex) {
			errorReporter.setError(ex, "client", -1);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		@SuppressWarnings("unchecked")
		List<InvoiceSummary> summaries = (List<InvoiceSummary>)result;

		Activity activity = activityRef.get();
		// When the activity has been collected or destroyed, the task only dismisses the dialog.
		if(activity == null || (activity != null && ((WhiteGloveActivity)activity).destroyed)) {
			try {
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch(Exception ex) { }
			return;
		}
		
		// On the error path the task dismisses the dialog, resets the month picker and shows the
		// error, leaving both lists as they were.
		if(errorReporter.hasError()) {
			try {
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch(Exception ex) { }
			((WhiteGloveActivity)activityRef.get()).inspectionsFragment.resetMonthPicker();
			
			errorReporter.showDialog(activity);
		}
		else {
			// When both are empty a toast appears, but the adapters are still replaced below, so
			// the screen then shows empty lists.
			if(summaries.get(0).details.size() == 0 && invoices.size() == 0) {
				Toast.makeText(activity, "No invoices found", Toast.LENGTH_LONG).show();
			}
			
			WhiteGloveActivity whiteGloveActivity = ((WhiteGloveActivity)activity);
			// The displayed date is saved only on success.
			whiteGloveActivity.inspectionsFragment.saveDisplayedDate();
			InvoiceSummaryAdapter adapter = new InvoiceSummaryAdapter(activity, R.layout.store_invoices_item_row, summaries);
			ListView listView = (ListView) activity.findViewById(R.id.view_invoices_list);
			listView.setDivider(null);
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);

			InvoiceAdapter dcAdapter = new InvoiceAdapter(activity, R.layout.dc_invoice_item, invoices);
			ListView dcListView = (ListView) activity.findViewById(R.id.view_dc_invoices_list);
			ActivityHelper.setListAdapter(dcListView, null, 0, dcAdapter);
		}
		
		// This dismiss runs after both branches. On the error path the dialog is already gone, so
		// the isShowing check skips the call.
		try {
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch(Exception ex) { }
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}
}
