/*
 * Adapter that renders each store notice as a row with its description, comments, and effective
 * and expiry dates. formatDate turns each date into a day-month-year form and yields an empty
 * string for any input it cannot read, so a bad date shows only its label.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.StoreWaiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.common.ui.util.ActivityHelper;

public class StoreNoticeAdapter extends ArrayAdapter<StoreWaiver> {

    Context context;
    int layoutResId;
    List<StoreWaiver> notices = null;

    public StoreNoticeAdapter (Context context, int layoutResourceID, List<StoreWaiver> notices) {
        super(context, layoutResourceID, notices);

        this.layoutResId = layoutResourceID;
        this.context = context;
        this.notices = notices;
    }

    /**
     * Keeps the part before "T" and converts it from yyyy-MM-dd to dd-MMM-yyyy, e.g.
     * "2021-06-04T00:00:00" becomes "04-Jun-2021".
     */
    String formatDate(String isoDate) {
        SimpleDateFormat dFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dTo = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // An empty input returns an empty string without any parsing.
        if (!isoDate.equals("")) {
            int pos = isoDate.indexOf("T");
            // The input must contain "T"; without it the date is treated as bad.
            if (pos < 0) {
                return "";
            }
            String ds = isoDate.substring(0, pos);
            try {
                // An unparseable date part also returns an empty string, so callers never see an
                // exception.
                return dTo.format(dFrom.parse(ds));

            } catch (ParseException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StoreWaiver notice = notices.get(position);

        // The context must be an Activity when a new row is inflated.
        if(row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
        }

        TextView txtDescription = (TextView)row.findViewById(R.id.txtDescription);
        TextView txtEffectiveDate = (TextView)row.findViewById(R.id.txtEffectiveDate);
        TextView txtExpiredDate = (TextView)row.findViewById(R.id.txtExpiredDate);
        TextView txtComments = (TextView)row.findViewById(R.id.txtComments);

        String effectiveDateStr = notice.effectiveDate;
        // Each date is labelled "Eff: " or "Exp: "; an unreadable date leaves the label with
        // nothing after it.
        txtEffectiveDate.setText(ActivityHelper.newBuilder("Eff: ").append(formatDate(effectiveDateStr)).toString());

        String expiredDateStr = notice.expiredDate;
        txtExpiredDate.setText(ActivityHelper.newBuilder("Exp: ").append(formatDate(expiredDateStr)).toString());

        txtComments.setText(notice.comments);
        txtDescription.setText(notice.description);

        return row;
    }


}
