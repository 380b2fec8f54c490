/*
 * Seeds the test server with two comments, one dated the first of the current month and one the
 * fifteenth of the previous month, then opens store 1001's Eval screen on the Comments tab. It
 * checks the month list, the category grid in the newest row, and the detail page that a comment
 * icon opens. The helpers comment and cell build a server record and read one grid cell. The
 * test's other members, such as server, home, openEval, clickTab, row and text, are inherited.
 */
package com.bridabex.whiteglove.store;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.CustomerCommentDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The Comments tab: the store's comments per month of this and last year, the category grid, a comment's page. */
@RunWith(RobolectricTestRunner.class)
public class StoreCommentsTest extends StoreTestBase {

    @Test
    public void commentsPerMonthWithTheirCategoriesAndDetails() throws Exception {
        Calendar now = Calendar.getInstance();
        // The quoted part of the pattern is literal, so the timestamp always falls on day 01 at
        // 10:00 of the current month, whatever today's day is.
        String thisMonth = new SimpleDateFormat("yyyy-MM-'01T10:00:00'", Locale.US).format(now.getTime());
        Calendar before = Calendar.getInstance();
        // Calendar.add rolls the year back when needed, so in January this gives December of last
        // year, which the month list still covers.
        before.add(Calendar.MONTH, -1);
        // Day 15 exists in every month, so the formatted string always names a real date.
        String lastMonth = new SimpleDateFormat("yyyy-MM-'15T09:30:00'", Locale.US).format(before.getTime());
        // This replaces the server's customerComments, so these two are the only comments the tab
        // can show.
        server.data.put("customerComments", new org.json.JSONArray()
                .put(comment(1, "C-1", thisMonth, "Speed of service", "Waited 20 minutes at the drive-thru"))
                .put(comment(2, "C-2", lastMonth, "Food quality", "Cold fries")));

        openEval("1001");
        clickTab(R.id.btnTabComments);
        // Calendar.MONTH is zero-based. In March, get returns 2, so the expected row count is 2 +
        // 1 + 12 = 15.
        ListView months = home.findViewById(R.id.view_comments_list);
        // This year up to this month, then the twelve months of last year, newest first.
        assertEquals(now.get(Calendar.MONTH) + 1 + 12, months.getAdapter().getCount());
        View first = row(months, 0);
        // Row 0 is the current month, and only the first comment falls in it.
        assertEquals("1", text(first, R.id.txtCommentsMonthCount));
        assertEquals(now.get(Calendar.YEAR) + " - Comments", text(first, R.id.txtCommentsYear));

        // The grid: the category names, then one column per month with its count.
        LinearLayout grid = first.findViewById(R.id.comment_summary_count_layout);
        // Thirteen children: the names column plus one column for each of the twelve months.
        assertEquals(13, grid.getChildCount());
        LinearLayout names = (LinearLayout) grid.getChildAt(0);
        // Cell 0 of the names column is the header, and the category names follow it.
        assertEquals(now.get(Calendar.YEAR) + " - Summary", cell(names, 0));
        // Sorted by name: "Speed of service" comes last (after last month's "Food quality" in the same year).
        int last = names.getChildCount() - 1;
        assertEquals("Speed of service", cell(names, last));
        // The month column index is MONTH + 1 because column 0 holds the names. In March that is
        // column 3, and its last cell counts the one comment of the last category.
        assertEquals("1", cell((LinearLayout) grid.getChildAt(now.get(Calendar.MONTH) + 1), last));

        ((LinearLayout) first.findViewById(R.id.comment_icon_row)).getChildAt(0).performClick();
        // getNextStartedActivity returns and consumes the intent the icon's click started, so the
        // details page can be built from it.
        Intent details = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(CustomerCommentDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Building the activity from the captured intent gives it the extras exactly as the click
        // passed them.
        CustomerCommentDetailsActivity page = Robolectric.buildActivity(CustomerCommentDetailsActivity.class, details).setup().get();
        // Idling the main looper runs the work the page posted, so the fields are filled before
        // they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("C-1", ((TextView) page.findViewById(R.id.txtCommentId)).getText().toString());
        assertEquals("Waited 20 minutes at the drive-thru", ((TextView) page.findViewById(R.id.txtNotes)).getText().toString());
    }

    /**
     * Each child of a grid column is a cell holding a txtElementText view; index 0 is the column's
     * header.
     */
    static String cell(LinearLayout column, int index) {
        return ((TextView) column.getChildAt(index).findViewById(R.id.txtElementText)).getText().toString();
    }

    /**
     * One comment record as the server serves it. The id is reused for customerCommentId,
     * categoryId and categoryNumber, so each comment gets its own category, and the single
     * timestamp fills every date field.
     */
    static JSONObject comment(int id, String commentId, String timestamp, String category, String notes) throws Exception {
        return new JSONObject().put("customerCommentId", id).put("lastUpdate", timestamp).put("commentId", commentId)
                .put("storeId", 1).put("dateEmailed", timestamp).put("categoryId", id).put("categoryNumber", id)
                .put("categoryDescription", category).put("commentTimestamp", timestamp).put("howReceived", "Web")
                .put("visitTimestamp", timestamp).put("customerName", "Pat Guest").put("companyName", "")
                .put("address", "1 Main St").put("customerHomePhone", "312-555-0190").put("customerWorkPhone", "")
                .put("customerEmail", "pat@example.com").put("callback", "N").put("notes", notes);
    }
}
