/*
 * Loads the list of activities a user can pick from in the background, then hands it to whichever
 * screen started the task. doInBackground asks the server through Activity2 when ApiClient reports
 * a connection. It falls back to the AvailableActivityStore cache only when useCache is set, and a
 * cached list is sorted by name. The ErrorReporter and the serverFetched flag carry the outcome
 * from the background step to onPostExecute, which dismisses the dialog, shows any error and
 * writes the cache only with a list that came from the server.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.database.AvailableActivityStore;
import com.bridabex.whiteglove.logic.ActivityNameComparator;
import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.ui.CalendarCustomEventActivity;
import com.bridabex.whiteglove.ui.TimeSheetManualChangeActivity;
import com.bridabex.whiteglove.ui.TimeSheetManualTimeOffActivity;
import com.bridabex.whiteglove.ui.TimeSheetManualTimeOffWeekActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.bridabex.whiteglove.ui.TimeSheetsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvailableActivitiesTask extends AsyncTask {

    /**
     * Held weakly so the task does not keep a closed screen alive; onPostExecute checks for null
     * before touching the UI.
     */
    WeakReference<Activity> activityRef;
    ProgressDialog progressDialog;
    /**
     * When false, a failed or offline fetch sets the fixed connection message instead of reading
     * the cache.
     */
    Boolean useCache;

    ErrorReporter errors = new ErrorReporter();
    /**
     * Set true just before the server call and back to false on a server error, so onPostExecute
     * refreshes the cache only for a successful server list.
     */
    Boolean serverFetched = false;

    public AvailableActivitiesTask(Context context, Boolean useCache){
        // The cast throws ClassCastException if the given context is not an Activity.
        this.activityRef = new WeakReference<Activity>((Activity) context);
        progressDialog = new ProgressDialog(this.activityRef.get());
        progressDialog.setMessage("Getting available activities...");
        // Not cancellable, so the dialog stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        this.useCache = useCache;
    }

    @Override
    protected void onPreExecute(){
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object[] p1)
    {
        List<Activity2> activities = new ArrayList<Activity2>();

        // first try to get the activities from the network

        ApiClient api = new ApiClient(activityRef.get());
        if(api.isOnline()){
            Activity2 worker = new Activity2();
            serverFetched = true;
            activities = worker.loadActivities(activityRef.get(), errors);
            if(errors.hasError()){

                // error loading from the server, try from db
                serverFetched = false;

                // The server error is cleared when the cache is used, so onPostExecute shows the
                // cached list rather than the error dialog.
                if(useCache){
                    try {
                        errors.reset();
                        AvailableActivityStore store = new AvailableActivityStore(activityRef.get());
                        store.open();
                        activities = store.getAll();
                        // Cached rows are sorted with ActivityNameComparator; a server list keeps
                        // the order loadActivities returns.
                        Collections.sort(activities, new ActivityNameComparator());
                    } catch(Exception e){
                        errors.setError(e, "client", -1);
                        // Returning null leaves the error set, so onPostExecute shows the error
                        // dialog rather than the empty-list toast.
                        return null;
                    }
                } else {
                    // Clearing first means only the message below is reported, not the server
                    // error.
                    errors.reset();
                    errors.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                }

            }
        } else {

            // no network connection, get from db

            if(useCache){
                // Offline with the cache allowed: the same store read as the fallback above, with
                // no server error to clear.
                try {
                    AvailableActivityStore store = new AvailableActivityStore(activityRef.get());
                    store.open();
                    activities = store.getAll();
                    Collections.sort(activities, new ActivityNameComparator());
                } catch(Exception e){
                    errors.setError(e, "client", -1);
                    return null;
                }
            } else {
                errors.reset();
                errors.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
            }

        }

        return activities;
    }

    @Override
    protected void onPostExecute(Object result) {

        // Null here comes from a failed cache read; an empty list instead reaches the toast
        // branch.
        List<Activity2> activities = (List<Activity2>) result;

        Activity activity = activityRef.get();

        Boolean destroyed = false;

        // Only these two host types expose a destroyed flag; any other host counts as live
        // whenever the reference is non-null.
        if(activity != null && activity instanceof WhiteGloveActivity){
            destroyed = ((WhiteGloveActivity) activity).destroyed;
        } else if(activity != null && activity instanceof TimeSheetManualChangeActivity) {
            destroyed = ((TimeSheetManualChangeActivity) activity).destroyed;
        }

        if(activity != null && !destroyed)
        {

            // The dialog's window may already be gone, so dismiss is wrapped and any exception is
            // ignored.
            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch(Exception e){
            }

            if(errors.hasError()){
                errors.showDialog(activity);
            } else if(activities == null || activities.size() == 0){
                Toast.makeText(activity, "There are no activities available for you on the server. Please contact your DA.", Toast.LENGTH_LONG).show();
            } else {

                // if we have results, let's update cache
                // but only if we are fetching from the server

                if(serverFetched){
                    // replaceAll swaps the stored list for the fresh server list, so the next
                    // offline or fallback call reads it.
                    AvailableActivityStore store = new AvailableActivityStore(activity);
                    store.open();
                    store.replaceAll(activities);
                }

                // Dispatch by host type; a WhiteGloveActivity with no timesheet fragment, or a
                // host not listed, gets no UI update.
                if(activity instanceof WhiteGloveActivity) {
                    TimeSheetsFragment fragment = ((WhiteGloveActivity) activity).timesheetFragment;
                    if(fragment != null){
                        fragment.showActivityDialog(activities);
                    }
                } else if(activity instanceof TimeSheetManualChangeActivity){
                    ((TimeSheetManualChangeActivity) activity).showActivityChooser(activities);
                } else if (activity instanceof TimeSheetManualTimeOffActivity){
                    ((TimeSheetManualTimeOffActivity) activity).showActivityChoices(activities);
                } else if (activity instanceof TimeSheetManualTimeOffWeekActivity) {
                    ((TimeSheetManualTimeOffWeekActivity) activity).showActivityChoices(activities);
                } else if (activity instanceof CalendarCustomEventActivity) {
                    ((CalendarCustomEventActivity) activity).populateTypeSpinner(activities);
                }

            }
        } else {

            // The screen is gone or destroyed, so only the dialog is cleaned up and the result is
            // dropped.
            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch(Exception e){
            }

        }
    }

}
