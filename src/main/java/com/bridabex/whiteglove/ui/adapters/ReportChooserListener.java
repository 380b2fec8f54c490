/*
 * Handles a pick in the report chooser dialog. The picked position indexes the same list that
 * filled the dialog's adapter, and the matching InspectionReport is fetched by a ReportTask using
 * the evaluation adapter's context.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.DialogInterface;

import com.bridabex.whiteglove.logic.InspectionReport;
import com.bridabex.whiteglove.bl.tasks.ReportTask;

import java.util.List;

@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "WeakerAccess"})
class ReportChooserListener implements DialogInterface.OnClickListener {
    final ReportClickListener outer;
    final List reports;

    ReportChooserListener(ReportClickListener reportClickListener, List reports) {
        this.outer = reportClickListener;
        this.reports = reports;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ReportTask(outer.outer.context, (InspectionReport) reports.get(which)).execute();
    }
}
