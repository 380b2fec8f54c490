/*
 * fetchInvoices builds the invoices from one feed call. The store number and UTC date range go in
 * the path, and the answer's invoices array becomes the list, with items left unset. compareTo
 * puts the newest invoiceDate first and invoices without one last.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A distribution center's invoice to a store, from the invoice feed. Sorted newest first.
 */
public class Invoice implements Comparable<Invoice> {
	public String invoiceKey;
	public List<InvoiceItem> items;
	public String invoiceNumber;
	public String dcName;
	public double totalUnits;
	public double totalAmount;
	/** "yyyy-MM-dd", or empty when only invoiceDate is known. */
	public String dateOfInvoice;
	public Date invoiceDate;

	public String formatDate(SimpleDateFormat format) {
		return invoiceDate == null ? "" : format.format(invoiceDate);
	}

	@Override
	public int compareTo(Invoice other) {
		// Nulls sort last: a dated invoice compared with an undated one returns -1.
		if (invoiceDate == null || other.invoiceDate == null)
			return invoiceDate == other.invoiceDate ? 0 : (invoiceDate == null ? 1 : -1);
		return other.invoiceDate.compareTo(invoiceDate);
	}

	/**
	 * Fetches the store's invoices dated from..to through the invoice feed, authenticated the same
	 * way as InvoiceItem.fetchItems. Returns null on an error, which goes to errorReporter.
	 */
	public List<Invoice> fetchInvoices(Context context, String storeNumber, Date from, Date to, ErrorReporter errorReporter) {
		try {
			WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context);
			ApiClient client = new ApiClient(context);
			// basicAuth drops the session headers, so the call is authenticated only by the
			// BasicAuthentication header.
			client.basicAuth = true;
			HashMap<String, String> headers = new HashMap<>();
			headers.put("BasicAuthentication", prefs.prefs.getString("subventoryMasterToken", ""));

			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Every segment is URL-encoded, so a store "12 A" becomes "12%20A" and the colons of
			// each UTC time become %3A.
			String path = "/InvoiceFeed/Store/" + client.urlEncode(storeNumber) + "/From/" + client.urlEncode(utc.format(from)) + "/To/" + client.urlEncode(utc.format(to));
			// The reporter the client returns replaces the parameter; it is a new one when null
			// was passed.
			errorReporter = client.get(path, headers, errorReporter);
			if (errorReporter.hasError())
				return null;

			List<Invoice> invoices = new ArrayList<>();
			JSONArray list = client.parseResponse(errorReporter).optJSONArray("invoices");
			// A missing invoices array gives an empty list, not an error.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				Invoice invoice = new Invoice();
				// invoiceKey, invoiceNumber and invoiceDate are required: one invoice without them
				// fails the whole fetch through the catch below.
				invoice.invoiceKey = json.getString("invoiceKey");
				invoice.invoiceNumber = json.getString("invoiceNumber");
				invoice.dcName = json.optString("dcName");
				invoice.totalUnits = json.optDouble("totalUnits", 0);
				invoice.totalAmount = json.optDouble("totalAmount", 0);
				invoice.dateOfInvoice = json.optString("dateOfInvoice");
				// Parsed with the same UTC format; DateFormat.parse reads from the start and
				// ignores trailing text such as fractional seconds.
				invoice.invoiceDate = utc.parse(json.getString("invoiceDate"));
				invoices.add(invoice);
			}
			return invoices;
		} catch (Exception ex) {
			errorReporter.setError(ex, "client", -1);
			return null;
		}
	}
}
