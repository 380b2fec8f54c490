/*
 * Builds an HTML table of an invoice's line items in the background and hands it to
 * StoreDCInvoiceDetailActivity to display. Items are fetched first only when the invoice has none.
 * Any error recorded in the ErrorReporter skips the build, so the result is then null. The page
 * inlines report_style.css from assets, followed by one table row per item. onPostExecute shows
 * either the error dialog or the report through loadInvoiceHtml, and it dismisses the progress
 * dialog in every branch.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bridabex.whiteglove.bl.calendar.HtmlCellWriter;
import com.bridabex.whiteglove.ui.StoreDCInvoiceDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class InvoiceReportTask extends AsyncTask<Void, Void, StringBuilder> {

	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	
	com.bridabex.whiteglove.logic.Invoice invoice;
	com.bridabex.whiteglove.core.ErrorReporter errorHandler;
	
	/**
	 * The context must be a StoreDCInvoiceDetailActivity, because onPostExecute casts it to that
	 * type.
	 */
	public InvoiceReportTask(Context context, com.bridabex.whiteglove.logic.Invoice invoice) {
		errorHandler = new com.bridabex.whiteglove.core.ErrorReporter();
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.invoice = invoice;
        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setMessage("Getting invoice details...");
        progressDialog.setCancelable(false);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}
	
	@Override
	protected StringBuilder doInBackground(Void... params) { 
		// A null or empty item list triggers fetchItems, which fills invoice.items and reports
		// failures through errorHandler.
		if (invoice.items == null || invoice.items.size() == 0) {
			(new com.bridabex.whiteglove.logic.InvoiceItem()).fetchItems(activityRef.get(), invoice, errorHandler);
		}
		
        StringBuilder report = null;
        // When an error is recorded, report stays null and no HTML is built.
        if (!errorHandler.hasError()) {
            report = new StringBuilder();
            Activity activity = activityRef.get();
            // The CSS is copied in 10 KB chunks; if reading fails, the style block holds whatever
            // was read, possibly nothing.
            ByteArrayOutputStream cssStream = new ByteArrayOutputStream();
            try {
                InputStream in = activity.getResources().getAssets().open("report_style.css");
                byte[] buf = new byte[10 * 1024];
                int bytesRead;
                while ((bytesRead = in.read(buf, 0, buf.length)) != -1) {
                    cssStream.write(buf, 0, bytesRead);
                    cssStream.flush();
                }
            } catch (IOException e) {

            }
            // String.format places the CSS text inside the style element at the head of the page.
            report.append(String.format("<html><head><style>%s</style></head><body>", cssStream.toString()));
            report.append("<table id=\"report\">");
            report.append("<tr>");
            report.append(HtmlCellWriter.headerCell("Ship"));
            report.append(HtmlCellWriter.headerCell("UOM"));
            report.append(HtmlCellWriter.headerCell("Pack Size"));
            report.append(HtmlCellWriter.headerCell("Item Number"));
            report.append(HtmlCellWriter.headerCell("Item Description"));
            report.append(HtmlCellWriter.headerCell("Unit Price"));
            report.append(HtmlCellWriter.headerCell("Extended Total"));
            report.append(HtmlCellWriter.headerCell("TX"));
            report.append("</tr>");
            
            // Used for quantities and per-weight prices: up to two decimals with grouping, so
            // 1234.5 becomes "1,234.5" and 2.0 becomes "2".
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setGroupingUsed(true);
            
            // Used for money: exactly two decimals and no grouping, so 1234.5 becomes "1234.50".
            DecimalFormat currencyFormat = (DecimalFormat)NumberFormat.getInstance(Locale.US);
            currencyFormat.setMinimumFractionDigits(2);
            currencyFormat.setMaximumFractionDigits(2);
            currencyFormat.setGroupingUsed(false);
            for (com.bridabex.whiteglove.logic.InvoiceItem item : invoice.items) {
                String desc = item.itemDescription;
                // Items priced by weight get the rate appended, e.g. "Beef (3.5/LB)"; a missing
                // pack unit prints as "???".
                if (item.pricePerWeight != null) {
                    String pricePerWeight = numberFormat.format(item.pricePerWeight);
                    String packUOM = item.packUom;
                    if (packUOM == null)
                        packUOM = "???";
                    desc = String.format("%s (%s/%s)", desc, pricePerWeight, packUOM);
                }
                report.append("<tr>");
                report.append(HtmlCellWriter.numberCell(numberFormat.format(item.qtyShipped)));
                report.append(HtmlCellWriter.cell(item.unitOfMeasure, "text-align: center"));
                // Pack and size are joined with a slash, so 6 and 10 give "6/10".
                report.append(HtmlCellWriter.cell(item.pack+"/"+item.size, "text-align: left;"));
                report.append(HtmlCellWriter.cell(item.itemNumber, "text-align: left;"));
                report.append(HtmlCellWriter.cell(desc, "text-align: left;"));
                report.append(HtmlCellWriter.numberCell(currencyFormat.format(item.pricePerUnit)));
                report.append(HtmlCellWriter.numberCell(currencyFormat.format(item.extendedTotal)));
                // The tax column shows Y for any nonzero tax and stays blank for zero.
                report.append(HtmlCellWriter.cell((item.tax == 0) ? "" : "Y", "text-align: center"));
                report.append("</tr>");
                float total = item.qtyShipped * item.pricePerUnit;
                float net = item.extendedTotal - total;
            }
            report.append("</table>");
            report.append("</body></html>");
        }
		
		return report;
	}
	
	@Override
	protected void onPostExecute(StringBuilder report) {
		Activity activity = activityRef.get();
        if (activity != null && !((StoreDCInvoiceDetailActivity) activity).destroyed) {
        	if (errorHandler.hasError()) {
        		try { 
                	if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                	
                }
        		errorHandler.showDialog(activity);
        	} else {
        		try { 
                	if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                	
                }
        		StoreDCInvoiceDetailActivity invoiceDetailActivity = ((StoreDCInvoiceDetailActivity) activity);
        		// The finished HTML and the style name are passed together to the activity to
        		// render.
        		invoiceDetailActivity.loadInvoiceHtml(report, "report_style");
        	}
        } else {
        	// When the screen is gone or destroyed, only the progress dialog is dismissed.
        	try { 
            	if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            	
            }
        }
        
	}
	
}
