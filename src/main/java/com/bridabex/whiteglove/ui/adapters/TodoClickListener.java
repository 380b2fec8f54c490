package com.bridabex.whiteglove.ui.adapters;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.bridabex.whiteglove.logic.StoreInspection;
import com.bridabex.whiteglove.net.service.WhiteGloveServiceClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class TodoClickListener implements View.OnClickListener {
    final EvaluationAdapter outer;
    final StoreInspection evaluation;

    TodoClickListener(EvaluationAdapter evaluationAdapter, StoreInspection evaluation) {
        this.outer = evaluationAdapter;
        this.evaluation = evaluation;
    }

    @Override
    public void onClick(View v) {
        final StoreInspection inspection = (StoreInspection)v.getTag();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // These defaults are sent when the date fails to parse or parses to null.
        String year = "0001", month = "01";
        try {
            // The inspection date must be in yyyy-MM-dd form; year and month are re-extracted as
            // four and two digits.
            Date date = sdf.parse(inspection.date);
            if(date != null) {
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.US);
                year = yearFormat.format(date);
                SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.US);
                month = monthFormat.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final ProgressDialog progressDialog = new ProgressDialog(outer.getContext());
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Checking for an available To-Do List...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogCancelListener(this));
        progressDialog.setOnCancelListener(new DialogDismissListener(this));
        progressDialog.show();
        // The request uses the tagged inspection's storeNumber with the derived year and month.
        // The callback shares the progress dialog to close it on completion.
        WhiteGloveServiceClient.INSTANCE.fetchToDoList(outer.getContext().getApplicationContext(), inspection.storeNumber, year, month,
                new TodoCallback(this, progressDialog));
    }
}
