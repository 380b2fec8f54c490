/*
 * Shows each Invoice as a row with a weekday-prefixed date, the invoice number with its dcName,
 * and the units and total amount. Each row's arrow button is tagged with its invoice for
 * InvoiceClickListener. The weekday comes from dateOfInvoice when that string is filled, else from
 * invoiceDate shifted back by the device's current UTC offset. The MM/dd/yy part always comes from
 * invoice.formatDate.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.Invoice;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class InvoiceAdapter extends ArrayAdapter<Invoice> {
    Context context;
    List<Invoice> invoices = null;
    int layoutResource;

    public InvoiceAdapter(Context context, int resource, List<Invoice> invoice) {
        super(context, resource, invoice);
        this.context = context;
        this.layoutResource = resource;
        this.invoices = invoice;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent){
        View row = convertView;

        if(row == null){
            // Inflating needs the context to be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResource, parent, false);
        }

        TextView dateView = row.findViewById(R.id.date);
        TextView invoiceNumberView = row.findViewById(R.id.invoiceNumber);
        TextView descriptionView = row.findViewById(R.id.description);
        ImageButton icon = row.findViewById(R.id.btnArrow);

        Invoice invoice = invoices.get(position);
        // Totals use US currency format with at most two fraction digits. Units use grouping with
        // zero to two decimals, e.g. 1234.5 units print as "1,234.5".
        NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.US);
        cf.setMaximumFractionDigits(2);
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(true);

        // Get date
        Date day = null;
        StringBuilder formatDate = new StringBuilder();
        String date = invoice.dateOfInvoice;
        // If the date string is filled, use that
        if(!TextUtils.isEmpty(date)){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                // A parse failure is only logged; day stays null, the weekday is omitted and the
                // text starts with a space.
                day = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else { // Otherwise, shift the invoice date back by the current offset from UTC
            Calendar c = Calendar.getInstance();
            c.setTime(invoice.invoiceDate);
            TimeZone tz = c.getTimeZone();
            // Daylight saving is counted only if it is in effect now, not at the invoice date.
            // Example: an offset of -5 hours is -18,000,000 ms, giving -300 minutes, -5 hours and
            // 0 minutes, so the time moves 5 hours forward. Division truncates, so +5:30 subtracts
            // 5 hours and 30 minutes.
            int rawOffset = tz.getRawOffset();
            int dsOffset = 0;
            Date now = new Date();
            if(tz.inDaylightTime(now)){
                dsOffset = tz.getDSTSavings();
            }
            rawOffset += dsOffset;
            int totalMinutes = rawOffset / 1000 / 60;
            int totalHours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            c.add(Calendar.HOUR_OF_DAY, -totalHours);
            c.add(Calendar.MINUTE, -minutes);
            day = c.getTime();
        }
        if(day != null){
            // The weekday name is rendered in the device's default locale.
            String dayOfWeek = (String) android.text.format.DateFormat.format("EEEE", day);
            formatDate.append(dayOfWeek);
        }
        String customFormat = "MM/dd/yy";
        // The invoice formats this part itself, independent of day, so the weekday and the numeric
        // date can come from different fields.
        formatDate.append(" ").append(invoice.formatDate(new SimpleDateFormat(customFormat, Locale.US)));

        dateView.setText(formatDate.toString());
        invoiceNumberView.setText("Invoice: " + invoice.invoiceNumber + " (" + invoice.dcName + ")");
        // A negative total gets " CR" appended after the currency text.
        descriptionView.setText("Units: " + nf.format(invoice.totalUnits) + ", Total: " + cf.format(invoice.totalAmount) + (invoice.totalAmount < 0.0 ? " CR" : ""));
        // The tag is how InvoiceClickListener learns which invoice was tapped.
        icon.setTag(invoice);
        icon.setClickable(true);
        icon.setOnClickListener(new InvoiceClickListener(this));
        return row;
    }
}
