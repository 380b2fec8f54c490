/*
 * Loads every field consultant's work status in the background and gives WhosWorkingActivity both
 * the full list and the logged-in subset. The full list is the task result, while the subset is
 * collected into the workers field, so onPostExecute reads one from its argument and the other
 * from the field. The Cancel button and the back key both cancel the dialog, whose listener then
 * cancels the task.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.FieldConsultant;
import com.bridabex.whiteglove.ui.WhosWorkingActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WhosWorkingTask extends AsyncTask
{

    ErrorReporter errors = new ErrorReporter();
    WeakReference<Activity> activityRef;
    ProgressDialog progressDialog;
    /**
     * Holds only consultants whose isLoggedIn is set; cleared at the start of each background run.
     */
    List<FieldConsultant> workers = new ArrayList<FieldConsultant>();

    public WhosWorkingTask(Context context) {

        this.activityRef = new WeakReference<Activity>((Activity) context);

        progressDialog = new ProgressDialog(this.activityRef.get());
        progressDialog.setMessage("Getting who's working...");
        progressDialog.setTitle("Processing");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new WhosWorkingButtonListener(this));
        progressDialog.setOnCancelListener(new WhosWorkingCancelListener(this));

    }

    @Override
    protected void onPreExecute(){
        progressDialog.show();
    }

    @Override
    protected Object doInBackground( Object[] p1 )
    {
        List<FieldConsultant> globalWorkers = null;

        try
        {

            workers.clear();
            FieldConsultant fc = new FieldConsultant();
            // The task itself is passed along with errors.
            globalWorkers = fc.loadWorkStatus(activityRef.get(), errors, this);

            if(errors.hasError()){
                // On error the result is null and workers stays empty.
                globalWorkers = null;
            } else {
                for(FieldConsultant worker : globalWorkers){
                    if(worker.isLoggedIn){
                        workers.add(worker);
                    }
                }
            }

        }
        catch (Exception e)
        {
            // The exception is recorded, so onPostExecute shows the error dialog instead of the
            // lists.
            errors.setError(e, "client", -1);
        }

        return globalWorkers;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // This local shadows the field: it holds the full list, while this.workers holds the
        // logged-in subset.
        List<FieldConsultant> workers = (List<FieldConsultant>) result;

        Activity activity = activityRef.get();

        // The host is cast to WhosWorkingActivity to read its destroyed flag; another host type
        // throws ClassCastException.
        if(activity != null && (!((WhosWorkingActivity) activity).destroyed))
        {
            if(errors.hasError()){
                try {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                } catch(Exception e){}
                errors.showDialog(activity);
            } else {
                ((WhosWorkingActivity) activity).showWorkers(workers, this.workers);
            }
            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch(Exception e){}
        }
        else
        {
            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch(Exception e){}
        }
    }

}
