/*
 * Screen showing one invoice's report in a WebView: onCreate takes the invoice from the
 * application object, titles the screen with its number and starts InvoiceReportTask, whose built
 * HTML is shown through loadInvoiceHtml.
 */
package com.bridabex.whiteglove.ui;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.bl.tasks.InvoiceReportTask;
import com.bridabex.whiteglove.logic.Invoice;

/**
 * One distribution-center invoice's items as an HTML table; the invoice comes through
 * WhiteGloveApp.getClockState(), set by the invoice list before it starts this screen.
 */
public class StoreDCInvoiceDetailActivity extends AppCompatActivity {
    /**
     * Turned true in onDestroy and never reset; public so code outside this class can tell the
     * screen has been destroyed.
     */
    public Boolean destroyed = false;
    WebView reportView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_dc_invoice_detail);
        reportView = (WebView) findViewById(R.id.invoiceReport);
        // Relies on the invoice list having stored the invoice on the application object before
        // starting this screen.
        Invoice invoice = ((WhiteGloveApp) getApplication()).getClockState();
        setTitle("Invoice " + invoice.invoiceNumber);
        new InvoiceReportTask(this, invoice).execute();
    }

    /** Shows the report that InvoiceReportTask built. */
    public void loadInvoiceHtml(StringBuilder report, String name) {
        // The HTML is loaded as a UTF-8 text/html string with no base or history URL.
        reportView.loadDataWithBaseURL(null, report.toString(), "text/html", "UTF-8", null);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
