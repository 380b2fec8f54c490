/*
 * Submits a timesheet for a date range to the server as a multipart upload, together with an image
 * read from photoPath. doInBackground builds a JSON form from stored preferences and the
 * constructor arguments and encodes the image as PNG. It then refreshes the session, posts both
 * parts to the SubmitTimeSheet endpoint under the API base URL and reads the JSON status. Failures
 * are recorded in the task's ErrorReporter. onPostExecute shows an error dialog, or, if none was
 * recorded, toasts success and finishes the TimeSheetSubmitActivity, which the context must be.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.HttpUploader;
import com.bridabex.whiteglove.ui.TimeSheetSubmitActivity;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SubmitTimesheetTask extends AsyncTask<Void, Void, Boolean> {

    WeakReference<Activity> activityRef;
    ProgressDialog progressDialog;
    /**
     * Path of the image file to upload; the file is deleted when the background work ends,
     * whatever the outcome.
     */
    String photoPath;
    int year;
    int month;
    int day;
    int endYear;
    int endMonth;
    int endDay;
    String notes;
    com.bridabex.whiteglove.core.ErrorReporter errorHandler;

    public SubmitTimesheetTask(Context context, int year, int month, int day, int endYear, int endMonth, int endDay, String photoPath, String notes) {
        errorHandler = new com.bridabex.whiteglove.core.ErrorReporter();
        this.activityRef = new WeakReference<>((Activity) context);
        this.year = year;
        this.month = month;
        this.day = day;
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
        this.photoPath = photoPath;
        this.notes = notes;
        this.progressDialog = new ProgressDialog(activityRef.get());
        this.progressDialog.setMessage("Submitting timesheet...");
        this.progressDialog.setCancelable(false);
    }

    protected void onPreExecute() {
        this.progressDialog.show();
    }

    protected Boolean doInBackground(Void... params) {
        Boolean res = false;
        Bitmap bmp = null;
        ByteArrayOutputStream stream = null;
        try {
            // The FC id comes from stored preferences, and the dates and notes come from the
            // constructor.
            WhiteGlovePreferences appPreferences = WhiteGlovePreferences.getInstance(activityRef.get().getApplicationContext());
            JSONObject submitForm = new JSONObject();
            submitForm.put("fcId", appPreferences.getFcId());
            submitForm.put("fromYear", this.year);
            submitForm.put("fromMonth", this.month);
            submitForm.put("fromDay", this.day);
            submitForm.put("toYear", this.endYear);
            submitForm.put("toMonth", this.endMonth);
            submitForm.put("toDay", this.endDay);
            submitForm.put("notes", this.notes);
            // decodeFile returns null for a file it cannot decode; compress then throws, and the
            // outer catch records a client error.
            bmp = BitmapFactory.decodeFile(this.photoPath);
            stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 0, stream);
            try {
                ApiClient api = new ApiClient(activityRef.get());
                SessionManager session = new SessionManager(activityRef.get());
                // The session is refreshed before the upload, and if that records an error no
                // request is sent.
                session.refreshSession(errorHandler);
                if (errorHandler.hasError()) {
                    // This exact message triggers the credentials-changed handling before the task
                    // returns false.
                    if (errorHandler.getMessage().equals("Credentials changed on server"))
                        session.handleCredentialsChanged();
                    return false;
                }
                String baseUrl = api.getBaseUrl();
                String submitUrl = baseUrl + "/TimeReport/SubmitTimeSheet";
                HttpEntity entity = null;
                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entityBuilder.setBoundary("------------ddc005039d314046a159756d247d1eb5");
                // The data part carries the JSON form as plain text, and the file part carries the
                // image bytes under the name sig.png.
                entityBuilder.addPart("data", new StringBody(submitForm.toString(), ContentType.TEXT_PLAIN));
                entityBuilder.addPart("file", new ByteArrayBody(stream.toByteArray(),
                        "application/octet-stream", "sig.png"));
                entity = entityBuilder.build();
                // upload receives errorHandler, and the check after it returns false before the
                // response is parsed.
                String data = HttpUploader.upload(activityRef.get(), errorHandler, submitUrl, entity);
                if (errorHandler.hasError())
                    return false;
                JSONObject result = new JSONObject(data);
                if (errorHandler.hasError())
                    return false;
                // a server-side failure is reported through errorHandler
                if (!result.getString("status").equalsIgnoreCase("Success")) {
                    // For any status other than Success (compared ignoring case), the server's
                    // errorMessage is put into the reported message.
                    String msg = result.getString("errorMessage");
                    errorHandler.setMessage("Server error while submitting timesheet entry: " + msg);
                }
                res = true;
            } catch (Exception e) {
                // Exceptions raised inside this inner block, including JSON parsing, are labelled
                // server errors; earlier ones are labelled client errors.
                errorHandler.setError(e, "server", -1);
            }
        } catch (Exception ex) {
            errorHandler.setError(ex, "client", -1);
        } finally {
            (new File(this.photoPath)).delete();
            // This cleanup runs on every path, including the early returns: the photo file is
            // deleted, the bitmap recycled and the stream closed.
            if (bmp != null)
                bmp.recycle();
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException ex) {

                    ex.printStackTrace();
                }
        }
        return res;
    }

    protected void onPostExecute(Boolean res) {
        TimeSheetSubmitActivity activity = (TimeSheetSubmitActivity) this.activityRef.get();
        // If the screen is gone or destroyed, only the progress dialog is dismissed.
        if (activity != null && !activity.destroyed) {
            try {
                if (this.progressDialog.isShowing())
                    this.progressDialog.dismiss();
            } catch (Exception e) {

            }
            if (this.errorHandler.hasError()) {
                this.errorHandler.showDialog(activity);
            } else {
                Toast.makeText(activity, "Timesheet successfully submitted", Toast.LENGTH_LONG).show();
                // On success the submit screen is closed.
                activity.finish();
            }
        } else {
            try {
                if (this.progressDialog.isShowing())
                    this.progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
