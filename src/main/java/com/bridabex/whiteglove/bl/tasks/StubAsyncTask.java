/*
 * An AsyncTask whose background step always throws AbstractMethodError and whose setProgress
 * always throws NullPointerException.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.os.AsyncTask;

public class StubAsyncTask extends AsyncTask<Object, Object, Object> {
	protected Object doInBackground(Object... arg0) {
		throw new java.lang.AbstractMethodError();
	}
	public void setProgress(int progress) {
		throw new java.lang.NullPointerException();
	}
}
