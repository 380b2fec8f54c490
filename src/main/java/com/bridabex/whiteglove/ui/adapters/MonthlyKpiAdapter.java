/*
 * Binds pipe-delimited KPI records to list rows grouped in blocks of kpiRowCount rows. The first
 * block shows yearly figures with progress bars, and each later block shows two months side by
 * side under a month-pair header, from January/February through November/December. The constructor
 * picks the progress scale from the threshold and derives its axis labels once. Position 0 also
 * carries a collapsible panel listing the monthly key-initiative flags from kpis. The panel's open
 * state lives in expanded, which KpiToggleListener writes and getView reads, so it survives view
 * recycling.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridabex.whiteglove.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class MonthlyKpiAdapter extends ArrayAdapter<String> {

    List<String> items = null;
    int layoutId;
    int threshold;
    Context context;
    /**
     * Rows per block: positions 0 to kpiRowCount-1 are yearly rows, and 1 to 6 times kpiRowCount
     * start the month-pair blocks.
     */
    int kpiRowCount;
    /**
     * Numeric strings for the detail heading; month is 1-based and is parsed only when kpis is
     * non-empty.
     */
    String month;
    String year;
    HashMap<String, String> kpis;
    /**
     * Progress bar maximum: 30000, or the first step of 10000 above that which is strictly greater
     * than threshold.
     */
    int maxValue;
    /**
     * Axis labels for one third and two thirds of maxValue, in whole thousands with a K suffix.
     */
    String thirdValue;
    String twoThirdsValue;
    /**
     * Open state of the KPI detail panel, set by KpiToggleListener and read each time row 0 is
     * rebound.
     */
    Boolean expanded = false;

    public MonthlyKpiAdapter(Context context, int layoutId, List<String> items, int kpiRowCount, int threshold, String year, String month, HashMap<String, String> kpis) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
        this.kpiRowCount = kpiRowCount;
        this.threshold = threshold;
        this.year = year;
        this.month = month;
        this.kpis = kpis;
        this.maxValue = 30000;

        // raise the progress scale in 10K steps until it exceeds the threshold
        while (threshold >= maxValue) {
            maxValue += 10000;
        }
        // Example: threshold 45000 moves the scale from 30000 to 40000 to 50000. 50000 / 3 =
        // 16666, and dropping the last three digits gives "16K", while 33332 gives "33K", so the
        // labels are truncated, not rounded. The 30000 floor keeps both values at five digits, so
        // the substring start never goes negative.
        int tempVal3 = maxValue / 3;
        String val = Integer.toString(tempVal3);
        this.thirdValue = val.substring(0, val.length()-3) + "K";
        val = Integer.toString(tempVal3 * 2);
        this.twoThirdsValue = val.substring(0, val.length()-3) + "K";
    }

    /**
     * Shows a month-pair header: makes the header and second month label visible, hides the three
     * scale labels used only by row 0, and sets both month names.
     */
    void showMonth(View row, TextView month_1, TextView month_2, TextView unit1_txt, TextView unit2_txt, TextView unit3_txt, String m1, String m2) {
        row.setVisibility(View.VISIBLE);
        month_2.setVisibility(View.VISIBLE);
        unit1_txt.setVisibility(View.GONE);
        unit2_txt.setVisibility(View.GONE);
        unit3_txt.setVisibility(View.GONE);
        month_1.setText(m1);
        month_2.setText(m2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String kpiRecord = items.get(position);
        Calendar now = Calendar.getInstance();
        Date today = now.getTime();

        View view = convertView;

        if (view == null) {
            // Recycled views come back as they were left, so the branches below reset the
            // visibility of headers, bars and month cells on every bind.
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            view = li.inflate(layoutId, parent, false);
        }

        View header = view.findViewById(R.id.view_header);
        View kpiHeaderLayout = view.findViewById(R.id.kpi_header_layout);
        TextView month_1 = (TextView) view.findViewById(R.id.view_month1_txt);
        TextView month_2 = (TextView) view.findViewById(R.id.view_month2_txt);
        TextView year_txt = (TextView) view.findViewById(R.id.view_Year_txt);
        TextView month_1_vol = (TextView) view.findViewById(R.id.view_month1Vol_txt);
        TextView month_2_vol = (TextView) view.findViewById(R.id.view_month2Vol_txt);
        TextView month_1_per = (TextView) view.findViewById(R.id.view_month1Per_txt);
        TextView month_2_per = (TextView) view.findViewById(R.id.view_month2Per_txt);
        ProgressBar progressBar_FirstRow = (ProgressBar) view.findViewById(R.id.auv_progress_bar_FirstRow);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.auv_progress_bar);
        TextView unit1_txt = (TextView) view.findViewById(R.id.view_unit1_txt);
        TextView unit2_txt = (TextView) view.findViewById(R.id.view_unit2_txt);
        TextView unit3_txt = (TextView) view.findViewById(R.id.view_unit3_txt);

        NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.US);
        currency.setMaximumFractionDigits(0);

        // Records are year|vol1|percent1|vol2|percent2. StringTokenizer skips empty fields between
        // consecutive pipes, so a blank field needs at least a space to keep the rest in place,
        // and a missing field throws NoSuchElementException.
        StringTokenizer tk = new StringTokenizer(kpiRecord, "|");
        String textYear = tk.nextToken();

        // here we will change name of year to date for the first rows if this is the CURRENT year
        if (position < kpiRowCount) {
            // For a yearly row of the current year, the label shows today's month and day as MM/dd
            // instead of the year; other rows show the year token as given.
            if (textYear.trim().equalsIgnoreCase(Integer.toString(now.get(Calendar.YEAR)))) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd", Locale.US);
                year_txt.setText(dateFormat.format(today));
            } else {
                year_txt.setText(textYear);
            }
        } else {
            year_txt.setText(textYear);
        }

        String m1 = tk.nextToken();
        if (m1.trim().equals("")) {
            month_1_vol.setText("");
        } else {
            // Volumes are shown as whole US dollars, e.g. "12500" becomes "$12,500"; a
            // whitespace-only field leaves the cell empty.
            month_1_vol.setText(currency.format(Double.valueOf(m1)));
        }

        month_1_per.setText(tk.nextToken());
        // Percent cells are coloured from their own text by colorFor.
        month_1_per.setTextColor(colorFor(month_1_per.getText().toString()));

        String m2 = tk.nextToken();
        if (m2.trim().equals("")) {
            month_2_vol.setText("");
        } else {
            m2 = currency.format(Double.valueOf(m2));
            month_2_vol.setText(m2);
        }

        m2 = tk.nextToken();
        month_2_per.setText(m2);
        month_2_per.setTextColor(colorFor(month_2_per.getText().toString()));

        if (position < kpiRowCount) {

            // Row 0 has its own bar view; switching the local reference lets the
            // setMax/setProgress calls below drive whichever bar is visible.
            if (position == 0) {
                progressBar_FirstRow.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar = progressBar_FirstRow;
            } else {
                progressBar_FirstRow.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            progressBar.setMax(maxValue);
            // Progress takes the raw first volume, so on yearly rows it must be an integer string;
            // a decimal or whitespace-only value throws NumberFormatException here.
            progressBar.setProgress(Integer.valueOf(m1));

            // Yearly rows carry one figure, so the second month's cells are hidden; the else
            // branch shows them again on recycled views.
            month_2_vol.setVisibility(View.GONE);
            month_2_per.setVisibility(View.GONE);

        } else {
            progressBar.setVisibility(View.GONE);
            progressBar_FirstRow.setVisibility(View.GONE);
            month_2_vol.setVisibility(View.VISIBLE);
            month_2_per.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            header.setVisibility(View.VISIBLE);
            kpiHeaderLayout.setVisibility(View.VISIBLE);
            Activity activity = ((Activity) context);

            final TextView txtHeader = (TextView) view.findViewById(R.id.txtKPIHeader);
            final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.kpi_content_layout);

            txtHeader.setClickable(true);
            // A new listener is attached on each bind of row 0; it flips both the header text and
            // the adapter's expanded flag.
            txtHeader.setOnClickListener(new KpiToggleListener(this, txtHeader, linearLayout));

            // The panel is rebuilt from kpis on every bind, and clearing it first stops rows from
            // piling up when the view is rebound.
            linearLayout.removeAllViews();
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            LinearLayout detailRow;

            // With no KPIs, one placeholder row is added and the header text keeps whatever the
            // layout or recycled view held.
            if(kpis.size() == 0) {
                detailRow = (LinearLayout) layoutInflater.inflate(R.layout.store_kpi_item_row, null);
                TextView key = (TextView) detailRow.findViewById(R.id.txtKPIKey);
                TextView value = (TextView) detailRow.findViewById(R.id.txtKPIValue);
                key.setText("No KPI data");
                value.setText("");
                linearLayout.addView(detailRow);
            } else {
                // get the date for this call
                Calendar temp = Calendar.getInstance();
                temp.clear();
                // Calendar months are 0-based, so month "3" becomes index 2 and formats as "03/"
                // plus the year; clear() zeroes the time fields first.
                temp.set(Integer.valueOf(year), Integer.valueOf(month) - 1, 1);
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yyyy", Locale.US);
                // The leading marker mirrors expanded and is the text KpiToggleListener tests and
                // swaps.
                if (!expanded) {
                    txtHeader.setText(new StringBuilder(" + Monthly Key Initiative Detail - ").append(dateFormat.format(temp.getTime())).toString());
                } else {
                    txtHeader.setText(new StringBuilder(" - Monthly Key Initiative Detail - ").append(dateFormat.format(temp.getTime())).toString());
                }
            }

            for (Map.Entry<String, String> entry : kpis.entrySet()) {
                detailRow = (LinearLayout) layoutInflater.inflate(R.layout.store_kpi_item_row, null);
                TextView key = (TextView) detailRow.findViewById(R.id.txtKPIKey);
                TextView value = (TextView) detailRow.findViewById(R.id.txtKPIValue);
                key.setText(entry.getKey());
                value.setText(entry.getValue());
                // A value of "Y" (any case) shows green, "N" shows red, and anything else shows
                // black.
                if (entry.getValue().equalsIgnoreCase("Y")) {
                    value.setTextColor(Color.parseColor("#1e524b"));
                } else if (entry.getValue().equalsIgnoreCase("N")) {
                    value.setTextColor(android.graphics.Color.RED);
                } else {
                    value.setTextColor(Color.BLACK);
                }
                linearLayout.addView(detailRow);
            }
            // Visibility follows expanded rather than the layout default, so a recycled row 0
            // keeps the panel as the user last left it.
            if (!expanded) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }

            // Row 0 is also the first block's header: a single "Yearly" column with the
            // constructor's scale labels, and no second month label.
            month_2.setVisibility(View.GONE);
            unit1_txt.setVisibility(View.VISIBLE);
            unit2_txt.setVisibility(View.VISIBLE);
            unit3_txt.setVisibility(View.VISIBLE);
            unit1_txt.setText(thirdValue);
            unit2_txt.setText(twoThirdsValue);
            month_1.setText("Yearly");

        } else if (position == kpiRowCount) {
            showMonth(header, month_1, month_2, unit1_txt, unit2_txt, unit3_txt, "January", "February");
            kpiHeaderLayout.setVisibility(View.GONE);
            kpiHeaderLayout.setClickable(false);
            kpiHeaderLayout.setOnClickListener(null);
        } else if (position == kpiRowCount * 2) {
            showMonth(header, month_1, month_2, unit1_txt, unit2_txt, unit3_txt, "March", "April");
            kpiHeaderLayout.setVisibility(View.GONE);
            kpiHeaderLayout.setClickable(false);
            kpiHeaderLayout.setOnClickListener(null);
        } else if (position == kpiRowCount * 3) {
            showMonth(header, month_1, month_2, unit1_txt, unit2_txt, unit3_txt, "May", "June");
            kpiHeaderLayout.setVisibility(View.GONE);
            kpiHeaderLayout.setClickable(false);
            kpiHeaderLayout.setOnClickListener(null);
        } else if (position == kpiRowCount * 4) {
            showMonth(header, month_1, month_2, unit1_txt, unit2_txt, unit3_txt, "July", "August");
            kpiHeaderLayout.setVisibility(View.GONE);
            kpiHeaderLayout.setClickable(false);
            kpiHeaderLayout.setOnClickListener(null);
        } else if (position == kpiRowCount * 5) {
            showMonth(header, month_1, month_2, unit1_txt, unit2_txt, unit3_txt, "September", "October");
            kpiHeaderLayout.setVisibility(View.GONE);
            kpiHeaderLayout.setClickable(false);
            kpiHeaderLayout.setOnClickListener(null);
        } else if (position == kpiRowCount * 6) {
            showMonth(header, month_1, month_2, unit1_txt, unit2_txt, unit3_txt, "November", "December");
            kpiHeaderLayout.setVisibility(View.GONE);
            kpiHeaderLayout.setClickable(false);
            kpiHeaderLayout.setOnClickListener(null);
        } else {
            // Rows inside a block have no header of any kind.
            header.setVisibility(View.GONE);
            kpiHeaderLayout.setVisibility(View.GONE);
            kpiHeaderLayout.setClickable(false);
            kpiHeaderLayout.setOnClickListener(null);
        }

        // highlight the current month
        if (((String) month_1.getText()).equalsIgnoreCase(String.format(Locale.US, "%tB", today))) {
            // During March, for example, a first label reading "March" turns gold, while "Yearly"
            // and other months go back to white, which recycled views need.
            month_1.setTextColor(Color.parseColor("#ffcc33"));
        } else {
            month_1.setTextColor(Color.parseColor("#FFFFFF"));
        }

        if (((String) month_2.getText()).equalsIgnoreCase(String.format(Locale.US, "%tB", today))) {
            month_2.setTextColor(Color.parseColor("#ffcc33"));
        } else {
            month_2.setTextColor(Color.parseColor("#FFFFFF"));
        }

        return view;
    }

    /**
     * Maps percent text to a colour. Parentheses are stripped, so "(95)" reads as 95 and turns
     * red; exactly 100 is black and above 100 is green. Blank or non-integer text such as "95%" or
     * "9.5" falls back to black, the latter through the catch.
     */
    int colorFor(String value) {
        if (!value.trim().equals("")) {
            try {
                // remove any characters that could impact parsing the string
                value = value.replace("(", "").replace(")", "");
                int percent = Integer.valueOf(value);
                if (percent < 100) {
                    return android.graphics.Color.RED;
                } else if (percent == 100) {
                    return Color.BLACK;
                } else {
                    return Color.parseColor("#1e524b");
                }
            } catch (Exception ignored) {
                return Color.BLACK;
            }
        } else {
            return Color.BLACK;
        }
    }
}
