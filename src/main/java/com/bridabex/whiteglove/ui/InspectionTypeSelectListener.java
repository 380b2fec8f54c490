/*
 * Handles a pick from an inspection-type list. It copies the chosen label into the fragment's
 * sign-type text view and maps the label to a numeric signature mode. When that mode differs from
 * the fragment's selectedSignType, it clears the signature picture and shows the inspection set
 * again.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bridabex.whiteglove.R;

class InspectionTypeSelectListener implements DialogInterface.OnClickListener
{
	final InspectionsFragment fragment;
    final ArrayAdapter adapter;

    InspectionTypeSelectListener(InspectionsFragment fragmentRef, ArrayAdapter arrayAdapter)
    {
        fragment = fragmentRef;
        adapter = arrayAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int item)
    {
        // The same adapter item is read twice: once as the shown text and once as a String to
        // match. The item must therefore be a String.
        fragment.signTypeTextView.setText((CharSequence)adapter.getItem(item));
        String selection = (String)adapter.getItem(item);

        // Labels compare case-insensitively; a label matching none of these leaves mode
        // at its previous value.
        if (selection.equalsIgnoreCase("Eval"))
            fragment.currentSignature.mode = 1;
        else if (selection.equalsIgnoreCase("POS Readiness"))
            fragment.currentSignature.mode = 2;
        else if (selection.equalsIgnoreCase("Receive Eval Electronically"))
            fragment.currentSignature.mode = 3;
        else if (selection.equalsIgnoreCase("Rally Training Day"))
            fragment.currentSignature.mode = 4;
        else if (selection.equalsIgnoreCase("Fresh Focus Coaching"))
            fragment.currentSignature.mode = 5;
        else if (selection.equalsIgnoreCase("Window 4 Training"))
            fragment.currentSignature.mode = 6;
        else if (selection.equalsIgnoreCase("Survey"))
            fragment.currentSignature.mode = 7;
        else if (selection.equalsIgnoreCase("Window 5 Training"))
            fragment.currentSignature.mode = 8;
        else if (selection.equalsIgnoreCase("Reduced Evaluation"))
            fragment.currentSignature.mode = 9;
        else if (selection.equalsIgnoreCase("Business Review"))
            fragment.currentSignature.mode = 10;
        else if (selection.equalsIgnoreCase("Coaching"))
            fragment.currentSignature.mode = 11;

        // Worked case: picking "Survey" sets mode to 7. If selectedSignType is 1, the signature
        // image is cleared and showInspection runs with false. Picking the type already selected
        // changes nothing on screen.
        if (fragment.currentSignature.mode != fragment.selectedSignType)
        {
            ImageView view = (ImageView)fragment.rootView.findViewById(R.id.view_sig_pic);
            view.setImageDrawable(null);
            fragment.showInspection(fragment.inspectionSet, false);
        }
    }
}
