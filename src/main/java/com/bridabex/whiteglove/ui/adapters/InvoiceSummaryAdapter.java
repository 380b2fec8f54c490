/*
 * Adapter that renders each invoice summary as a row holding two tables built at run time: a
 * detail table with one line per invoice, and a totals table of labelled currency sums. On every
 * getView both tables are cleared and rebuilt from the summary, so a recycled row carries no lines
 * over from an earlier position. Each table starts with a bold header line on a header background.
 * A summary with no details gets a single blank line in each table instead of data and totals.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.InvoiceDetail;
import com.bridabex.whiteglove.logic.InvoiceSummary;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class InvoiceSummaryAdapter extends ArrayAdapter<InvoiceSummary> {


	Context context;
    int layoutResId;
    List<InvoiceSummary> invoices = null;

    public InvoiceSummaryAdapter(Context context, int layoutResourceID, List<InvoiceSummary> invoices) {
        super(context, layoutResourceID, invoices);

        this.layoutResId = layoutResourceID;
        this.context = context;
        this.invoices = invoices;
	}

    /**
     * Inflates one totals line, shows the label and the value in US currency, and appends the line
     * to the given container. For example, 1234.5 becomes $1,234.50.
     */
    void addTotalRow(String header, Double value, LayoutInflater inflater, LinearLayout totalRows) {
        LinearLayout row = (LinearLayout)inflater.inflate(R.layout.store_invoices_total_element, null);
        TextView txtTotalDesc = (TextView)row.findViewById(R.id.txtTotalDesc);
        TextView txtTotalVal = (TextView)row.findViewById(R.id.txtTotalVal);
        txtTotalDesc.setText(header);
        // A fresh formatter is made per line, capped at two decimal places.
        NumberFormat cFmt = NumberFormat.getCurrencyInstance(Locale.US);
        cFmt.setMaximumFractionDigits(2);
        txtTotalVal.setText(cFmt.format(value));
        totalRows.addView(row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final InvoiceSummary summary = invoices.get(position);

        // The row shell is inflated only when no recycled view is given; its two inner tables are
        // rebuilt below either way.
        if(row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
        }

        // Fetched outside the if because the inflater above exists only for a new row, while
        // detail and total lines are inflated for every row.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();

        LinearLayout details = (LinearLayout)row.findViewById(R.id.invoice_details_row_layout);
        // Clearing first is required; without it a recycled row would keep the previous summary's
        // lines and add new ones after them.
        details.removeAllViews();
        // The header reuses the detail line layout, with fixed bold column titles in place of
        // data.
        LinearLayout detailHdr = (LinearLayout)inflater.inflate(R.layout.store_invoices_detail_element, null);
        TextView txtDescription = (TextView)detailHdr.findViewById(R.id.txtDescription);
        TextView txtInvoice = (TextView)detailHdr.findViewById(R.id.txtInvoice);
        TextView txtAccount = (TextView)detailHdr.findViewById(R.id.txtAccount);
        TextView txtAmount = (TextView)detailHdr.findViewById(R.id.txtAmount);
        TextView txtWeekEnding = (TextView)detailHdr.findViewById(R.id.txtWeekEnding);
        TextView txtAffectsCollections = (TextView)detailHdr.findViewById(R.id.txtAffectsCollections);
        txtDescription.setText("Description");
        txtDescription.setTypeface(null, Typeface.BOLD);
        txtInvoice.setText("Invoice#");
        txtInvoice.setTypeface(null, Typeface.BOLD);
        txtAccount.setText("Account#");
        txtAccount.setTypeface(null, Typeface.BOLD);
        txtAmount.setText("Amount");
        txtAmount.setTypeface(null, Typeface.BOLD);
        txtWeekEnding.setText("Week Ending");
        txtWeekEnding.setTypeface(null, Typeface.BOLD);
        txtAffectsCollections.setText("Affects Collections");
        txtAffectsCollections.setTypeface(null, Typeface.BOLD);
        detailHdr.setBackgroundResource(R.drawable.comment_summary_header_drawable);
        details.addView(detailHdr);

        // Amounts are formatted as US currency, e.g. 250 becomes $250.00.
        NumberFormat cFmt = NumberFormat.getCurrencyInstance(Locale.US);
        cFmt.setMaximumFractionDigits(2);

        SimpleDateFormat dFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat pFmt = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // With no details, one blank line follows the header so the table never shows a header
        // alone.
        if (summary.details.size() == 0) {
            LinearLayout empRow = (LinearLayout) inflater.inflate(R.layout.store_invoices_detail_element, null);
            TextView empDescription = (TextView) empRow.findViewById(R.id.txtDescription);
            TextView empInvoice = (TextView) empRow.findViewById(R.id.txtInvoice);
            TextView empAccount = (TextView) empRow.findViewById(R.id.txtAccount);
            TextView empAmount = (TextView) empRow.findViewById(R.id.txtAmount);
            TextView empWeekEnding = (TextView) empRow.findViewById(R.id.txtWeekEnding);
            TextView empAffectsCollections = (TextView) empRow.findViewById(R.id.txtAffectsCollections);
            empDescription.setText("");
            empInvoice.setText("");
            empAccount.setText("");
            empAmount.setText("");
            empWeekEnding.setText("");
            empAffectsCollections.setText("");
            details.addView(empRow);
        }

        // Each detail becomes one line in list order: description, invoice number, account number,
        // amount, week ending and a Y or N for affecting collections.
        for (int i = 0; i < summary.details.size(); i++) {
            InvoiceDetail detail = summary.details.get(i);
            LinearLayout row3 = (LinearLayout) inflater.inflate(R.layout.store_invoices_detail_element, null);
            TextView txtDescription3 = (TextView) row3.findViewById(R.id.txtDescription);
            TextView txtInvoice3 = (TextView) row3.findViewById(R.id.txtInvoice);
            TextView txtAccount3 = (TextView) row3.findViewById(R.id.txtAccount);
            TextView txtAmount3 = (TextView) row3.findViewById(R.id.txtAmount);
            TextView txtWeekEnding3 = (TextView) row3.findViewById(R.id.txtWeekEnding);
            TextView txtAffectsCollections3 = (TextView) row3.findViewById(R.id.txtAffectsCollections);
            txtDescription3.setText(detail.description);
            txtInvoice3.setText(detail.invoiceNumber);
            txtAccount3.setText(detail.accountNumber);
            txtAmount3.setText(cFmt.format(detail.amount));
            // The week ending is expected as yyyy-MM-dd, e.g. "2021-06-04" becomes "06/04/2021".
            // An unparseable value prints a stack trace and leaves the cell empty.
            String dateStr = "";
            try {
                dateStr = pFmt.format(dFmt.parse(detail.weekEnding));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            txtWeekEnding3.setText(dateStr);
            // The flag becomes "Y" when true and "N" when false.
            txtAffectsCollections3.setText(detail.affectsCollections ? "Y" : "N");
            details.addView(row3);
        }
        LinearLayout totalRows = (LinearLayout)row.findViewById(R.id.invoice_totals_layout);
        // Cleared for the same reason as the detail table, so totals from a recycled row are not
        // kept.
        totalRows.removeAllViews();

        // The totals header reuses the total line layout, with bold "Description" and "Amount"
        // titles.
        LinearLayout rowHdr = (LinearLayout)inflater.inflate(R.layout.store_invoices_total_element, null);
        TextView txtTotalDesc = (TextView)rowHdr.findViewById(R.id.txtTotalDesc);
        txtTotalDesc.setText("Description");
        txtTotalDesc.setTypeface(null, Typeface.BOLD);
        TextView txtTotalVal = (TextView)rowHdr.findViewById(R.id.txtTotalVal);
        txtTotalVal.setText("Amount");
        txtTotalVal.setTypeface(null, Typeface.BOLD);
        rowHdr.setBackgroundResource(R.drawable.comment_summary_header_drawable);
        totalRows.addView(rowHdr);

        // With no details, the totals table gets a blank line even if the summary holds totals;
        // otherwise nine labelled lines follow in a fixed order.
        if (summary.details.size() == 0) {
            LinearLayout emptyRow = (LinearLayout)inflater.inflate(R.layout.store_invoices_total_element, null);
            TextView txtEmptyTotalDesc = (TextView)emptyRow.findViewById(R.id.txtTotalDesc);
            TextView txtEmptyTotalVal = (TextView)emptyRow.findViewById(R.id.txtTotalVal);
            txtEmptyTotalDesc.setText("");
            txtEmptyTotalVal.setText("");
            totalRows.addView(emptyRow);
        } else {
            addTotalRow("Total Bounced Checks", summary.bouncedChecks, inflater, totalRows);
            addTotalRow("Total NG Checks Charges", summary.ngCheckCharges, inflater, totalRows);
            addTotalRow("Total Other Invoices That Will Affect Collections", summary.otherInvAffectingCollection, inflater, totalRows);
            addTotalRow("Total Invoices That Will Affect Collections", summary.invAffectingCollection, inflater, totalRows);
            addTotalRow("Total Legal Invoice", summary.legalInvoices, inflater, totalRows);
            addTotalRow("Total BOGO Credit", summary.bogoCredits, inflater, totalRows);
            addTotalRow("Total Finance Charges", summary.financeCharges, inflater, totalRows);
            addTotalRow("Total Other Invoices That Will Not Affect Collections", summary.otherInvNotAffectingCollection, inflater, totalRows);
            // The last line shows the summary's overall invoice total.
            addTotalRow("Total Invoices Are", summary.totalInvoices, inflater, totalRows);
        }

        return row;
    }
}
