/*
 * Dialog button handler that flags the hosting MainActivity and then starts the missing-signature
 * screen for a result.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Leaves a break or lunch for a new activity: the missing-signature screen comes first, and its
 * result (with "missingEvalSig") comes back to the fragment under requestCode.
 */
class EvalMissingSigClickListener implements DialogInterface.OnClickListener {

    final TimeSheetsFragment fragment;

    final Context context;

    final int requestCode;

    EvalMissingSigClickListener(TimeSheetsFragment timeSheetsFragment, Context hostContext, int code) {
        fragment = timeSheetsFragment;
        context = hostContext;
        requestCode = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fragment must be attached to a MainActivity, or this cast throws.
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        // breakChecked is set before the launch, so the flag is already true when the result comes
        // back.
        mainActivity.breakChecked = true;
        // EvalMissingSigActivity may return at once with an empty explanation when no signature is
        // pending.
        fragment.startActivityForResult(new Intent(context, EvalMissingSigActivity.class), requestCode);
    }

}
