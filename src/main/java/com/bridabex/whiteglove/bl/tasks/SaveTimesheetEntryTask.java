/*
 * Saves a manual timesheet change in the background: an edit, an add or a delete of an Activity2
 * time track. toJson turns each time track into the server's JSON shape, and doInBackground wraps
 * it by action. The JSON and a PNG of the image at photoPath are then uploaded as multipart to the
 * user's TimeTracks endpoint. Failures are recorded in result, and onPostExecute uses it to show
 * an error dialog or call finishWithOk on TimeSheetManualChangeActivity. The photo file is deleted
 * after every attempt.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.core.HttpUploader;
import com.bridabex.whiteglove.ui.TimeSheetManualChangeActivity;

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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveTimesheetEntryTask extends AsyncTask<Void, Integer, Boolean>
{
	
	WeakReference<Activity> activityRef;
	ErrorReporter result = new ErrorReporter();
	Activity2 timeTrack;
	Activity2 newTimeTrack;
	String action;
	String photoPath;
	String changeNotes;
	ProgressDialog progressDialog;
	
	public SaveTimesheetEntryTask(Context mainActivity, String Action, String PhotoPath, String ChangeNotes, Activity2 _timeTrack, Activity2 _newTimeTrack)
	{
        activityRef = new WeakReference<Activity>((Activity)mainActivity);

        timeTrack = _timeTrack;
        // An empty end time is sent as a fixed placeholder date
        if (timeTrack != null && timeTrack.extraNotes.equals("")) {
            // This changes the caller's Activity2 object, not a copy.
            timeTrack.extraNotes = "1980-03-10T10:00:00";
        }
    	newTimeTrack = _newTimeTrack;

        action = Action;
        photoPath = PhotoPath;
        changeNotes = ChangeNotes;

        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setTitle("");
        // An action other than "edit", "add" or "delete" leaves the dialog without a message.
        // doInBackground then sends JSON with no change list.
        if (action.equals("edit"))
        	progressDialog.setMessage("Editing timesheet entry...");
        else if (action.equals("add"))
        	progressDialog.setMessage("Adding timesheet entry...");
        else if (action.equals("delete"))
        	progressDialog.setMessage("Deleting timesheet entry...");
        progressDialog.setCancelable(false);
	}
	
	/**
	 * Maps fields as follows: extraInfo to startTime, extraNotes to endTime, id to activityId, and
	 * extraCode to storeNumber. latitude and longitude become the start and end mileage.
	 */
	JSONObject toJson(Activity2 timeTrack) throws JSONException
	{
        JSONObject jsonTT = new JSONObject();
		WorkdayManager wm = new WorkdayManager(activityRef.get());
        
        jsonTT.put("timeTrackId", timeTrack.serverId);
        jsonTT.put("startTime", timeTrack.extraInfo);
        jsonTT.put("endTime", timeTrack.extraNotes);
        jsonTT.put("activityId", timeTrack.id);
        jsonTT.put("storeNumber", timeTrack.extraCode);
        jsonTT.put("timeZone", wm.getTimeZoneOffset());

        // Double.equals matches NaN with NaN, unlike ==, so a NaN mileage is sent as 0.0.
        jsonTT.put("startMileage", timeTrack.latitude.equals(Double.NaN) ? 0.0 : timeTrack.latitude.doubleValue());
        jsonTT.put("endMileage", timeTrack.longitude.equals(Double.NaN) ? 0.0 : timeTrack.longitude.doubleValue());

        // The event code is 2 for "LUNCH" and 3 for "BREAK", in any case; any other name gives 1.
        Integer code = 1;
        if (timeTrack.name.equalsIgnoreCase("LUNCH"))
    		code = 2;
            else if (timeTrack.name.equalsIgnoreCase("BREAK"))
                code = 3;

        jsonTT.put("eventCode", code);
        
		return jsonTT;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
        JSONObject json = new JSONObject();
        Boolean deleted = false;
    	Bitmap image = null;
    	ByteArrayOutputStream bos = null;
		try
		{
			// For an edit, the body is {"changeNotes":...,
			// "changed":[{"oldTimeTrack":{...},"newTimeTrack":{...}}]}. An add uses "added" and a
			// delete uses "deleted", each with one time track.
			if (action.equals("edit"))
			{
		        JSONObject oldJsonTT = toJson(timeTrack);
		        JSONObject jsonTT = toJson(newTimeTrack);
		        JSONObject jObj = new JSONObject();
		        jObj.put("oldTimeTrack", oldJsonTT);
		        jObj.put("newTimeTrack", jsonTT);
		        JSONArray array = new JSONArray();
		        array.put(0, jObj);
		        json.put("changeNotes", changeNotes);
		        json.put("changed", array);
			}
			else if (action.equals("add"))
			{
		        JSONObject jsonTT = toJson(newTimeTrack);
		        JSONArray array = new JSONArray();
		        array.put(0, jsonTT);
		        json.put("changeNotes", changeNotes);
		        json.put("added", array);
			}
			else if (action.equals("delete"))
			{
		        JSONObject jsonTT = toJson(timeTrack);
		        JSONArray array = new JSONArray();
		        array.put(0, jsonTT);
		        json.put("changeNotes", changeNotes);
		        json.put("deleted", array);
			}
			
			// If photoPath cannot be decoded, image is null and compress throws; the outer catch
			// then records a "client" error.
			image = BitmapFactory.decodeFile(photoPath);
	    	bos = new ByteArrayOutputStream();
	    	// PNG is lossless, so the quality argument 0 has no effect.
	    	image.compress(Bitmap.CompressFormat.PNG, 0, bos);
			
			WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(activityRef.get().getApplicationContext());
			try
			{
                ApiClient c = new ApiClient(activityRef.get());

                SessionManager sm = new SessionManager(activityRef.get());
                // The session is refreshed before uploading. A "Credentials changed on server"
                // failure also triggers handleCredentialsChanged. The early return still runs the
                // finally block.
                sm.refreshSession(result);
                if (result.hasError())
                {
                    if (result.getMessage().equals("Credentials changed on server"))
                        sm.handleCredentialsChanged();

                    return false;
                }

                // Built as a full URL from the client's base URL, so a user id of 7 gives base +
                // "/TimeTracks/user/7".
                String uri = c.getBaseUrl()+"/TimeTracks/user/{userID}";
                uri = uri.replaceAll(Pattern.quote("{userID}"), Integer.toString(prefs.getFcId()));
				MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
		        mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		        mpEntity.setBoundary("------------ddc005039d314046a159756d247d1eb5");
		        mpEntity.addPart("data", new StringBody(json.toString(), ContentType.TEXT_PLAIN));
		        // The multipart body has two parts: "data" holds the JSON as plain text, and
		        // "file" holds the PNG bytes named "sig.png".
		        mpEntity.addPart("file",  new ByteArrayBody(bos.toByteArray(), "application/octet-stream", "sig.png"));
		        HttpEntity entity = mpEntity.build();
		        String retData = HttpUploader.upload(activityRef.get(), result, uri, entity);
                if (result.hasError())
                    return false;

		        JSONObject jResp = new JSONObject(retData);
                if (result.hasError())
                    return false;

		        // A non-Success status only adds a message; the flag below is still set to true
		        // once the response parses.
		        if (!jResp.getString("status").equalsIgnoreCase("Success"))
		        {
		        	String msg = jResp.getString("errorMessage");
		        	result.setMessage("Server error while saving timesheet entry: "+msg);
		        }
		        deleted = true;
			}
			catch (Exception e)
			{
				// Failures from the session refresh onward are labelled "server"; those while
				// building the JSON or the image are labelled "client" below.
				result.setError(e, "server", -1);
				return false;
			}			
		}
		catch (Exception e)
		{
			result.setError(e, "client", -1);
		}
		finally
		{
			// Runs on every outcome, including the early returns, so the photo file never outlives
			// one attempt.
			File imgFile = new File(photoPath);
			imgFile.delete();
			
			if (image != null)
				image.recycle();
						
			if (bos != null)
				try { bos.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		// True means the save went through for any action, not only for a delete.
		return deleted;
	}
	
	@Override
    protected void onPostExecute(Boolean rs)
	{
		// The returned flag is not used here; the outcome is read from result.hasError().
		Activity a = activityRef.get();
		if (a != null)
		{
    		if (!((TimeSheetManualChangeActivity)a).destroyed)
    		{
		    	try
	            {
	        		if (progressDialog.isShowing())
	        			progressDialog.dismiss();
	            }
	            catch (Exception ex)
	            {
	            }
	
	    		if (result.hasError())
	    		{
	    			result.showDialog(a);
	    		}
	    		else
	    		{
	    			((TimeSheetManualChangeActivity)a).finishWithOk();
	    		}
	    		// Returns so the dismiss below runs only when the activity is gone or destroyed.
	    		return;
    		}
		}
    	try
        {
    		if (progressDialog.isShowing())
    			progressDialog.dismiss();
        }
        catch (Exception ex)
        {
        }
    }
    
    @Override
    protected void onPreExecute()
    {
    	progressDialog.show();
    }	
}
