/*
 * Deletes old signatures in the background through SignatureManager and returns true, or false if
 * that throws; no onPostExecute is overridden, so the result is never shown.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bridabex.whiteglove.logic.SignatureManager;

import java.lang.ref.WeakReference;

public class ClearCachesTask extends AsyncTask<Void, Object, Object> {
	WeakReference<Context> contextRef;

	public ClearCachesTask(Context context) {
		contextRef = new WeakReference<Context>(context);
	}
	
	protected Object doInBackground(Void... args) {
		try {
			// Delete any old signatures
			SignatureManager sm = new SignatureManager();
			sm.deleteOldSignatures(contextRef.get());
		}
		catch (Exception e) {
			return false;
		}
		
		return true;
	}
}
