/*
 * Fetches a store's invoice figures for one year and month from the server, falls back to a
 * per-store JSON cache, and turns the result into a summary object with a list of line details.
 * getInvoiceDetails chooses the source: a successful live call is parsed and written to the cache,
 * while a failed call or offline state reads the cache only when an entry exists and the caller
 * allows it. loadSummary parses that object into a new InvoiceSummary. getInvoices fetches a
 * month's invoice list for the fcId held in preferences, with no caching. Failures are recorded on
 * the ErrorReporter instead of being thrown.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

public class InvoiceSummary {
	// default constructor (other than constructor provided below)
	public InvoiceSummary() { }

	/**
	 * Arguments map one-to-one, in order, onto the public totals; details stays empty until
	 * loadSummary replaces it.
	 */
	public InvoiceSummary(double bouncedChecks, double ngCheckCharges, double otherInvAffectingCollection,
						  double invAffectingCollection, double bogoCredits, double financeCharges,
						  double legalInvoices, double otherInvNotAffectingCollection, double totalInvoices) {
		this.bouncedChecks = bouncedChecks;
		this.ngCheckCharges = ngCheckCharges;
		this.otherInvAffectingCollection = otherInvAffectingCollection;
		this.invAffectingCollection = invAffectingCollection;
		this.bogoCredits = bogoCredits;
		this.financeCharges = financeCharges;
		this.legalInvoices = legalInvoices;
		this.otherInvNotAffectingCollection = otherInvNotAffectingCollection;
		this.totalInvoices = totalInvoices;
	}

	public double bouncedChecks;
	public double ngCheckCharges;
	public double otherInvAffectingCollection;
	public double invAffectingCollection;
	public double bogoCredits;
	public double financeCharges;
	public double legalInvoices;
	public double otherInvNotAffectingCollection;
	public double totalInvoices;

	/**
	 * Starts as an empty list, so a summary built with no server data still has a usable, empty
	 * details list.
	 */
	public List<InvoiceDetail> details = new ArrayList<>();

	/**
	 * Returns the invoiceDetails object, or null both when no source had data (a message is set on
	 * the reporter) and when a step threw (an error is set), so callers must consult the reporter
	 * rather than the null alone.
	 */
	public JSONObject getInvoiceDetails(Context context, int storeId, String storeNumber, int year, int month,
										ErrorReporter errorReporter, Boolean allowCacheRead) {
		JSONObject invoiceDetails = null;
		try {
			final String cacheType = "invoices";
			JsonCache cache = new JsonCache(context);
			// Checked once up front so the same answer serves both the failed-call branch and the
			// offline branch.
			Boolean hasCache = cache.cacheExists(storeNumber, cacheType, year, month);

			ApiClient api = new ApiClient(context);
			if (api.isOnline()) {
				// The year and month also key the cache entry below.
				String call = "/DAInvoice/{storeId}/FromDate/{year}/{month}";
				// Pattern.quote makes the braces literal, and the replacement is a decimal string
				// with no $ or backslash, so replaceAll inserts it as written; for storeId 42 the
				// path becomes /DAInvoice/42/FromDate/{year}/{month} before the next two steps.
				call = call.replaceAll(
						java.util.regex.Pattern.quote("{storeId}"),
						Integer.toString(storeId));
				call = call.replaceAll(
						java.util.regex.Pattern.quote("{year}"),
						Integer.toString(year));
				call = call.replaceAll(
						java.util.regex.Pattern.quote("{month}"),
						Integer.toString(month));

				// The reporter returned by get() replaces the caller's reference, so later
				// reads of hasError and label use what request() returned.
				errorReporter = api.get(call, errorReporter);
				if (errorReporter.hasError()) {
					// The cache is used only when an entry exists and the caller allows it; reset
					// clears the network failure so the caller sees success with cached data.
					if (hasCache && allowCacheRead) {
						// now load it from the cache
						errorReporter.reset();
						String json = cache.loadJson(storeNumber, cacheType, year, month);
						JSONObject data = new JSONObject(json);
						invoiceDetails = data.getJSONObject("invoiceDetails");
					} else {
						// Reset first so the network error is replaced by a single user-facing
						// message.
						errorReporter.reset();
						errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
					}
				} else {
					JSONObject data = new JSONObject(errorReporter.label);
					invoiceDetails = data.getJSONObject("invoiceDetails");
					// The whole response body is cached, not just invoiceDetails, which is why
					// each cache read unwraps invoiceDetails again.
					cache.saveJson(errorReporter.label, storeNumber, cacheType, year, month);
				}
			} else {
				// Offline with a usable cache the reporter is not reset, unlike the online-failure
				// branch.
				if (hasCache && allowCacheRead) {
					// now load it from the cache
					String json = cache.loadJson(storeNumber, cacheType, year, month);
					JSONObject data = new JSONObject(json);
					invoiceDetails = data.getJSONObject("invoiceDetails");
				} else {
					errorReporter.reset();
					errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
				}
			}
		} catch (Exception e) {
			// Any exception, including a missing key or unreadable cached JSON, ends here, is
			// recorded with source "client" and code -1, and gives a null result.
			errorReporter.setError(e, "client", -1);
			return null;
		}
		return invoiceDetails;
	}
	/**
	 * Builds and returns a new InvoiceSummary instead of filling this instance; returns null
	 * whenever the reporter shows an error.
	 */
	public InvoiceSummary loadSummary(Context context,
									  int storeId,
									  String storeNumber,
									  int year,
									  int month,
									  ErrorReporter errorReporter,
									  AsyncTask<?, ?, ?> task,
									  Boolean allowCacheRead) {
		InvoiceSummary invoice = null;
		try {
			JSONObject invoiceDetails = getInvoiceDetails(context, storeId, storeNumber, year,
					month, errorReporter, allowCacheRead);
			if (errorReporter.hasError()) {
				return null;
			}
			// A null result with no error on the reporter gives a summary of zeros with an empty
			// details list.
			if (invoiceDetails == null) {
				invoice = new InvoiceSummary();
			} else {
				JSONArray detailsArray = invoiceDetails.getJSONArray("daInvoiceDetails");
				// getDouble throws on any missing or non-numeric key, which the catch below turns
				// into a null result with the error recorded.
				invoice = new InvoiceSummary(invoiceDetails.getDouble("bouncedChecks"),
						invoiceDetails.getDouble("ngCheckCharges"),
						invoiceDetails.getDouble("otherInvAffectingCollection"),
						invoiceDetails.getDouble("invAffectingColletion"),
						invoiceDetails.getDouble("bogoCredits"),
						invoiceDetails.getDouble("financeCharges"),
						invoiceDetails.getDouble("legalInvoices"),
						invoiceDetails.getDouble("otherInvNotAffectingCollection"),
						invoiceDetails.getDouble("totalInvoices"));

				// Each array entry becomes one InvoiceDetail in server order; an empty array
				// leaves details empty.
				List<InvoiceDetail> detailList = new ArrayList<>();
				for(int i=0; i<detailsArray.length(); ++i) {
					JSONObject detail = detailsArray.getJSONObject(i);
					detailList.add(new InvoiceDetail(detail.getString("description"),
							detail.getString("invoice"),
							detail.getString("account"),
							detail.getDouble("amount"),
							detail.getString("weekEndingDate"),
							detail.getBoolean("affectsCollection")));
				}
				invoice.details = detailList;
			}
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
			return null;
		}
		return invoice;
	}

	/**
	 * Returns the month's invoices array, or null on any failure; no cache is read or written, so
	 * a failed call always yields null.
	 */
	public JSONArray getInvoices(Context context, int year, int month, ErrorReporter errorReporter, String storeNumbers) {
		try {
			WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context);
			ApiClient api = new ApiClient(context);
			String call = "/DAInvoices/fcId/{fcId}/Date/{year}/{month}";
			call = call.replaceAll(
					java.util.regex.Pattern.quote("{fcId}"),
					Integer.toString(prefs.getFcId()));
			call = call.replaceAll(
					java.util.regex.Pattern.quote("{year}"),
					Integer.toString(year));
			call = call.replaceAll(
					java.util.regex.Pattern.quote("{month}"),
					Integer.toString(month));
			// storeNumbers is appended as given, without URL encoding, so the caller must pass it
			// already in query form.
			if (storeNumbers != null) {
				call += "?storeNumbers=" + storeNumbers;
			}
			errorReporter = api.get(call, errorReporter);
			if (errorReporter.hasError()) {
				return null;
			}
			JSONObject o = new JSONObject(errorReporter.label);
			return o.getJSONArray("invoices");
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
			return null;
		}
	}

}
