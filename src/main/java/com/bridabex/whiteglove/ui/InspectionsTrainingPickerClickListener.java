/*
 * Passes a click, together with its view, to the fragment's showTrainingPicker, and does nothing
 * else.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsTrainingPickerClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsTrainingPickerClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.showTrainingPicker(view);
    }
}
