/*
 * Drives store 1001's DA and DC invoice tabs by setting eval's displayed year and month and then
 * clicking a tab, which loads that month. The first test reads a month's DA detail lines and
 * totals, the DC invoice list, and the HTML report on an invoice's detail page. The second test
 * checks that an empty month is announced by a toast and still recorded. It also checks that a
 * month that fails to load shows an error dialog and leaves the screen on the earlier month.
 */
package com.bridabex.whiteglove.store;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.StoreDCInvoiceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invoice tabs of store 1001: a month's DA summary and DC invoices, and an invoice's items page. */
@RunWith(RobolectricTestRunner.class)
public class StoreInvoicesTest extends StoreTestBase {

    /**
     * The fields are set before the tab is clicked, since the click is what loads the list for the
     * month they name.
     */
    void showMonth(int year, int month, int tab) throws Exception {
        eval.displayYear = year;
        eval.displayMonth = month;
        clickTab(tab);
    }

    @Test
    public void monthsInvoicesAndAnInvoicesItems() throws Exception {
        openEval("1001");
        showMonth(2026, 10, R.id.btnTabDaInvoices);
        ListView summary = home.findViewById(R.id.view_invoices_list);
        View da = row(summary, 0);
        // A header and the two detail lines; a header and the nine totals.
        LinearLayout details = da.findViewById(R.id.invoice_details_row_layout);
        // Three children: a header and the two detail lines.
        assertEquals(3, details.getChildCount());
        assertEquals("Advertising fee", text(details.getChildAt(1), R.id.txtDescription));
        assertEquals("10/10/2026", text(details.getChildAt(1), R.id.txtWeekEnding));
        assertEquals(10, ((LinearLayout) da.findViewById(R.id.invoice_totals_layout)).getChildCount());

        clickTab(R.id.btnTabDcInvoices);
        ListView dc = home.findViewById(R.id.view_dc_invoices_list);
        assertEquals(1, dc.getAdapter().getCount());
        View invoice = row(dc, 0);
        assertEquals("Invoice: 77001 (Joliet DC)", text(invoice, R.id.invoiceNumber));
        // The row joins the unit count and the dollar total into one description line.
        assertEquals("Units: 16, Total: $468.50", text(invoice, R.id.description));

        // The arrow starts the detail page; the intent is captured so the page can be built with
        // its extras.
        invoice.findViewById(R.id.btnArrow).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        StoreDCInvoiceDetailActivity page = Robolectric.buildActivity(StoreDCInvoiceDetailActivity.class, open).setup().get();
        // waitForTasks lets the page's background load finish before the WebView is read.
        waitForTasks();
        // Robolectric records the last loadDataWithBaseURL call, so the rendered report can be
        // checked as text. Passing html as the message prints it on a failure.
        String html = shadowOf((WebView) page.findViewById(R.id.invoiceReport)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<html><head><style>#report"));
        assertTrue(html.contains("Beef patties (6.13/LB)"));
        assertTrue(html.contains("Sales Tax"));
    }

    @Test
    public void emptyMonthIsSaidAndAFailedOneGoesBack() throws Exception {
        openEval("1001");
        showMonth(2026, 9, R.id.btnTabDaInvoices);
        assertEquals("No invoices found", ShadowToast.getTextOfLatestToast());
        // savedMonth is 9 even though the month was empty.
        assertEquals(9, eval.savedMonth);

        // Port 1 on loopback refuses connections, so both service addresses fail at once,
        // whichever one the build uses.
        prefs.setServiceAddressDevDA1110("http://127.0.0.1:1");
        prefs.setServiceAddressProdDA118("http://127.0.0.1:1");
        // Next month asks for month 10 from 9, against the unreachable addresses.
        eval.rootView.findViewById(R.id.btnNextMonth).performClick();
        waitForTasks();
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the error the displayed month goes back to 9, and the month label agrees with it.
        assertEquals(9, eval.displayMonth);
        assertEquals("September 2026", text(eval.rootView, R.id.txtInvoiceMonth));
    }
}
