/*
 * Handles a click on an evaluation row. Inside a WhiteGloveActivity, when the adapter's
 * permissions allow editing, the StoreInspection tagged on the view is opened through the
 * inspections fragment. Every other case calls the adapter's openSignature with the view.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.view.View;

import com.bridabex.whiteglove.logic.StoreInspection;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

class EvaluationClickListener implements View.OnClickListener {
    final EvaluationAdapter outer;

    EvaluationClickListener(EvaluationAdapter evaluationAdapter) {
        this.outer = evaluationAdapter;
    }

    @Override
    public void onClick(View v) {
        if(outer.context instanceof WhiteGloveActivity) {
            if(outer.permissions.canEdit()) {
                StoreInspection inspection = (StoreInspection) v.getTag();
                WhiteGloveActivity activity = (WhiteGloveActivity)outer.context;
                activity.inspectionsFragment.openInspection(inspection, true);
            } else {
                outer.openSignature(v);
            }
        } else {
            outer.openSignature(v);
        }
    }
}
