/*
 * Dialog item callback for the report type list: it stores the chosen adapter item as the
 * activity's timeSheetType, labels the report type button with it and swaps which input layout is
 * visible.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

/**
 * Takes the report type picked from the adapter; the signature log asks for a month, the time
 * sheet logs for a start and end date.
 */
class ReportTypeSelectListener implements DialogInterface.OnClickListener {
    final SendTimeSheetLogActivity activity;
    final ArrayAdapter<String> adapter;

    ReportTypeSelectListener(SendTimeSheetLogActivity host, ArrayAdapter<String> adapter) {
        this.activity = host;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked row's position, used as an index into the same adapter that filled
        // the list.
        activity.timeSheetType = adapter.getItem(which);
        activity.reportTypeButton.setText(activity.timeSheetType);
        // Exact, case-sensitive text match; every other item shows the date range and hides the
        // month row. GONE also frees the hidden layout's space.
        if (activity.timeSheetType.equals("Signature Log")) {
            activity.datesLayout.setVisibility(View.GONE);
            activity.sigLayout.setVisibility(View.VISIBLE);
        } else {
            activity.datesLayout.setVisibility(View.VISIBLE);
            activity.sigLayout.setVisibility(View.GONE);
        }
    }
}
