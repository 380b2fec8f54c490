package com.bridabex.whiteglove.core;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;

/**
 * Surface an error message or object in any activity or service
 */
public class ErrorReporter {
	/**
	 * A value of -1 means no HTTP status has been recorded.
	 */
	public int errorCode = -1;
	public String label = null;
	public File file = null;
	private String message = null;
	
	public void reset() {
		message = null;
		label = null;
		errorCode = -1;
		file = null;
	}

	public String getMessage() {
		return message;
	}
	
	/**
	 * An error is present only once a message has been set; errorCode alone does not count.
	 */
	public Boolean hasError() {
		return this.message != null;
	}
	
	public void showDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("Error");
		dialog.setMessage(this.message);
		dialog.setPositiveButton("OK", new OkClickListener(this));
		dialog.show();
	}
	
	// Build a message and assign it to this object
	public void setError(Exception e, String errtype, int status_code) {
        // No HTTP status code (status_code is -1):
        // we couldn't even connect to the server
        if (errtype.equals("server")) {
            // Passing -1 selects the connection-failure message, which reads the exception, so the
            // exception must be non-null in that case.
            if (status_code != -1) {
                this.message = "There was an error on the server.\n"
                        + "Support Info: Error code " + status_code;
            }
            else {
                this.message = "There was a problem connecting to" +
						" the server. Please check your Internet connection and try again.\n"
						+ "Support Info: " + e.getClass().getSimpleName() + ": " + e.getMessage();
            }
        }
        else if (errtype.equals("client")) {
            this.message = "An unexpected error occured.\n"
                    + "Support Info: " + e.getClass().getSimpleName() + ": " + e.getMessage();

        }
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
}
