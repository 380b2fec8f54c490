/*
 * Handles a dialog button that resumes work after a break. It sets the hosting MainActivity's
 * breakChecked flag, then opens TimeTrackNotesActivity with a "resumeFromBreak" flag and the store
 * number saved in WhiteGlovePreferences. The result goes back to the fragment under the request
 * code given to the constructor.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

class ResumeBreakClickListener implements DialogInterface.OnClickListener {

    final TimeSheetsFragment fragment;

    final Context context;

    final int requestCode;

    ResumeBreakClickListener(TimeSheetsFragment timeSheetsFragment, Context hostContext, int code) {
        fragment = timeSheetsFragment;
        context = hostContext;
        requestCode = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast assumes the fragment is attached to a MainActivity. Because
        // startActivityForResult is called on the fragment, the result arrives in the fragment's
        // onActivityResult rather than the activity's.
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        mainActivity.breakChecked = true;
        Intent intent = new Intent(context, TimeTrackNotesActivity.class);
        intent.putExtra("resumeFromBreak", true);
        WhiteGlovePreferences preferences = WhiteGlovePreferences
                .getInstance(fragment.getActivity());
        String storeNumber = preferences.getTimeTrackStoreNumber();
        intent.putExtra("store", storeNumber);
        fragment.startActivityForResult(intent, requestCode);
    }

}
