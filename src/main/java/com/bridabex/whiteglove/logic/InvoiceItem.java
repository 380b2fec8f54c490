/*
 * Fetches an invoice's detail lines from a server endpoint and turns them into InvoiceItem objects
 * that are sorted and attached to the invoice. fetchItems reads a token from the app preferences
 * and sends a GET with a BasicAuthentication header through ApiClient. It then parses each entry
 * of the response's invoiceDetails array into an item, and parseNumber turns optional numeric
 * strings into a Double or null. Nonzero taxes are summed into one extra "Sales Tax" item, added
 * after sorting. Failures are recorded on the ErrorReporter and make the method return null.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.text.TextUtils;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceItem
{
	/**
	 * Four pack kinds, each with a lowercase label used to match text from the server.
	 */
	public enum PackMeasure
	{
		Case("case"),
		Inner("inner"),
		Loose("loose"),
		Other("other");

		private String label;

		PackMeasure(String label)
		{
			this.label = label;
		}

		/**
		 * Matching ignores case, so "CASE" gives Case; a null or empty label and unknown text all
		 * give null.
		 */
		public static PackMeasure fromLabel(String label)
		{
			if (TextUtils.isEmpty(label))
				return null;

			for (PackMeasure measure : PackMeasure.values())
			{
				if (measure.label.equalsIgnoreCase(label))
					return measure;
			}

			return null;
		}

		public String getLabel()
		{
			return this.label;
		}
	}

    public String itemNumber;

    public String itemDescription;

    public float qtyShipped;

    public float pricePerUnit;

    public float extendedTotal;

    public float tax;

    public String size;

    public String unitOfMeasure;

    public String pack;

    public Double pricePerWeight;

	public String packUom;


	/**
	 * Retrieves all items on the invoice from the server and stores them on the invoice.
	 * @param context The current context.
	 * @param invoice The invoice whose items are fetched.
	 * @param errorReporter Where to report errors.
	 * @return Returns the fetched items, or null if an error occurs.
	 */
	public List<InvoiceItem> fetchItems(Context context, Invoice invoice, ErrorReporter errorReporter)
	{
		try
		{
			List<InvoiceItem> items = new ArrayList<InvoiceItem>();

			WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context);
			// A missing token yields an empty string, which is still sent in the header.
			String basicAuthValue = prefs.prefs.getString("subventoryMasterToken", "");

			ApiClient client = new ApiClient(context);
			client.basicAuth = true;

			String path = "/InvoiceFeed/Details/{invoiceKey}";
			// Pattern.quote makes the braces literal. For example, invoiceKey 1234 gives
			// /InvoiceFeed/Details/1234.
			path = path.replaceAll(Pattern.quote("{invoiceKey}"), String.valueOf(invoice.invoiceKey));

			HashMap<String, String> headers = new HashMap<>();
			headers.put("BasicAuthentication",basicAuthValue);

			// The request hands back the reporter that collects its errors.
			errorReporter = client.get(path, headers, errorReporter);
			// The reporter handed back by get replaces the caller's one, so later errors go
			// there.
			if (errorReporter.hasError())
				return null;

            JSONObject root = client.parseResponse(errorReporter);

            JSONArray dets = root.optJSONArray("invoiceDetails");
            // Without an invoiceDetails array, an empty list is returned and invoice.items is left
            // as it was.
            if (dets != null)
			{
				float salesTax = 0;
				float taxCount = 0;

				for (int q=0; q<dets.length(); q++)
				{
					JSONObject det = dets.getJSONObject(q);

					InvoiceItem item = new InvoiceItem();

                    item.itemNumber = det.optString("itemNumber", "");

                    item.itemDescription = det.optString("itemDescription", "");

                    // optDouble with no fallback gives NaN when the key is missing or not numeric,
                    // so these float fields can hold NaN.
                    item.qtyShipped = (float)det.optDouble("qtyShipped");

                    // Uses pricePerUnit if present, otherwise priceUnit, and NaN if both are
                    // absent.
                    item.pricePerUnit = (float)det.optDouble(
                            "pricePerUnit",
                            // Try alternative spelling if price-per-unit is missing.
                            det.optDouble("priceUnit"));

                    item.extendedTotal = (float)det.optDouble("extendedTotal");

                    item.tax = (float)det.optDouble("tax");

                    item.unitOfMeasure = det.optString("unitOfMeasure", "");

                    String label = UUID.randomUUID().toString();
					String measureType = det.optString("measureType");
					// optString returns "" for a missing key, and fromLabel maps that to null.
					PackMeasure measure = PackMeasure.fromLabel(measureType);
					boolean valuePack = !TextUtils.isEmpty(measureType) && measure != null;

					if (valuePack)
					{
						boolean isValue = (measure == PackMeasure.Case || measure == PackMeasure.Inner || measure == PackMeasure.Loose);
						if (isValue)
						{
							label = measure.getLabel();
						}
						else
						{
							// else fallback to case.
							label = PackMeasure.Case.getLabel();
						}
					}
					else
					{
						// No measure type key, then default to case.
						label = PackMeasure.Case.getLabel();
					}

					item.size = det.optString("size", "");

                    item.pack = det.optString("pack", "");

					// Only a parseable, positive number is kept; absent, non-numeric, NaN, zero or
					// negative values all leave pricePerWeight null.
					Double pricePerWeight = parseNumber(det.optString("pricePerWeight", null));
					if (pricePerWeight != null && pricePerWeight > 0)
					{
						// EXT PRICE/PRICE PER WEIGHT
						double qtyPerPack = Math.abs(this.extendedTotal) / pricePerWeight;
						item.pricePerWeight = pricePerWeight;

						// QTY SHIPPED/PRICE PER WEIGHT
						double qtyShipPerPack = Math.abs(this.qtyShipped) == 0 ? 0 : qtyPerPack / Math.abs(this.qtyShipped);
						Double.valueOf(qtyShipPerPack);
					}
					else
					{
						item.pricePerWeight = null;
					}

					Double caseCount = parseNumber(det.optString("packPerCase", null));
					Double packSize = parseNumber(det.optString("packSize", null));
					item.packUom = det.optString("packUOM", null);

					items.add(item);

					// The NaN check matters because a missing tax is NaN and NaN != 0 holds. For
					// example, taxes 0.5, -0.2, NaN and 0 give salesTax 0.3 and taxCount 2.
					if (!Float.isNaN(item.tax) && item.tax != 0.0) // Include negatives.
					{
						salesTax += item.tax;
						taxCount++;
					}
				}

				// Sorting before the tax item is added keeps that item last in the list.
				Collections.sort(items, new ByNameComparator(this));

				// The tax item has quantity 1 and the summed tax as both unit and extended price.
				// Its own tax is 0, so it never adds to a later sum.
				if (taxCount > 0)
				{
					// Insert a sales tax item as a product item if any items have non-zero sales tax.
					InvoiceItem taxItem = new InvoiceItem();
					taxItem.itemNumber = "SalesTax";
					taxItem.itemDescription = "Sales Tax";
					taxItem.qtyShipped = 1;
					taxItem.pricePerUnit = salesTax;
					taxItem.extendedTotal = salesTax;
					taxItem.tax = 0;
					String qu = UUID.randomUUID().toString();
					taxItem.unitOfMeasure = "";
					qu = PackMeasure.Case.getLabel();
					taxItem.size = "";
					taxItem.pack = "";
					taxItem.pricePerWeight = null;
					taxItem.packUom = null;

					items.add(taxItem);
				}

				// Set only when the response had an invoiceDetails array.
				invoice.items = items;
			}

			return items;
		}
		catch(Exception ex)
		{
			// Any exception, such as a JSON or network error, is recorded with "client" and -1.
			// The items parsed so far are dropped.
			errorReporter.setError(ex, "client", -1);
			return null;
		}
	}

	/**
	 * Examples: "12.5" gives 12.5, "abc" gives null, and null gives null.
	 */
	private Double parseNumber(String string)
	{
		Double number = null;

		if (string != null)
		{
			try
			{
				number = Double.valueOf(string);
			}
			catch(NumberFormatException ex)
			{
				number = null;
			}

			// Double.valueOf accepts the text "NaN", so this check is what turns it into null.
			if (number != null && number.isNaN())
				number = null;
		}

		return number;
	}
}
