/*
 * Downloads an inspection report in the background behind a horizontal progress dialog, then
 * encrypts, decrypts or opens the file. The setProgress override routes values through
 * publishProgress, so downloadReport, which receives this task, can move the bar on the UI thread.
 * Both the Cancel button and the back key cancel the dialog, which hands control to
 * InspectionReportCancelListener. onPostExecute picks the next step from which of the report's two
 * files exist, and the host is cast to MainActivity to read its destroyed flag.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.InspectionReport;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ReportTask extends StubAsyncTask
{
    ErrorReporter errors = new ErrorReporter();
    WeakReference<Activity> activityRef;
    InspectionReport report;

    ProgressDialog progressDialog;

    public ReportTask(Context context, InspectionReport report) {

        this.activityRef = new WeakReference<Activity>((Activity) context);
        this.report = report;

        progressDialog = new ProgressDialog(this.activityRef.get());
        progressDialog.setMessage("Getting report...");
        progressDialog.setTitle("Processing");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // The button calls dialog.cancel(), so pressing Cancel and pressing back reach the same
        // cancel listener.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new ReportButtonListener(this));
        progressDialog.setOnCancelListener(new InspectionReportCancelListener(this));

    }

    @Override
    public void setProgress(int progress){
        // May be called from the background thread; publishProgress delivers the value to
        // onProgressUpdate on the UI thread.
        publishProgress(progress);
    }

    @Override
    protected Object doInBackground(Object... object)
    {

        Activity activity = activityRef.get();
        if(activity == null){
            return false;
        }

        Boolean ret = false;
        Calendar today = Calendar.getInstance();
        // Stores today's date as the last report cache date, built from Calendar fields joined by
        // slashes, before the download begins.
        WhiteGlovePreferences.getInstance(activityRef.get().getApplicationContext()).setEvalReportLastCache(
                (today.get(Calendar.MONTH) + "/" + today.get(Calendar.DAY_OF_MONTH) + "/" + today.get(Calendar.YEAR))
        );
        ret = this.report.downloadReport(this, errors);
        return ret;
    }

    @Override
    protected void onProgressUpdate(Object... progress)
    {
        Activity activity = activityRef.get();
        if(activity != null && ((MainActivity) activity).destroyed == false){
            // Each update carries one Integer, the value passed to setProgress.
            Integer progressValue = (Integer) progress[0];
            progressDialog.setProgress(progressValue);
        }
    }

    @Override
    protected void onPostExecute(Object completionResult)
    {
        Activity activity = activityRef.get();

        if(activity == null || ((MainActivity) activity).destroyed == true){

            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch(Exception e){
            }

        } else {

            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch(Exception e){
            }

            if(errors.hasError()){
                errors.showDialog(activity);
            } else {
                // Going through String.valueOf accepts the Boolean result; null or any non-boolean
                // value becomes false.
                Boolean returnResult = Boolean.valueOf(String.valueOf(completionResult));
                if(returnResult){

                    /* The file was downloaded: encrypt or decrypt it as needed, or open it */

                    if(!this.report.encryptedFile.exists()){
                        new EncryptionTask(activity, this.report, "encrypt").execute(new Void[0]);
                    } else {
                        if(!this.report.reportFile.exists()){
                            new EncryptionTask(activity, this.report, "decrypt").execute(new Void[0]);
                        } else {
                            this.report.openReport();
                        }
                    }

                } else {
                    Toast.makeText(activity, "Sorry, there was an error getting the report", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
