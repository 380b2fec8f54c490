/*
 * On any dialog click, starts a SendKpiReportTask without checking which button was pressed.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

import com.bridabex.whiteglove.bl.tasks.SendKpiReportTask;

class SyncConfirmListener implements DialogInterface.OnClickListener {
    final InspectionsFragment fragment;

    SyncConfirmListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The context comes from the fragment's view flipper, so the fragment's views must exist
        // when the dialog is clicked.
        SendKpiReportTask task = new SendKpiReportTask(fragment.viewFlipper.getContext());
        task.execute();
    }
}
