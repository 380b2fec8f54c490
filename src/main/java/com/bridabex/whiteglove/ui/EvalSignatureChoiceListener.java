/*
 * Handles a pick from the title list dialog on EvalSignatureManualEntryActivity. The chosen string
 * becomes the title button's text, and the free-text title input is shown or hidden according to
 * the chosen index.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;
import android.view.View;

import com.bridabex.whiteglove.R;

import java.util.ArrayList;

class EvalSignatureChoiceListener implements DialogInterface.OnClickListener {
    final EvalSignatureManualEntryActivity activity;
    final ArrayList choices;

    EvalSignatureChoiceListener(EvalSignatureManualEntryActivity activity, ArrayList choiceList) {
        this.activity = activity;
        this.choices = choiceList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // choices is a raw list, so an entry that is not a String fails this cast.
        final String selection = (String) this.choices.get(which);
        // Index 4 alone reveals and focuses the title input; any other index hides it and moves
        // focus to the first-name field.
        if (which == 4) {
            this.activity.titleInput.setVisibility(View.VISIBLE);
            this.activity.titleLabel.setVisibility(View.VISIBLE);
            this.activity.titleInput.requestFocus();
        } else {
            this.activity.titleInput.setVisibility(View.GONE);
            this.activity.titleLabel.setVisibility(View.GONE);
            this.activity.findViewById(R.id.signFirstName).requestFocus();
        }
        this.activity.titleButton.setText(selection);
    }
}
