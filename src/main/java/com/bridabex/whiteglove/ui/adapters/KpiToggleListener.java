/*
 * Toggles the KPI detail panel of the first KPI row. The " + " or " - " marker in the header text
 * decides whether the panel is shown or hidden. The marker is then swapped, and the adapter's
 * expanded flag is updated so the next rebind of that row keeps the same state.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class KpiToggleListener implements View.OnClickListener {

    final MonthlyKpiAdapter adapter;
    final TextView title;
    final LinearLayout details;

    KpiToggleListener(MonthlyKpiAdapter adapter, TextView title, LinearLayout details) {
        this.adapter = adapter;
        this.title = title;
        this.details = details;
    }

    @Override
    public void onClick(View v) {

        if (title.getText().toString().contains("+")) {
            details.setVisibility(View.VISIBLE);
            // Only " + M" is replaced, so the header needs a space before the marker and "M" right
            // after it, as in the adapter's " + Monthly…" text.
            title.setText(title.getText().toString().replace(" + M", " - M"));
            adapter.expanded = true;
        } else {
            details.setVisibility(View.GONE);
            title.setText(title.getText().toString().replace(" - M", " + M"));
            adapter.expanded = false;
        }

    }
}
