package com.bridabex.whiteglove.ui.adapters;

import android.app.ProgressDialog;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.logic.InspectionReport;
import com.bridabex.whiteglove.bl.tasks.ReportTask;
import com.bridabex.whiteglove.net.service.ServiceCallback;
import com.bridabex.whiteglove.net.service.ServiceError;
import com.bridabex.whiteglove.net.service.ToDoListResult;

class TodoCallback implements ServiceCallback {
    final TodoClickListener outer;
    final ProgressDialog dialog;

    TodoCallback(TodoClickListener todoClickListener, ProgressDialog dialog) {
        this.outer = todoClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onError(ServiceError serviceError) {
        // hide() keeps the dialog object, but isShowing() turns false, so later callbacks do
        // nothing.
        if(dialog.isShowing()){
            dialog.hide();
            new AlertDialog.Builder(outer.outer.getContext())
                    .setTitle("To-Do List")
                    .setMessage("There is no To-Do list available for this month.")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    @Override
    public void onSuccess(Object serviceResult) {
        ToDoListResult result = (ToDoListResult) serviceResult;
        if(dialog.isShowing()) {
            // A null or empty file name is treated as an error and routed to onError below.
            if(result.getFileName() != null && !result.getFileName().equals("")) {
                dialog.hide();
                // The path is \Reports\ plus the file name with every backslash doubled by the
                // regex replacement, e.g. a\b.pdf becomes \Reports\a\\b.pdf. The inspectionId
                // comes from the listener's evaluation, not from the clicked view's tag.
                new ReportTask(
                        outer.outer.context, new InspectionReport(outer.evaluation.inspectionId,
                        "\\Reports\\" + result.getFileName().replaceAll("\\\\", "\\\\\\\\"),
                        "todo",
                        outer.outer.context)
                ).execute();
            } else {
                onError(new ServiceError("FileName null or empty."));
            }
        }
    }
}
