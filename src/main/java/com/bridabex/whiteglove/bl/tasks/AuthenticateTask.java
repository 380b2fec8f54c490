/*
 * Checks a username and password through SessionManager in the background and reacts on the
 * calling LoginActivity or MainActivity. validateCredentials writes any failure into apiResult.
 * onPostExecute then uses apiResult and the returned flag to pick between re-prompting, an error
 * dialog, a toast, or finishing the login screen. All of the UI handling happens only while
 * showProgress is true.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.LoginActivity;
import com.bridabex.whiteglove.ui.MainActivity;

import java.lang.ref.WeakReference;

public class AuthenticateTask extends AsyncTask<Void, Integer, Boolean>
{

	WeakReference<Context> contextRef;
	String username;
	String password;
	/**
	 * Still true when the constructor runs, so the dialog is always built there. Setting it to
	 * false afterwards skips both showing the dialog and the whole of onPostExecute.
	 */
	public Boolean showProgress = true;
	ErrorReporter apiResult = new ErrorReporter();
	ProgressDialog progressDialog;
	
	public AuthenticateTask(Context _context, String _username, String _password)
	{
		contextRef = new WeakReference<Context>(_context);
		username = _username;
		password = _password;
		
		if (showProgress)
		{
			progressDialog = new ProgressDialog(contextRef.get());
			progressDialog.setMessage("Authenticating...");
			progressDialog.setTitle("");
			progressDialog.setCancelable(false);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		// Stays false if the context is gone or validateCredentials throws.
		Boolean res = false;
		if (contextRef.get() != null)
		{
			SessionManager sm = new SessionManager(contextRef.get());
			try
			{
		    	res = sm.validateCredentials(username, password, apiResult);
			}
			catch (Exception e)
			{
				apiResult.setError(e, "client", -1);
			}
		}
		return res;
	}
    
    @Override
    protected void onPostExecute(Boolean success)
    {
    	if (showProgress)
    	{
			Activity a = (Activity)contextRef.get();
			
			// Remains false for activity types other than LoginActivity and MainActivity.
			Boolean destroyed = false;
			if (a != null && (a instanceof LoginActivity))
				destroyed = ((LoginActivity)a).destroyed;
			else if (a != null && (a instanceof MainActivity))
				destroyed = ((MainActivity)a).destroyed;
			if (a != null && !destroyed)
    		{
		    	try
	            {
	        		if (progressDialog.isShowing())
	        			progressDialog.dismiss();
	            }
	            catch (Exception ex) { }
	
	    		// An error carrying errorCode 200 is not handled here; it falls through to the
	    		// success and failure handling below.
	    		if (apiResult.hasError() && apiResult.errorCode != 200)
	    		{
	    			// MainActivity re-prompts with its timeout dialog; any other activity must
	    			// have an R.id.txtPwd field, which is cleared.
	    			if (a instanceof MainActivity)
	    				((MainActivity)a).showTimeoutDialog("Server error. Please try again:");
	    			else
	    				((EditText)a.findViewById(R.id.txtPwd)).setText("");

	    			apiResult.showDialog(a);
	    		}
	    		else
	    		{
	            	WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(a.getApplicationContext());
	    			if (success)
	    			{
		                Crashlytics.setUserIdentifier(String.valueOf(prefs.getFcId()));
		                Crashlytics.setUserEmail(prefs.getFcEmail());

	    				SessionManager sm = new SessionManager(a);
	    				sm.handlePasswordChangeRequired();

	    				// The login screen closes after a successful sign-in, while MainActivity
	    				// stays open.
	    				if (!(a instanceof MainActivity))
	    					a.finish();
	    			}
	    			else
	    			{
	    				if (a instanceof LoginActivity)
	    				{
	        				((EditText)a.findViewById(R.id.txtPwd)).setText("");
	
	        				// An empty or "BRONZE" session plan shows the account error dialog;
	        				// any other plan shows the reporter's message as a toast.
	        				if (prefs.getSessionPlan().equals("") || prefs.getSessionPlan().equals("BRONZE"))
	        					((LoginActivity)a).showAccountErrorDialog();
	        				else
	            				Toast.makeText(a, apiResult.getMessage(), Toast.LENGTH_LONG).show();
	    				}
	    				else
	    					((MainActivity)a).showTimeoutDialog("Invalid password. Please try again:");
	    			}
	    		}    			
    		}
    		else
    		{
		    	try
	            {
	        		if (progressDialog.isShowing())
	        			progressDialog.dismiss();
	            }
	            catch (Exception ex) { }
    		}
    	}
    }
    
    @Override
    protected void onPreExecute()
    {
    	if (showProgress)
    		progressDialog.show();
    }	
}
