/*
 * Fills a list with one row per CustomerComments entry, showing its month number and comment count
 * and one clickable icon per comment. Each icon's tag carries the icon's index and that month's
 * comment list. Rows whose entry has firstRecord set also get a 13-column summary grid. The grid
 * holds category counts gathered from every entry in the list with the same storeId. Rows are
 * recycled, so every dynamic container is emptied and the header visibility is set again on each
 * getView call.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.CommentCategory;
import com.bridabex.whiteglove.logic.CustomerComment;
import com.bridabex.whiteglove.logic.CustomerComments;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class CommentsAdapter extends ArrayAdapter<CustomerComments> {
    Context context;
    /**
     * Holds the same list the adapter was built with. getView reads its row from it and scans all
     * of it for the summary grid.
     */
    List<CustomerComments> months = null;
    int layoutResource;
    LinearLayout.LayoutParams rowParams;

    public CommentsAdapter(Context context, int resource, List<CustomerComments> items) {
        super(context, resource, items);
        this.layoutResource = resource;
        this.context = context;
        months = items;
        // One LayoutParams with a 3dp margin on each side, converted to pixels for the display
        // density, is shared by every comment icon that getView adds.
        this.rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        final int dpPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
        rowParams.setMargins(dpPadding, dpPadding, dpPadding, dpPadding);
    }

    /**
     * Tag stored on each comment icon: the icon's position in the month and that month's whole
     * comment list, so a click handler can reach the matching comment.
     */
    class CommentIconTag {
        int index;
        List<CustomerComment> comments;
        public CommentIconTag(int idx, List<CustomerComment> coms) {
            index = idx;
            comments = coms;
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        CustomerComments comment = months.get(position);

        if (row == null) {
            // Inflating needs the context to be an Activity; any other Context fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResource, parent, false);
        }

        TextView yearText = row.findViewById(R.id.txtCommentsYear);
        TextView monthText = row.findViewById(R.id.txtCommentsMonth);
        TextView monthTotal = row.findViewById(R.id.txtCommentsMonthCount);

        LinearLayout commentRow = row.findViewById(R.id.comment_icon_row);
        LinearLayout commentsHeader = row.findViewById(R.id.comments_header_layout);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date month = null;
        try {
            // Parses "<storeId>-<month+1>-01". Month is zero-based here, so month 0 becomes 1. A
            // ParseException is swallowed and leaves month null.
            month = sdf.parse(String.format("%s-%s-01", comment.storeId, comment.month + 1));
        } catch (ParseException ignored) {}
        String iDate = comment.storeId + " - Comments";

        yearText.setText(iDate);
        // Formatting back with the same pattern pads the month to two digits, and the middle field
        // is shown, e.g. month 0 displays "01".
        String dspName = sdf.format(month).split("-")[1];
        monthText.setText(dspName);

        // An empty comment list shows "-" instead of "0".
        if (comment.comments.size() > 0) {
            monthTotal.setText("" + comment.comments.size());
        } else {
            monthTotal.setText("-");
        }

        // A recycled row still holds icons from its previous position, so it is cleared before one
        // icon per comment is added.
        commentRow.removeAllViews();
        for(int i = 0; i < comment.comments.size(); i++){

            List<CustomerComment> finalComments = comment.comments;

            final ImageView commentButton = new ImageView(context);
            commentButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            commentButton.setBackgroundResource(R.drawable.comment_icon);
            commentButton.setClickable(true);
            // Every icon gets its own tag and listener; the list is shared and only the index
            // differs.
            commentButton.setTag(new CommentIconTag(i, finalComments));
            commentButton.setOnClickListener(new CommentClickListener(this));
            commentRow.addView(commentButton, rowParams);
        }

        // Only entries with firstRecord set show the summary header. The else branch hides it with
        // GONE, which also resets recycled rows that had it visible.
        if(comment.firstRecord) {
            commentsHeader.setVisibility(View.VISIBLE);
            int storeId = comment.storeId;
            Activity settings = (Activity) context;
            List<CustomerComments> months = this.months;
            LinearLayout summaryContainer = row.findViewById(R.id.comment_summary_count_layout);
            summaryContainer.removeAllViews();
            LayoutInflater inflater = settings.getLayoutInflater();
            Boolean isEven = false;
            List<CommentCategory> categories = new ArrayList<>();
            // Collects summaries from every entry of this store across the whole list, not just
            // this row, so the grid covers all of the store's months.
            for(CustomerComments monthData : months){
                if(monthData.storeId ==  storeId) {
                    categories.addAll(monthData.summary);
                }
            }
            // CommentCategory's own ordering fixes the order of grid rows; the name column and
            // every count column walk this same sorted list.
            Collections.sort(categories);
            // Column 0 holds the category names, columns 1-12 the counts per month
            for (int i = 0; i < 13; i++) {
                LinearLayout temp = new LinearLayout(settings);
                temp.setOrientation(LinearLayout.VERTICAL);
                temp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout summary;
                TextView monthSummary;
                int startIx = 0;
                // startIx is always 0, so this branch builds only the first column.
                if (i == startIx) {
                    summary = (LinearLayout) inflater.inflate(R.layout.store_customer_comments_category_element, null);
                    monthSummary = summary.findViewById(R.id.txtElementText);
                    monthSummary.setText(storeId + " - Summary");
                    monthSummary.setTypeface(null, Typeface.BOLD);
                    summary.setBackgroundResource(R.drawable.comment_summary_header_drawable);
                    temp.addView(summary);
                    // Names are deduplicated by exact, case-sensitive match, giving one grid row
                    // per distinct name in the order of first appearance.
                    List<String> distinctCategories = new ArrayList<>();
                    // With no categories, a single blank cell is added under the header.
                    if (categories.size() == 0) {
                        summary = (LinearLayout) inflater.inflate(R.layout.store_customer_comments_category_element, null);
                        monthSummary = summary.findViewById(R.id.txtElementText);
                        monthSummary.setText("");
                        temp.addView(summary);
                    }
                    for (int j = 0; j < categories.size(); j++) {
                        if (distinctCategories.indexOf(categories.get(j).categoryName) != -1) {
                            continue;
                        }
                        distinctCategories.add(categories.get(j).categoryName);
                        summary = (LinearLayout) inflater.inflate(R.layout.store_customer_comments_category_element, null);
                        monthSummary = summary.findViewById(R.id.txtElementText);
                        monthSummary.setText(categories.get(j).categoryName);
                        monthSummary.setTextColor(Color.parseColor("#336699"));
                        temp.addView(summary);
                    }
                } else {
                    summary = (LinearLayout) inflater.inflate(R.layout.store_customer_comments_count_element, null);
                    monthSummary = summary.findViewById(R.id.txtElementText);
                    // Month headers are padded to two digits, e.g. column 3 reads "03" and column
                    // 11 reads "11".
                    if (i < 10) {
                        monthSummary.setText("0" + i);
                    } else {
                        monthSummary.setText("" + i);
                    }
                    monthSummary.setTypeface(null, Typeface.BOLD);
                    summary.setBackgroundResource(R.drawable.comment_summary_header_drawable);
                    temp.addView(summary);
                    // Repeats column 0's deduplication exactly, so each count cell lines up with
                    // its category name.
                    List<String> distinctCategories = new ArrayList<>();
                    if (categories.size() == 0) {
                        summary = (LinearLayout) inflater.inflate(R.layout.store_customer_comments_category_element, null);
                        monthSummary = summary.findViewById(R.id.txtElementText);
                        monthSummary.setText("");
                        temp.addView(summary);
                    }
                    for (int j = 0; j < categories.size(); j++) {
                        if (distinctCategories.indexOf(categories.get(j).categoryName) != -1) {
                            continue;
                        }
                        distinctCategories.add(categories.get(j).categoryName);
                        summary = (LinearLayout) inflater.inflate(R.layout.store_customer_comments_count_element, null);
                        monthSummary = summary.findViewById(R.id.txtElementText);
                        new CommentCategory();
                        CommentCategory currentCategory = null;
                        String categoryName = categories.get(j).categoryName;
                        // Column i shows zero-based month i - 1, e.g. column 1 looks up monthIndex
                        // 0. The first category matching the name (ignoring case), the storeId and
                        // that monthIndex supplies the count.
                        int monthIndex = i - 1;
                        for (CommentCategory cat : categories) {
                            if (cat.categoryName.equalsIgnoreCase(categoryName) && cat.storeId == storeId && cat.monthIndex == monthIndex) {
                                currentCategory = cat;
                                break;
                            }
                        }
                        // A missing match and a zero count both show "-".
                        if (currentCategory != null && currentCategory.count != 0) {
                            monthSummary.setText(Integer.toString(currentCategory.count));
                        } else {
                            monthSummary.setText("-");
                        }
                        temp.addView(summary);
                    }
                }
                summaryContainer.addView(temp);
            }
        } else {
            commentsHeader.setVisibility(View.GONE);
        }
        return row;
    }
}
