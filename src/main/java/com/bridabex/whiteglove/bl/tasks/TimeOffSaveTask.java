/*
 * Sends an add, edit or delete of a time-off entry to the server and reports back to the time-off
 * screen that started it. The action string picks both the progress message and the payload. Add
 * posts one entry object with notes, edit wraps old and new entries in a changed array, and delete
 * wraps the original entry in a deleted array. buildJson maps Activity2 fields onto the server's
 * time-track keys using the stored user id and the WorkdayManager time zone offset. onPostExecute
 * shows any recorded error or calls setResultOk on the host.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;
import com.bridabex.whiteglove.ui.TimeSheetManualTimeOffActivity;
import com.bridabex.whiteglove.ui.TimeSheetManualTimeOffWeekActivity;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeOffSaveTask extends AsyncTask {

    WeakReference<Activity> activityRef;
    ProgressDialog progressDialog;

    ErrorReporter errors = new ErrorReporter();
    /**
     * original is the entry as it was and updated the new one; edit reads both, add only updated,
     * delete only original.
     */
    Activity2 original, updated;

    String action, mode;
    String notes;

    public TimeOffSaveTask(Context context, String action, String mode, String notes, Activity2 original, Activity2 updated){
        activityRef = new WeakReference<Activity>( (Activity) context );
        this.original = original;

        // set original end time if empty
        if(this.original != null && this.original.extraNotes.equals("")){
            this.original.extraNotes = "1980-03-10T10:00:00";
        }

        this.updated = updated;
        this.action = action;
        this.mode = mode;
        this.notes = notes;

        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setTitle("");

        // Any other action leaves the dialog without a message and, in doInBackground, posts an
        // empty object to the per-user endpoint.
        if(this.action.equals("edit")){
            progressDialog.setMessage("Editing time off entry...");
        } else if(this.action.equals("add")){
            progressDialog.setMessage("Adding time off entry...");
        } else if(this.action.equals("delete")){
            progressDialog.setMessage("Deleting time off entry...");
        }

        progressDialog.setCancelable(false);
    }

    /**
     * Field mapping: extraInfo becomes startTime, extraNotes endTime, extraCode storeNumber and
     * serverId timeTrackId, while mode comes from the task and eventCode is always 1.
     */
    JSONObject buildJson(Activity2 activity) throws JSONException {

        JSONObject ret = new JSONObject();

        WorkdayManager manager = new WorkdayManager(activityRef.get());

        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(activityRef.get().getApplicationContext());

        ret.put("userId", prefs.getFcId());
        ret.put("timeTrackId", activity.serverId);
        ret.put("startTime", activity.extraInfo);
        ret.put("endTime", activity.extraNotes);
        ret.put("activityId", activity.id);
        ret.put("mode", mode);
        ret.put("storeNumber", activity.extraCode);
        ret.put("timeZone", manager.getTimeZoneOffset());
        ret.put("eventCode", 1);

        return ret;

    }

    @Override
    protected Object doInBackground(Object[] p1) {

        // build json

        Boolean ret = false;

        try {

            JSONObject json = new JSONObject();

            if(this.action.equals("edit")){

                JSONObject oldJson = buildJson(original);
                JSONObject newJson = buildJson(updated);

                JSONObject changeJson = new JSONObject();
                changeJson.put("oldTimeTrack", oldJson);
                changeJson.put("newTimeTrack", newJson);

                JSONArray changedArray = new JSONArray();
                // A one-element array holding the old/new pair.
                changedArray.put(0, changeJson);

                json.put("changeNotes", this.notes);
                json.put("changed", changedArray);

            } else if(this.action.equals("add")) {

                json = buildJson(updated);
                json.put("notes", this.notes);

            } else if(this.action.equals("delete")){

                JSONObject oldJson = buildJson(original);
                JSONArray deletedArray = new JSONArray();
                deletedArray.put(0, oldJson);

                json.put("changeNotes", this.notes);
                json.put("deleted", deletedArray);

            }

            ApiClient api = new ApiClient(activityRef.get());
            // Only add uses the AddTimeOff path; edit and delete go to the per-user path, where a
            // stored id of 42 gives /TimeTracksTimeOff/user/42, and Pattern.quote makes the braces
            // literal for replaceAll.
            String endpoint = (this.action.equals("add")) ? "/TimeSheet/AddTimeOff":"/TimeTracksTimeOff/user/{userID}";
            endpoint = endpoint.replaceAll(Pattern.quote("{userID}"), Integer.toString(WhiteGlovePreferences.getInstance(activityRef.get().getApplicationContext()).getFcId()));
            api.post(endpoint, json, null, errors);

            // Errors from the post are checked before the response is parsed.
            if(!errors.hasError()){

                JSONObject response = api.parseResponse(errors);
                if(!errors.hasError()){

                    // A non-success status is recorded as an error even though ret is still set
                    // true, so the screen shows the message and not setResultOk.
                    if(!response.getString("status").equalsIgnoreCase("Success")){
                        String message = response.getString("errorMessage");
                        errors.setMessage("Server error while saving timesheet entry: " + message);
                    }
                    ret = true;

                }

            }

        } catch(Exception e){
            // Any failure, including a missing status or errorMessage key, for which getString
            // throws JSONException, sets ret back to false.
            errors.setError(e, "client", -1);
            ret = false;
        }

        return ret;

    }

    @Override
    protected void onPostExecute(Object result){

        Boolean saved = (Boolean) result;
        Activity activity = activityRef.get();

        TimeSheetManualTimeOffActivity manualOff = null;
        TimeSheetManualTimeOffWeekActivity manualOffWeek = null;

        // Any host that is not the single-day screen is cast to the week screen; a null activity
        // casts to null and is caught by the check below.
        if(activity instanceof TimeSheetManualTimeOffActivity){
            manualOff = (TimeSheetManualTimeOffActivity) activity;
        } else {
            manualOffWeek = (TimeSheetManualTimeOffWeekActivity) activity;
        }

        if(activity == null || (manualOff != null && manualOff.destroyed) || (manualOffWeek != null && manualOffWeek.destroyed))
        {
            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch(Exception e){ }

        }
        else
        {

            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch(Exception e){ }

            if(errors.hasError()){
                errors.showDialog(activity);
            } else {

                if(manualOff != null) {
                    manualOff.setResultOk();
                } else {
                    manualOffWeek.setResultOk();
                }

            }
        }

    }

    @Override
    protected void onPreExecute(){
        progressDialog.show();
    }


}
