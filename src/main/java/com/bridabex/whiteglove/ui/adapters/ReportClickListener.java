/*
 * Handles the report button of an evaluation row for the StoreInspection tagged on the view. It
 * shows a message when no report exists or external storage is not writable. Otherwise it starts a
 * ReportTask directly for a single report, or shows a picker whose choice ReportChooserListener
 * resolves.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.ImageUtils;
import com.bridabex.whiteglove.logic.InspectionReport;
import com.bridabex.whiteglove.logic.StoreInspection;
import com.bridabex.whiteglove.bl.tasks.ReportTask;

import java.util.List;

class ReportClickListener implements View.OnClickListener {
    final EvaluationAdapter outer;
    final Boolean hasReport;

    ReportClickListener(EvaluationAdapter evaluationAdapter, Boolean hasReport) {
        this.outer = evaluationAdapter;
        this.hasReport = hasReport;
    }

    @Override
    public void onClick(View v) {
        final StoreInspection inspection = (StoreInspection)v.getTag();
        // hasReport is fixed when the listener is built, not read from the clicked inspection.
        if(hasReport) {
            boolean result = ImageUtils.isExternalStorageWritable(outer.context);
            if (result) {
                List<InspectionReport> currentReports = inspection.reports;
                // Any count other than one, including zero, takes the picker branch.
                if (currentReports.size() == 1) {
                    new ReportTask(outer.context, currentReports.get(0)).execute();
                } else {
                    // The list adapter labels each report with its toString text; positions match
                    // currentReports, which ReportChooserListener relies on.
                    ArrayAdapter arrayAdapter = new ArrayAdapter(v.getContext(), android.R.layout.select_dialog_item);
                    for(InspectionReport report : currentReports) {
                        arrayAdapter.add(report);
                    }
                    new AlertDialog.Builder(v.getContext())
                            .setTitle("Select Report")
                            .setAdapter(arrayAdapter, new ReportChooserListener(this, currentReports))
                            .show();
                }
            } else {
                Toast.makeText(outer.context, "You need to have a primary external storage to download a report", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(outer.context, "No report available for this evaluation", Toast.LENGTH_LONG).show();
        }
    }
}
