/*
 * Click handler for an edit button in a dialog of the time sheets fragment. It marks the given
 * intent for editing, launches it from the fragment and then closes the dialog.
 */
package com.bridabex.whiteglove.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class EditEntryClickListener implements View.OnClickListener {
    final TimeSheetsFragment fragment;
    final Dialog dialog;
    final Intent intent;

    EditEntryClickListener(TimeSheetsFragment fragment, Intent intent, Dialog dialog) {
        this.fragment = fragment;
        this.intent = intent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The "edit" type tells the started activity what to do. The result comes back with
        // request code 9.
        this.intent.putExtra("type", "edit");
        // Launched through the fragment rather than its activity, so the result is delivered to
        // the fragment's onActivityResult.
        this.fragment.startActivityForResult(this.intent, 9);
        // The extra is written into the shared intent object itself, so it stays on that intent
        // after the click.
        this.dialog.dismiss();
    }
}
